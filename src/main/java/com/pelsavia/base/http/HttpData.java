package com.pelsavia.base.http;

/** A server reply: its code (200 is success), its message and its data. */
public class HttpData<T> {
    public static final int SUCCEED = 200;

    public int code;
    public String message;
    public T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public boolean isSucceed() {
        return code == SUCCEED;
    }
}
