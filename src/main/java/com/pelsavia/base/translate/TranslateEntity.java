/*
 * Holds one side of a chat's translation settings as plain public fields, which TranslateManager
 * turns into JSON with Gson and reads back under a key built from the side, the user and the chat.
 * A new instance has null codes and names, and translation off.
 */
package com.pelsavia.base.translate;

/** One side of a chat's translation settings: a channel, a target language, and whether it is on. */
public class TranslateEntity {
    /** The server's id of the chat's settings, when known. */
    public String translateId;
    /**
     * The channel code and name are set together, along with the language code and name, in a
     * single write by TranslateManager's channel-and-language update.
     */
    public String translateChannelCode;
    public String translateChannelName;
    public String translateLanguageCode;
    public String translateLanguageName;
    /**
     * This is false by default, so a setting created by readOrNew stays off until one of the
     * switch updates turns it on.
     */
    public boolean openTranslate;

    /**
     * There is no setter. The value comes from Gson filling the field from stored JSON, or from
     * direct assignment to the public field.
     */
    public String getTranslateId() {
        return translateId;
    }

    public String getTranslateChannelCode() {
        return translateChannelCode;
    }

    public void setTranslateChannelCode(String translateChannelCode) {
        this.translateChannelCode = translateChannelCode;
    }

    public String getTranslateChannelName() {
        return translateChannelName;
    }

    public void setTranslateChannelName(String translateChannelName) {
        this.translateChannelName = translateChannelName;
    }

    public String getTranslateLanguageCode() {
        return translateLanguageCode;
    }

    public void setTranslateLanguageCode(String translateLanguageCode) {
        this.translateLanguageCode = translateLanguageCode;
    }

    public String getTranslateLanguageName() {
        return translateLanguageName;
    }

    public void setTranslateLanguageName(String translateLanguageName) {
        this.translateLanguageName = translateLanguageName;
    }

    public boolean isOpenTranslate() {
        return openTranslate;
    }

    public void setOpenTranslate(boolean openTranslate) {
        this.openTranslate = openTranslate;
    }
}
