package com.pelsavia.imsdk.http.api;

import java.util.List;

import unnamed.ApiRequest;

/** Sends the card of the user recommendUid to each chat given. */
public class RecommendFriendApi implements ApiRequest {
    public String recommendUid;
    public List<Request> targets;

    public RecommendFriendApi(String recommendUid, List<Request> targets) {
        this.recommendUid = recommendUid;
        this.targets = targets;
    }

    @Override
    public String getApi() {
        return "/contact/recommend";
    }

    /** A chat the card goes to: a user's or a group's. */
    public static class Request {
        public String targetId;
        public boolean isGroup;

        public Request(String targetId, boolean isGroup) {
            this.targetId = targetId;
            this.isGroup = isGroup;
        }
    }
}
