package com.pelsavia.base.http;

/** The HTTP server the API paths are requested from. */
public class RequestServer {
    public final String baseUrl;

    public RequestServer(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** The full URL of an API path. */
    public String url(String path) {
        return baseUrl.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
    }
}
