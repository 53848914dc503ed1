package com.pelsavia.imsdk.proto.message;

/** The push telling that the friend fUid removed the signed-in user. */
public class FriendDelMessage {
    public String fUid;

    public String getFUid() {
        return fUid;
    }
}
