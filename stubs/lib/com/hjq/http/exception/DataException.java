// Stand-in for EasyHttp's com.hjq.http.exception.DataException: a reply that could not be read as the type asked for.
package com.hjq.http.exception;

public class DataException extends Exception {
    public DataException(String message) {
        super(message);
    }
}
