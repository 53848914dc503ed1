package com.pelsavia.imsdk.netty.im.callback;

/** The IM link's state, reported on the link's own thread. */
public interface ImClientConnectStatusCallback {
    void onConnectFailed();

    /** The server refused the session's token: the link stays closed. */
    void onTokenExpired();

    void onConnecting();

    /** Signed in on the link; isNetworkConnect is true when it reached the server over the network. */
    void onConnected(boolean isNetworkConnect);
}
