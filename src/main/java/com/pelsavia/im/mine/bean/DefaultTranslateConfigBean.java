/*
 * Holds, as plain strings, the same eight values as UploadTranslateDefaultConfigApi minus its
 * userUid: a channel and a target language for the sending side and the same pair for the
 * receiving side, each with a name beside its value. Every field starts null, and no setter checks
 * or changes what it gets, so an empty or partly filled config reads back as nulls.
 */
package com.pelsavia.im.mine.bean;

/**
 * The user's default translation config: a channel and a target language for sending and for
 * receiving. Kept as JSON under "TranslateDefaultConfig_" + uid in PreferenceStore.
 */
public class DefaultTranslateConfigBean {
    /**
     * The fields are public and also have a getter and a setter each; both ways reach the same
     * field, so a change made through one is seen through the other.
     */
    public String sendChannel;
    public String sendChannelName;
    public String sendTargetLang;
    public String sendTargetLangName;
    public String receiveChannel;
    public String receiveChannelName;
    public String receiveTargetLang;
    public String receiveTargetLangName;

    public String getSendChannel() {
        return sendChannel;
    }

    public void setSendChannel(String sendChannel) {
        this.sendChannel = sendChannel;
    }

    public String getSendChannelName() {
        return sendChannelName;
    }

    public void setSendChannelName(String sendChannelName) {
        this.sendChannelName = sendChannelName;
    }

    public String getSendTargetLang() {
        return sendTargetLang;
    }

    public void setSendTargetLang(String sendTargetLang) {
        this.sendTargetLang = sendTargetLang;
    }

    public String getSendTargetLangName() {
        return sendTargetLangName;
    }

    public void setSendTargetLangName(String sendTargetLangName) {
        this.sendTargetLangName = sendTargetLangName;
    }

    public String getReceiveChannel() {
        return receiveChannel;
    }

    public void setReceiveChannel(String receiveChannel) {
        this.receiveChannel = receiveChannel;
    }

    public String getReceiveChannelName() {
        return receiveChannelName;
    }

    public void setReceiveChannelName(String receiveChannelName) {
        this.receiveChannelName = receiveChannelName;
    }

    public String getReceiveTargetLang() {
        return receiveTargetLang;
    }

    public void setReceiveTargetLang(String receiveTargetLang) {
        this.receiveTargetLang = receiveTargetLang;
    }

    public String getReceiveTargetLangName() {
        return receiveTargetLangName;
    }

    public void setReceiveTargetLangName(String receiveTargetLangName) {
        this.receiveTargetLangName = receiveTargetLangName;
    }
}
