package com.pelsavia.call.http.api;

import unnamed.ApiRequest;

/** One-to-one call signalling: the path names the step (request, accept, confirm, discard). */
public class PhoneCallApi implements ApiRequest {
    private final transient String path;
    private Integer mode;
    private String to_id;
    private String hash;
    private String reason;

    public PhoneCallApi(String path) {
        this.path = path;
    }

    @Override
    public String getApi() {
        return path;
    }

    public PhoneCallApi setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public PhoneCallApi setTo_id(String to_id) {
        this.to_id = to_id;
        return this;
    }

    public PhoneCallApi setHash(String hash) {
        this.hash = hash;
        return this;
    }

    public PhoneCallApi setReason(String reason) {
        this.reason = reason;
        return this;
    }

    /** A one-to-one call as the server keeps it; state: requested, accepted, confirmed, discarded. */
    public static class PhoneCall {
        public String hash;
        public int mode;
        public String from_id;
        public String to_id;
        public String state;
        public String reason;
    }
}
