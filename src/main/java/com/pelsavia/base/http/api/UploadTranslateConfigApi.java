/*
 * Builds the upload of one chat's translation settings. Each setter stores one field and returns
 * the request, so a caller fills the send-side and receive-side halves in a single chain. Every
 * switch and the level are boxed Integers, which stay null until set.
 */
package com.pelsavia.base.http.api;

import unnamed.ApiRequest;

/**
 * Uploads one chat's translation settings (level 1, dialogId): the send side and the receive side,
 * each switch as 1 (on) or 0 (off).
 */
public class UploadTranslateConfigApi implements ApiRequest {
    public String userUid;
    /**
     * The setters take int but the fields are Integer, so a field never set stays null and can be
     * told apart from one set to 0.
     */
    public Integer level;
    public String dialogId;
    public String id;
    /**
     * Send side: a channel and a target language, each kept next to its display name, so both the
     * code and its label are uploaded.
     */
    public String channel;
    public String channelName;
    public String targetLang;
    public String targetLangName;
    public Integer translateSwitch;
    /**
     * Receive side: the same four values and switch as the send side, kept in their own fields so
     * each direction can differ.
     */
    public String receiveChannel;
    public String receiveChannelName;
    public String receiveTargetLang;
    public String receiveTargetLangName;
    public Integer receiveTranslateSwitch;

    @Override
    public String getApi() {
        return "/translate/config/upload";
    }

    public UploadTranslateConfigApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    /**
     * The int is autoboxed into the Integer field, so once this is called the level is never null.
     */
    public UploadTranslateConfigApi setLevel(int level) {
        this.level = level;
        return this;
    }

    public UploadTranslateConfigApi setDialogId(String dialogId) {
        this.dialogId = dialogId;
        return this;
    }

    public UploadTranslateConfigApi setId(String id) {
        this.id = id;
        return this;
    }

    public UploadTranslateConfigApi setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public UploadTranslateConfigApi setChannelName(String channelName) {
        this.channelName = channelName;
        return this;
    }

    public UploadTranslateConfigApi setTargetLang(String targetLang) {
        this.targetLang = targetLang;
        return this;
    }

    public UploadTranslateConfigApi setTargetLangName(String targetLangName) {
        this.targetLangName = targetLangName;
        return this;
    }

    /**
     * Stores 1 for on or 0 for off; any other int is passed through unchanged.
     */
    public UploadTranslateConfigApi setTranslateSwitch(int translateSwitch) {
        this.translateSwitch = translateSwitch;
        return this;
    }

    public UploadTranslateConfigApi setReceiveChannel(String receiveChannel) {
        this.receiveChannel = receiveChannel;
        return this;
    }

    public UploadTranslateConfigApi setReceiveChannelName(String receiveChannelName) {
        this.receiveChannelName = receiveChannelName;
        return this;
    }

    public UploadTranslateConfigApi setReceiveTargetLang(String receiveTargetLang) {
        this.receiveTargetLang = receiveTargetLang;
        return this;
    }

    public UploadTranslateConfigApi setReceiveTargetLangName(String receiveTargetLangName) {
        this.receiveTargetLangName = receiveTargetLangName;
        return this;
    }

    public UploadTranslateConfigApi setReceiveTranslateSwitch(int receiveTranslateSwitch) {
        this.receiveTranslateSwitch = receiveTranslateSwitch;
        return this;
    }
}
