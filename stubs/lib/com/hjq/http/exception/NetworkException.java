// Stand-in for EasyHttp's com.hjq.http.exception.NetworkException: a request that did not reach the server or got no reply.
package com.hjq.http.exception;

public class NetworkException extends Exception {
    public NetworkException(String message) {
        super(message);
    }
}
