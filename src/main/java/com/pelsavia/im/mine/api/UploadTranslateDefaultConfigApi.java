/*
 * Describes the request that stores a user's default translation config at the path
 * "/translate/default/upload". It carries a userUid plus, for sending and for receiving, a channel
 * and a target language, each paired with a display name. Every setter stores its argument
 * unchecked and returns this, so a caller can fill the request in one chained expression. Any
 * field that is not set stays null.
 */
package com.pelsavia.im.mine.api;

import unnamed.ApiRequest;

/** Keeps the user's default translation config, all eight fields at once (reply: the config's id). */
public class UploadTranslateDefaultConfigApi implements ApiRequest {
    /**
     * This is the one field that DefaultTranslateConfigBean lacks; it names whose config this is,
     * while the other eight mirror that bean field for field.
     */
    private String userUid;
    private String sendChannel;
    private String sendChannelName;
    private String sendTargetLang;
    private String sendTargetLangName;
    private String receiveChannel;
    private String receiveChannelName;
    private String receiveTargetLang;
    private String receiveTargetLangName;

    @Override
    public String getApi() {
        return "/translate/default/upload";
    }

    /**
     * The same pattern holds for every setter below: store, then return this so calls can chain.
     */
    public UploadTranslateDefaultConfigApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    public UploadTranslateDefaultConfigApi setSendChannel(String sendChannel) {
        this.sendChannel = sendChannel;
        return this;
    }

    public UploadTranslateDefaultConfigApi setSendChannelName(String sendChannelName) {
        this.sendChannelName = sendChannelName;
        return this;
    }

    public UploadTranslateDefaultConfigApi setSendTargetLang(String sendTargetLang) {
        this.sendTargetLang = sendTargetLang;
        return this;
    }

    public UploadTranslateDefaultConfigApi setSendTargetLangName(String sendTargetLangName) {
        this.sendTargetLangName = sendTargetLangName;
        return this;
    }

    public UploadTranslateDefaultConfigApi setReceiveChannel(String receiveChannel) {
        this.receiveChannel = receiveChannel;
        return this;
    }

    public UploadTranslateDefaultConfigApi setReceiveChannelName(String receiveChannelName) {
        this.receiveChannelName = receiveChannelName;
        return this;
    }

    public UploadTranslateDefaultConfigApi setReceiveTargetLang(String receiveTargetLang) {
        this.receiveTargetLang = receiveTargetLang;
        return this;
    }

    public UploadTranslateDefaultConfigApi setReceiveTargetLangName(String receiveTargetLangName) {
        this.receiveTargetLangName = receiveTargetLangName;
        return this;
    }
}
