/*
 * Shows and edits one chat's translation settings. The receive side holds a channel, a target
 * language and an automatic-translation switch for incoming messages. The send side holds a
 * channel, a language and a real-time switch for outgoing text. Both sides are stored per user uid
 * and chat id through TranslateManager; the screen keeps copies in its option and entity fields
 * and redraws labels and switches from them. On start, stored entities are read and gaps are
 * filled from a default config saved as JSON in preferences. Row taps open a popup that picks a
 * channel and then a language for that channel, and changes are written locally before both sides
 * are uploaded together.
 */
package com.pelsavia.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.api.UploadTranslateConfigApi;
import com.pelsavia.base.http.model.LoginModel;
import com.pelsavia.base.translate.TranslateEntity;
import com.pelsavia.base.translate.TranslateManager;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.TranslateModifyRvAdapter;
import com.pelsavia.im.mine.bean.DefaultTranslateConfigBean;
import com.pelsavia.im.chat.databinding.ActivityTranslateSettingBinding;
import com.pelsavia.im.chat.pop.TranslatSelectPopup;

import java.util.List;

import unnamed.ChatSettingCache;
import unnamed.DialogBuilder;
import unnamed.EventBus;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.PreferenceStore;
import unnamed.RequestHolder;
import unnamed.AppConfig;
import unnamed.ToastUtils;
import unnamed.UserManager;

public class TranslateSettingActivity extends BaseActivity<ActivityTranslateSettingBinding> {
    /**
     * Storage key for every TranslateManager call and the preference lookup; empty when no login
     * model exists.
     */
    public String userUid;
    /**
     * Read from the "mChatId" extra put by start; with userUid it selects which stored settings
     * this screen edits.
     */
    public String chatId;
    public boolean flag = false;
    /**
     * Receive-side selection. It is null until loaded or picked, and picking a new channel resets
     * translateLanguage to null.
     */
    public TranslateModifyRvAdapter.TranslateOption translateChannel;
    public TranslateModifyRvAdapter.TranslateOption translateLanguage;
    /**
     * Send-side selection; it follows the same reset rule as the receive pair, so a channel pick
     * leaves sendLanguage null until a language is picked.
     */
    public TranslateModifyRvAdapter.TranslateOption sendChannel;
    public TranslateModifyRvAdapter.TranslateOption sendLanguage;
    /**
     * Send-side stored entity; it is replaced by the return value of each
     * updateChatTranslateSetting call so updateChatViews and isChatTranslateOpen see the latest
     * write.
     */
    public TranslateEntity chatTranslateSetting;
    /**
     * Receive-side stored entity, reassigned only in updateAutoViews, so it can lag behind writes
     * made by applyTranslateSelection.
     */
    public TranslateEntity autoTranslateSetting;
    /**
     * Stays null when no default JSON was saved for this user, which disables every
     * default-filling branch in loadDefaultConfig.
     */
    public DefaultTranslateConfigBean defaultConfig;

    /**
     * The extra key must match the one initView reads, or chatId ends up null.
     */
    public static void start(Context ctx, String chatId) {
        Intent it = new Intent(ctx, TranslateSettingActivity.class);
        it.putExtra("mChatId", chatId);
        ctx.startActivity(it);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.chat_translate_setting));
        LoginModel user = UserManager.getInstance().getLoginModel();
        userUid = user != null ? user.getUserUID() : "";
        chatId = getIntent().getStringExtra("mChatId");
        // Both switches are disabled and only change through setChecked in code; taps are handled
        // by the surrounding rows wired in onEvent.
        mBinding.sbAutoTranslate.setEnabled(false);
        mBinding.sbAutoTranslateRealtime.setEnabled(false);
        // Runs after userUid and chatId are set because every stored-setting lookup is keyed by
        // them.
        loadSettings();
    }

    @Override
    public void onEvent() {
        // The four picker rows open the popup, and the two switch rows run the validation in
        // onAutoSwitchClick and onRealtimeSwitchClick.
        click(mBinding.llTranslateSettingChannel, this::onChannelClick);
        click(mBinding.llTranslateSettingLanguage, this::onLanguageClick);
        click(mBinding.llSwitch, this::onAutoSwitchClick);
        click(mBinding.llTranslateSettingChannelSend, this::onSendChannelClick);
        click(mBinding.llTranslateSettingLanguageSend, this::onSendLanguageClick);
        click(mBinding.llSwitchRealtime, this::onRealtimeSwitchClick);
        /* 监听翻译开关变化，翻译功能关闭时退出本页 */
        EventBus.getInstance().with("translate_switch").observe(this, o -> onTranslateSwitchChanged(o));
    }

    /**
     * Channels need no channel code to be listed, so an empty code is passed with isRequestChannel
     * true.
     */
    private void onChannelClick(View v) {
        showSelectPopup(false, true, "");
    }

    private void onSendChannelClick(View v) {
        showSelectPopup(true, true, "");
    }

    /**
     * Languages are listed per channel. Without a send channel code this falls back to the channel
     * picker and shows a tip instead.
     */
    private void onSendLanguageClick(View v) {
        if (sendChannel == null || TextUtils.isEmpty(sendChannel.getCode())) {
            showSelectPopup(true, true, "");
            ToastUtils.show(getString(R.string.chat_translate_setting_tips1));
            return;
        }
        showSelectPopup(true, false, sendChannel.getCode());
    }


    /**
     * Same fallback as onSendLanguageClick, using the receive channel.
     */
    private void onLanguageClick(View v) {
        if (translateChannel == null || TextUtils.isEmpty(translateChannel.getCode())) {
            showSelectPopup(false, true, "");
            ToastUtils.show(getString(R.string.chat_translate_setting_tips1));
            return;
        }
        showSelectPopup(false, false, translateChannel.getCode());
    }

    /**
     * The switch is unchecked, so this tap turns translation on. Turning on first requires a
     * channel and a language, and the first missing one opens its picker and aborts without
     * saving. Example: channel set, language null, switch off → language popup for that channel,
     * tip2, nothing stored. Turning off skips the checks.
     */
    private void onAutoSwitchClick(View v) {
        if (!mBinding.sbAutoTranslate.isChecked()) {
            if (translateChannel == null || TextUtils.isEmpty(translateChannel.getCode())) {
                showSelectPopup(false, true, "");
                ToastUtils.show(getString(R.string.chat_translate_setting_tips2));
                return;
            }
            if (translateLanguage == null || TextUtils.isEmpty(translateLanguage.getCode())) {
                showSelectPopup(false, false, translateChannel.getCode());
                ToastUtils.show(getString(R.string.chat_translate_setting_tips2));
                return;
            }
        }
        if (mBinding.sbAutoTranslate.isChecked()) {
            saveAutoTranslate(false);
        } else {
            saveAutoTranslate(true);
        }
    }

    /**
     * Mirrors onAutoSwitchClick for the send side. A missing channel or language opens its picker
     * and aborts; otherwise the stored open flag is inverted through setChatTranslate.
     */
    private void onRealtimeSwitchClick(View v) {
        if (!mBinding.sbAutoTranslateRealtime.isChecked()) {
            if (sendChannel == null || TextUtils.isEmpty(sendChannel.getCode())) {
                showSelectPopup(true, true, "");
                ToastUtils.show(getString(R.string.chat_translate_setting_tips3));
                return;
            }
            if (sendLanguage == null || TextUtils.isEmpty(sendLanguage.getCode())) {
                showSelectPopup(true, false, sendChannel.getCode());
                ToastUtils.show(getString(R.string.chat_translate_setting_tips3));
                return;
            }
        }
        if (mBinding.sbAutoTranslateRealtime.isChecked()) {
            setChatTranslate(false);
        } else {
            setChatTranslate(true);
        }
    }


    /**
     * Order matters: updateAutoViews sets autoTranslateSetting and chatTranslateSetting is read
     * next, because loadDefaultConfig decides from both fields which gaps to fill with defaults.
     */
    public final void loadSettings() {
        updateAutoViews();
        chatTranslateSetting = TranslateManager.getInstance().getChatTranslateSetting(userUid, chatId);
        updateChatViews();
        loadDefaultConfig();
    }

    /**
     * 加载并应用默认翻译配置
     */
    public final void loadDefaultConfig() {
        String configJson = PreferenceStore.getPreferences().getString("TranslateDefaultConfig_" + userUid, "");
        if (!TextUtils.isEmpty(configJson)) {
            // When no JSON is stored, defaultConfig keeps its current value, null on the first
            // load.
            defaultConfig = new Gson().fromJson(configJson, DefaultTranslateConfigBean.class);
        }

        // 如果本地没有保存过翻译方选择，用默认配置作为初始值
        if (autoTranslateSetting == null && defaultConfig != null) {
            TranslateModifyRvAdapter.TranslateOption channelItem = new TranslateModifyRvAdapter.TranslateOption();
            channelItem.setName(defaultConfig.getReceiveChannelName());
            channelItem.setCode(defaultConfig.getReceiveChannel());
            translateChannel = channelItem;
            mBinding.tvTranslateSettingChannel.setText(defaultConfig.getReceiveChannelName());
            TranslateModifyRvAdapter.TranslateOption languageItem = new TranslateModifyRvAdapter.TranslateOption();
            languageItem.setName(defaultConfig.getReceiveTargetLangName());
            languageItem.setCode(defaultConfig.getReceiveTargetLang());
            translateLanguage = languageItem;
            mBinding.tvTranslateSettingLanguage.setText(defaultConfig.getReceiveTargetLangName());
            applyTranslateSelection(translateChannel, translateLanguage, false);
        }
        // 获取默认配置后，给译文语言进行赋值
        if (autoTranslateSetting != null && TextUtils.isEmpty(autoTranslateSetting.getTranslateLanguageCode())
                && defaultConfig != null && !TextUtils.isEmpty(defaultConfig.getReceiveTargetLang())) {
            TranslateModifyRvAdapter.TranslateOption channelItem = new TranslateModifyRvAdapter.TranslateOption();
            channelItem.setName(defaultConfig.getReceiveChannelName());
            channelItem.setCode(defaultConfig.getReceiveChannel());
            translateChannel = channelItem;
            mBinding.tvTranslateSettingChannel.setText(defaultConfig.getReceiveChannelName());
            TranslateModifyRvAdapter.TranslateOption languageItem = new TranslateModifyRvAdapter.TranslateOption();
            languageItem.setName(defaultConfig.getReceiveTargetLangName());
            languageItem.setCode(defaultConfig.getReceiveTargetLang());
            translateLanguage = languageItem;
            mBinding.tvTranslateSettingLanguage.setText(defaultConfig.getReceiveTargetLangName());
            applyTranslateSelection(translateChannel, translateLanguage, false);
        }
        // 如果本地没有保存过发送翻译方选择，用默认配置作为初始值
        if ((chatTranslateSetting == null || (chatTranslateSetting != null && TextUtils.isEmpty(chatTranslateSetting.getTranslateChannelCode())))
                && defaultConfig != null) {
            // Writes the default send channel and language, then keeps the returned entity so the
            // following branch tests the updated state.
            chatTranslateSetting = TranslateManager.getInstance().updateChatTranslateSetting(userUid, chatId, defaultConfig.getSendChannel(), defaultConfig.getSendChannelName(), defaultConfig.getSendTargetLang(), defaultConfig.getSendTargetLangName());
            TranslateModifyRvAdapter.TranslateOption sendChannelItem = new TranslateModifyRvAdapter.TranslateOption();
            sendChannelItem.setName(defaultConfig.getSendChannelName());
            sendChannelItem.setCode(defaultConfig.getSendChannel());
            sendChannel = sendChannelItem;
            mBinding.tvTranslateSettingChannelSend.setText(defaultConfig.getSendChannelName());
            TranslateModifyRvAdapter.TranslateOption sendLanguageItem = new TranslateModifyRvAdapter.TranslateOption();
            sendLanguageItem.setName(defaultConfig.getSendTargetLangName());
            sendLanguageItem.setCode(defaultConfig.getSendTargetLang());
            sendLanguage = sendLanguageItem;
            mBinding.tvTranslateSettingLanguageSend.setText(defaultConfig.getSendTargetLangName());

            // Sends the defaulted send side to the server so it matches local storage.
            uploadTranslateConfig();
        }
        // 获取默认配置后，给发送语言进行赋值
        if (chatTranslateSetting != null && TextUtils.isEmpty(chatTranslateSetting.getTranslateLanguageCode())
                && defaultConfig != null && !TextUtils.isEmpty(defaultConfig.getSendTargetLang())) {
            chatTranslateSetting = TranslateManager.getInstance().updateChatTranslateSetting(userUid, chatId, defaultConfig.getSendChannel(), defaultConfig.getSendChannelName(), defaultConfig.getSendTargetLang(), defaultConfig.getSendTargetLangName());
            TranslateModifyRvAdapter.TranslateOption sendChannelItem = new TranslateModifyRvAdapter.TranslateOption();
            sendChannelItem.setName(defaultConfig.getSendChannelName());
            sendChannelItem.setCode(defaultConfig.getSendChannel());
            sendChannel = sendChannelItem;
            mBinding.tvTranslateSettingChannelSend.setText(defaultConfig.getSendChannelName());
            TranslateModifyRvAdapter.TranslateOption sendLanguageItem = new TranslateModifyRvAdapter.TranslateOption();
            sendLanguageItem.setName(defaultConfig.getSendTargetLangName());
            sendLanguageItem.setCode(defaultConfig.getSendTargetLang());
            sendLanguage = sendLanguageItem;
            mBinding.tvTranslateSettingLanguageSend.setText(defaultConfig.getSendTargetLangName());

            uploadTranslateConfig();
        }
    }

    public final void updateAutoViews() {
        // Re-read from storage on every call rather than taken from the field, so it reflects
        // writes made since the last refresh.
        autoTranslateSetting = TranslateManager.getInstance().getAutoTranslateSetting(userUid, chatId);
        if (autoTranslateSetting == null) {
            // With nothing stored, the switch, labels and option fields keep whatever values they
            // had.
            return;
        }
        mBinding.sbAutoTranslate.setChecked(autoTranslateSetting != null && autoTranslateSetting.isOpenTranslate());
        TranslateModifyRvAdapter.TranslateOption channelItem = new TranslateModifyRvAdapter.TranslateOption();
        channelItem.setName(autoTranslateSetting.getTranslateChannelName());
        channelItem.setCode(autoTranslateSetting.getTranslateChannelCode());
        translateChannel = channelItem;
        mBinding.tvTranslateSettingChannel.setText(autoTranslateSetting.getTranslateChannelName());
        TranslateModifyRvAdapter.TranslateOption languageItem = new TranslateModifyRvAdapter.TranslateOption();
        languageItem.setName(autoTranslateSetting.getTranslateLanguageName());
        languageItem.setCode(autoTranslateSetting.getTranslateLanguageCode());
        translateLanguage = languageItem;
        mBinding.tvTranslateSettingLanguage.setText(autoTranslateSetting.getTranslateLanguageName());
    }

    public final void updateChatViews() {
        // Draws from the field without re-reading storage, so callers assign chatTranslateSetting
        // before calling this.
        if (chatTranslateSetting == null) {
            return;
        }
        mBinding.sbAutoTranslateRealtime.setChecked(isChatTranslateOpen());
        TranslateModifyRvAdapter.TranslateOption sendChannelItem = new TranslateModifyRvAdapter.TranslateOption();
        sendChannelItem.setName(chatTranslateSetting.getTranslateChannelName());
        sendChannelItem.setCode(chatTranslateSetting.getTranslateChannelCode());
        sendChannel = sendChannelItem;
        mBinding.tvTranslateSettingChannelSend.setText(chatTranslateSetting.getTranslateChannelName());
        TranslateModifyRvAdapter.TranslateOption sendLanguageItem = new TranslateModifyRvAdapter.TranslateOption();
        sendLanguageItem.setName(chatTranslateSetting.getTranslateLanguageName());
        sendLanguageItem.setCode(chatTranslateSetting.getTranslateLanguageCode());
        sendLanguage = sendLanguageItem;
        mBinding.tvTranslateSettingLanguageSend.setText(chatTranslateSetting.getTranslateLanguageName());
    }


    /**
     * isSend picks which side the result updates, isRequestChannel chooses a channel list over a
     * language list, and channelCode names the channel whose languages are listed.
     */
    public void showSelectPopup(boolean isSend, boolean isRequestChannel, String channelCode) {
        TranslatSelectPopup popup = new TranslatSelectPopup(this, userUid, isRequestChannel, channelCode, new TranslatSelectPopup.OnSelectListener() {
            @Override
            public void onSelected(TranslateModifyRvAdapter.TranslateOption channel, TranslateModifyRvAdapter.TranslateOption lang) {
                if (isSend) {
                    if (channel != null) {
                        sendChannel = channel;
                        mBinding.tvTranslateSettingChannelSend.setText(sendChannel.getName());
                        sendLanguage = null;
                        mBinding.tvTranslateSettingLanguageSend.setText("");
                        // The three-argument update stores the open flag as false, so a new send
                        // channel always leaves real-time translation off until it is switched on
                        // again.
                        chatTranslateSetting = TranslateManager.getInstance().updateChatTranslateSetting(userUid, chatId, false);
                        mBinding.sbAutoTranslateRealtime.setChecked(false);
                    }
                    if (lang != null) {
                        sendLanguage = lang;
                        mBinding.tvTranslateSettingLanguageSend.setText(sendLanguage.getName());
                    }
                    // Saving, uploading and the success toast happen only once both halves are
                    // set; a channel pick alone leaves sendLanguage null and skips this.
                    if (sendChannel != null && sendLanguage != null) {
                        chatTranslateSetting = TranslateManager.getInstance().updateChatTranslateSetting(userUid, chatId, sendChannel.getCode(), sendChannel.getName(), sendLanguage.getCode(), sendLanguage.getName());
                        uploadTranslateConfig();
                        ToastUtils.show(R.string.set_success);
                    }
                } else {
                    // Picking a receive channel clears the language. A stored automatic
                    // translation is switched off too, as on the send side.
                    if (channel != null) {
                        translateChannel = channel;
                        mBinding.tvTranslateSettingChannel.setText(translateChannel.getName());
                        translateLanguage = null;
                        mBinding.tvTranslateSettingLanguage.setText("");
                        if (autoTranslateSetting != null) {
                            TranslateManager.getInstance().updateAutoTranslateSetting(userUid, chatId, false);
                        }
                        // Unchecked even when nothing was stored, so the switch matches the
                        // cleared language.
                        mBinding.sbAutoTranslate.setChecked(false);
                    }
                    if (lang != null) {
                        translateLanguage = lang;
                        mBinding.tvTranslateSettingLanguage.setText(translateLanguage.getName());
                    }
                    // applyTranslateSelection writes channel and language but leaves the stored
                    // open flag as it was; the result is uploaded as on the send side.
                    if (translateChannel != null && translateLanguage != null) {
                        applyTranslateSelection(translateChannel, translateLanguage, true);
                        uploadTranslateConfig();
                    }
                }
            }
        });
        // The popup can't be closed by an outside tap or the back key.
        new DialogBuilder.Builder(this)
                .setDismissOnTouchOutside(Boolean.FALSE)
                .setDismissOnBackPressed(false)
                .setCustomPopup(popup)
                .show();
    }

    /**
     * 设置聊天实时翻译
     *
     * @param translate 是否开启聊天翻译
     */
    public void setChatTranslate(boolean translate) {
        // Stores only the open flag, then redraws from the returned entity and uploads.
        chatTranslateSetting = TranslateManager.getInstance().updateChatTranslateSetting(userUid, chatId, translate);
        updateChatViews();
        uploadTranslateConfig();
    }

    public final void uploadTranslateConfig() {
        // Both sides are re-read from TranslateManager instead of the fields, so the request
        // carries what is stored.
        TranslateEntity auto = TranslateManager.getInstance().getAutoTranslateSetting(userUid, chatId);
        TranslateEntity chat = TranslateManager.getInstance().getChatTranslateSetting(userUid, chatId);
        UploadTranslateConfigApi configApi = new UploadTranslateConfigApi();
        // The user uid here comes from the signed-in account, not from the userUid field.
        configApi.setUserUid(UserManager.getInstance().getLoginModel().getUserUID())
                .setLevel(1)
                .setDialogId(chatId);
        if (chat != null) {
            // The switch booleans become 1 or 0, and only the send side supplies an id.
            configApi.setChannel(chat.getTranslateChannelCode())
                    .setChannelName(chat.getTranslateChannelName())
                    .setId(chat.getTranslateId())
                    .setTargetLangName(chat.getTranslateLanguageName())
                    .setTargetLang(chat.getTranslateLanguageCode())
                    .setTranslateSwitch(chat.isOpenTranslate() ? 1 : 0);
        } else {
            // A side with no stored entity is sent as empty strings with its switch at 0.
            configApi.setChannel("")
                    .setChannelName("")
                    .setTargetLangName("")
                    .setTargetLang("")
                    .setTranslateSwitch(0);
        }
        if (auto != null) {
            configApi.setReceiveChannel(auto.getTranslateChannelCode())
                    .setReceiveChannelName(auto.getTranslateChannelName())
                    .setReceiveTargetLangName(auto.getTranslateLanguageName())
                    .setReceiveTargetLang(auto.getTranslateLanguageCode())
                    .setReceiveTranslateSwitch(auto.isOpenTranslate() ? 1 : 0);
        } else {
            configApi.setReceiveChannel("")
                    .setReceiveChannelName("")
                    .setReceiveTargetLangName("")
                    .setReceiveTargetLang("")
                    .setReceiveTranslateSwitch(0);
        }
        // Both callbacks are empty, so the upload outcome changes neither the screen nor local
        // storage.
        HttpManager.requestAsync(this, configApi, new HttpCallback<HttpData<List<String>>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<List<String>> result) {
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }

    /**
     * 保存自动翻译设置并刷新
     *
     * @param enabled true 开启，false 关闭
     */
    public final void saveAutoTranslate(boolean enabled) {
        // Turning off clears only the open flag, keeping the stored channel and language. Each
        // path stores first, then refreshes ChatSettingCache, uploads the stored state and redraws
        // from storage.
        if (!enabled) {
            TranslateManager.getInstance().updateAutoTranslateSetting(userUid, chatId, false);
            ChatSettingCache.getInstance().refreshTranslateSetting(userUid, chatId);
            uploadTranslateConfig();
            updateAutoViews();
            return;
        }
        // The stored entity is reused when present, so fields this method doesn't set keep their
        // values.
        TranslateEntity entity = TranslateManager.getInstance().getAutoTranslateSetting(userUid, chatId);
        if (entity == null) {
            entity = new TranslateEntity();
        }
        entity.setOpenTranslate(enabled);
        // translateChannel and translateLanguage are dereferenced without a null check;
        // onAutoSwitchClick checks both before calling with true.
        entity.setTranslateChannelCode(translateChannel.getCode());
        entity.setTranslateChannelName(translateChannel.getName());
        entity.setTranslateLanguageCode(translateLanguage.getCode());
        entity.setTranslateLanguageName(translateLanguage.getName());
        TranslateManager.getInstance().updateAutoTranslateSetting(userUid, chatId, entity);
        ChatSettingCache.getInstance().refreshTranslateSetting(userUid, chatId);
        uploadTranslateConfig();
        updateAutoViews();
    }

    /**
     * 应用翻译方与翻译语言选择，写入本地缓存
     *
     * @param channel       翻译方
     * @param language      翻译语言
     * @param showSuccessTip 是否显示设置成功提示
     */
    public final void applyTranslateSelection(TranslateModifyRvAdapter.TranslateOption channel, TranslateModifyRvAdapter.TranslateOption language, boolean showSuccessTip) {
        // Loading the existing entity keeps its open flag, because only channel and language are
        // set below.
        TranslateEntity entity = TranslateManager.getInstance().getAutoTranslateSetting(userUid, chatId);
        if (entity == null) {
            entity = new TranslateEntity();
        }
        // A null option is stored as empty strings.
        if (channel != null) {
            entity.setTranslateChannelCode(channel.getCode());
            entity.setTranslateChannelName(channel.getName());
        } else {
            entity.setTranslateChannelCode("");
            entity.setTranslateChannelName("");
        }
        if (language != null) {
            entity.setTranslateLanguageCode(language.getCode());
            entity.setTranslateLanguageName(language.getName());
        } else {
            entity.setTranslateLanguageCode("");
            entity.setTranslateLanguageName("");
        }
        TranslateManager.getInstance().updateAutoTranslateSetting(userUid, chatId, entity);
        // Neither autoTranslateSetting nor the switch is refreshed here; only storage and
        // ChatSettingCache see the new values.
        ChatSettingCache.getInstance().refreshTranslateSetting(userUid, chatId);
        if (showSuccessTip) {
            ToastUtils.show(R.string.set_success);
        }
    }

    public boolean isChatTranslateOpen() {
        // False when no send-side setting has been loaded.
        return chatTranslateSetting != null && chatTranslateSetting.isOpenTranslate();
    }

    /**
     * The event payload is ignored; only the global AppConfig.translateSwitch decides whether the
     * screen closes.
     */
    private void onTranslateSwitchChanged(Object data) {
        if (!AppConfig.translateSwitch) {
            finish();
        }
    }
}
