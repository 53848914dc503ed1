/*
 * A request for the endpoint that moves a contact between subsets. Its three id fields are filled
 * through setters that return this, so the request is built in one chain and getApi supplies the
 * path.
 */
package com.pelsavia.imsdk.contact.api;

import unnamed.ApiRequest;

/** Moves the contact uguUserUid into subset uguUgUuid (reply: true). */
public class SubsetUpdateContactApi implements ApiRequest {
    private String userUid;
    private String uguUgUuid;
    private String uguUserUid;

    @Override
    public String getApi() {
        return "/contact/subset/updateContact";
    }

    public SubsetUpdateContactApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public SubsetUpdateContactApi setUguUgUuid(String uguUgUuid) {
        this.uguUgUuid = uguUgUuid;
        return this;
    }

    public SubsetUpdateContactApi setUguUserUid(String uguUserUid) {
        this.uguUserUid = uguUserUid;
        return this;
    }
}
