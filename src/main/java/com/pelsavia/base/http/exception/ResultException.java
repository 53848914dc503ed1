package com.pelsavia.base.http.exception;

import com.pelsavia.base.http.HttpData;

/** A reply whose code is a failure; the message is the one to show, the reply is kept. */
public class ResultException extends Exception {
    private final HttpData<?> httpData;

    public ResultException(String message, HttpData<?> httpData) {
        super(message);
        this.httpData = httpData;
    }

    public HttpData<?> getHttpData() {
        return httpData;
    }
}
