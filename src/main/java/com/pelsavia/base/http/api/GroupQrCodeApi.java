package com.pelsavia.base.http.api;

import unnamed.ApiRequest;

/** The group's shared code, which QrCodeResolverApi turns back into the group; members see it while the group shows its code. */
public class GroupQrCodeApi implements ApiRequest {
    private String groupId;

    @Override
    public String getApi() {
        return "/group/qrcode";
    }

    public GroupQrCodeApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }
}
