package com.pelsavia.base.translate;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

import unnamed.JsonUtil;

/**
 * Each user's translation settings per chat, kept on the device: the receive side (automatic
 * translation of incoming messages) and the send side (realtime translation of what is sent).
 */
public class TranslateManager {
    private static final TranslateManager INSTANCE = new TranslateManager();
    private static final String AUTO = "auto_";
    private static final String CHAT = "chat_";

    public static TranslateManager getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences("translate_settings", Context.MODE_PRIVATE);
    }

    private TranslateEntity read(String side, String userUid, String chatId) {
        String json = prefs().getString(side + userUid + "_" + chatId, null);
        return json == null ? null : JsonUtil.getGson().fromJson(json, TranslateEntity.class);
    }

    private TranslateEntity write(String side, String userUid, String chatId, TranslateEntity entity) {
        prefs().edit().putString(side + userUid + "_" + chatId, JsonUtil.getGson().toJson(entity)).apply();
        return entity;
    }

    private TranslateEntity readOrNew(String side, String userUid, String chatId) {
        TranslateEntity entity = read(side, userUid, chatId);
        return entity == null ? new TranslateEntity() : entity;
    }

    /** The receive side, or null when none was stored. */
    public TranslateEntity getAutoTranslateSetting(String userUid, String chatId) {
        return read(AUTO, userUid, chatId);
    }

    public void updateAutoTranslateSetting(String userUid, String chatId, TranslateEntity entity) {
        write(AUTO, userUid, chatId, entity);
    }

    /** Switches the receive side on or off, keeping its channel and language. */
    public void updateAutoTranslateSetting(String userUid, String chatId, boolean open) {
        TranslateEntity entity = readOrNew(AUTO, userUid, chatId);
        entity.setOpenTranslate(open);
        write(AUTO, userUid, chatId, entity);
    }

    /** The send side, or null when none was stored. */
    public TranslateEntity getChatTranslateSetting(String userUid, String chatId) {
        return read(CHAT, userUid, chatId);
    }

    /** Sets the send side's channel and language, keeping its switch. */
    public TranslateEntity updateChatTranslateSetting(String userUid, String chatId, String channelCode, String channelName,
                                                      String langCode, String langName) {
        TranslateEntity entity = readOrNew(CHAT, userUid, chatId);
        entity.setTranslateChannelCode(channelCode);
        entity.setTranslateChannelName(channelName);
        entity.setTranslateLanguageCode(langCode);
        entity.setTranslateLanguageName(langName);
        return write(CHAT, userUid, chatId, entity);
    }

    /** Switches the send side on or off, keeping its channel and language. */
    public TranslateEntity updateChatTranslateSetting(String userUid, String chatId, boolean open) {
        TranslateEntity entity = readOrNew(CHAT, userUid, chatId);
        entity.setOpenTranslate(open);
        return write(CHAT, userUid, chatId, entity);
    }
}
