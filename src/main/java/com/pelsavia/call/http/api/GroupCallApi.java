/*
 * Builds the body of a group-call signalling request. The constructor fixes the endpoint path that
 * getApi returns, and getBodyType asks for a JSON body. The chained setters each fill one optional
 * field and return this, so a request is one expression. Every body field is a reference type, so
 * any setter left uncalled keeps its field null rather than a default number.
 */
package com.pelsavia.call.http.api;

import com.hjq.http.model.BodyType;

import java.util.List;

import unnamed.ApiRequest;
import unnamed.BodyTypeProvider;

/** Group call signalling: the path names the step (request, join, accept, discard, invite); sent as JSON for the id lists. */
public class GroupCallApi implements ApiRequest, BodyTypeProvider {
    /**
     * transient keeps the path out of field serialization, so it only selects the endpoint through
     * getApi and never appears in the body.
     */
    private final transient String path;
    /**
     * Integer rather than int, so a mode that was never set stays null instead of becoming 0.
     */
    private Integer mode;
    private String chatId;
    private List<String> to_id;
    private List<String> user_id;
    private String hash;
    private String reason;

    public GroupCallApi(String path) {
        this.path = path;
    }

    @Override
    public String getApi() {
        return path;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    public GroupCallApi setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public GroupCallApi setChatId(String chatId) {
        this.chatId = chatId;
        return this;
    }

    public GroupCallApi setTo_id(List<String> to_id) {
        this.to_id = to_id;
        return this;
    }

    public GroupCallApi setUser_id(List<String> user_id) {
        this.user_id = user_id;
        return this;
    }

    public GroupCallApi setHash(String hash) {
        this.hash = hash;
        return this;
    }

    public GroupCallApi setReason(String reason) {
        this.reason = reason;
        return this;
    }
}
