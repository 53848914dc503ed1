package com.pelsavia.imsdk.http;

/** The server's refusal of an SDK request: its business code and message. */
public class HttpData {
    private final int code;
    private final String msg;

    public HttpData(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
