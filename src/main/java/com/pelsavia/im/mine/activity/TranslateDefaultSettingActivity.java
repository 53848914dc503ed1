/*
 * Lets the signed-in user view and change default translation settings: a channel and a target
 * language, each for sending and for receiving. On start it takes the user UID, fetches the saved
 * config from the server, shows its four names and caches the config as JSON in the preference
 * store under "TranslateDefaultConfig_" plus the UID. Tapping a row opens a selection popup. Its
 * choice is written into the shared translateConfig field and shown, and then the whole config is
 * uploaded and cached again on success. The screen closes itself when the global translate switch
 * is off.
 */
package com.pelsavia.im.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.HttpExceptionHandler;
import com.pelsavia.base.http.model.LoginModel;
import com.pelsavia.im.chat.adapter.TranslateModifyRvAdapter;
import com.pelsavia.im.chat.pop.TranslatSelectPopup;
import com.pelsavia.im.mine.R;
import com.pelsavia.im.mine.api.GetDefaultTranslateConfigApi;
import com.pelsavia.im.mine.api.UploadTranslateDefaultConfigApi;
import com.pelsavia.im.mine.bean.DefaultTranslateConfigBean;
import com.pelsavia.im.mine.databinding.ActivityTranslateDefaultSettingBinding;

import java.util.List;

import unnamed.AppConfig;
import unnamed.DialogBuilder;
import unnamed.EventBus;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.PreferenceStore;
import unnamed.RequestHolder;
import unnamed.GsonHelper;
import unnamed.ToastUtils;
import unnamed.UserManager;

public class TranslateDefaultSettingActivity extends BaseActivity<ActivityTranslateDefaultSettingBinding> {
    /**
     * Empty when no login model exists. That makes loadConfig skip the fetch, but the popup and
     * the upload still receive the empty value.
     */
    public String userUid;
    /**
     * Starts as an empty bean so the click handlers can read channels before any response. It is
     * replaced by the fetched bean and then changed in place by popup selections.
     */
    public DefaultTranslateConfigBean translateConfig = new DefaultTranslateConfigBean();

    public static void start(Context context) {
        Intent intent = new Intent(context, TranslateDefaultSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.mine_translate_manager));

        LoginModel loginModel = UserManager.getInstance().getLoginModel();
        userUid = (loginModel != null ? loginModel.getUserUID() : "");
        loadConfig();
    }

    public final void loadConfig() {
        // Without a UID no request is sent, so the labels keep their layout text and
        // translateConfig stays the empty bean.
        if (TextUtils.isEmpty(userUid)) {
            return;
        }
        HttpManager.postAsync(this, new GetDefaultTranslateConfigApi().setUserUid(userUid), new HttpCallback<HttpData<DefaultTranslateConfigBean>>(new RequestHolder<>()) {

            @Override
            public void onSucceed(HttpData<DefaultTranslateConfigBean> result) {
                // A null envelope or null data leaves the current config and labels unchanged.
                if (result == null || result.getData() == null) {
                    return;
                }
                // The field is assigned before refreshViews, so the bean shown and the bean cached
                // there are the same object.
                translateConfig = result.getData();
                refreshViews(translateConfig);
            }

            @Override
            public void onFail(Exception e) {
                HttpExceptionHandler.resolveException(e);
            }
        });
    }

    @Override
    public void onEvent() {
        // The rows without the "Send" suffix edit the receive half of the config, and the suffixed
        // rows edit the send half.
        click(mBinding.llTranslateSettingChannel, view -> {
            onReceiveChannelClick(view);
        });
        click(mBinding.llTranslateSettingLanguage, view -> {
            onReceiveLanguageClick(view);
        });
        click(mBinding.llTranslateSettingChannelSend, view -> {
            onSendChannelClick(view);
        });
        click(mBinding.llTranslateSettingLanguageSend, view -> {
            onSendLanguageClick(view);
        });
        // The event payload is ignored; only the global AppConfig.translateSwitch flag decides
        // whether to close. The observer is tied to this activity's lifecycle.
        EventBus.getInstance()
                .with("translate_switch")
                .observe(this, object -> {
                    onTranslateSwitchChanged(object);
                });
    }

    private void onTranslateSwitchChanged(Object obj) {
        if (!AppConfig.translateSwitch) {
            finish();
        }
    }

    private void onSendChannelClick(View view) {
        showTranslateSelect(true, true, "");
    }

    private void onSendLanguageClick(View view) {
        // Languages are listed per channel, so with no send channel the popup opens in channel
        // mode instead, and a toast explains why.
        if (TextUtils.isEmpty(translateConfig.getSendChannel())) {
            showTranslateSelect(true, true, "");
            ToastUtils.show(getString(R.string.chat_translate_setting_tips1_2));
        } else {
            showTranslateSelect(true, false, translateConfig.getSendChannel());
        }
    }

    private void onReceiveChannelClick(View view) {
        showTranslateSelect(false, true, "");
    }

    private void onReceiveLanguageClick(View view) {
        // Same rule for the receive side: with no receive channel the user is sent to channel
        // selection first.
        if (TextUtils.isEmpty(translateConfig.getReceiveChannel())) {
            showTranslateSelect(false, true, "");
            ToastUtils.show(getString(R.string.chat_translate_setting_tips1));
        } else {
            showTranslateSelect(false, false, translateConfig.getReceiveChannel());
        }
    }

    /**
     * isSend picks which half of translateConfig is edited. isChan opens the popup in channel
     * mode, and channel names the channel whose languages are listed when isChan is false. The
     * dialog ignores back presses and outside taps, so only the popup itself closes it.
     */
    public void showTranslateSelect(boolean isSend, boolean isChan, String channel) {
        TranslatSelectPopup popup = new TranslatSelectPopup(this, userUid, isChan, channel, new TranslatSelectPopup.OnSelectListener() {
            @Override
            public void onSelected(TranslateModifyRvAdapter.TranslateOption channelSelectModel, TranslateModifyRvAdapter.TranslateOption targetlanguageSelectModel) {
                if (isSend) {
                    // A new channel clears the stored target language and its label, because the
                    // old language belongs to the previous channel. If the same callback also
                    // carries a language, the next block fills it in again: channel set, language
                    // cleared, language set.
                    if (channelSelectModel != null) {
                        translateConfig.setSendChannel(channelSelectModel.getCode());
                        translateConfig.setSendChannelName(channelSelectModel.getName());
                        mBinding.tvTranslateSettingChannelSend.setText(channelSelectModel.getName());
                        translateConfig.setSendTargetLang("");
                        translateConfig.setSendTargetLangName("");
                        mBinding.tvTranslateSettingLanguageSend.setText("");
                    }
                    if (targetlanguageSelectModel != null) {
                        translateConfig.setSendTargetLang(targetlanguageSelectModel.getCode());
                        translateConfig.setSendTargetLangName(targetlanguageSelectModel.getName());
                        mBinding.tvTranslateSettingLanguageSend.setText(targetlanguageSelectModel.getName());
                    }
                } else {
                    if (channelSelectModel != null) {
                        translateConfig.setReceiveChannel(channelSelectModel.getCode());
                        translateConfig.setReceiveChannelName(channelSelectModel.getName());
                        mBinding.tvTranslateSettingChannel.setText(channelSelectModel.getName());
                        translateConfig.setReceiveTargetLang("");
                        translateConfig.setReceiveTargetLangName("");
                        mBinding.tvTranslateSettingLanguage.setText("");
                    }
                    if (targetlanguageSelectModel != null) {
                        translateConfig.setReceiveTargetLang(targetlanguageSelectModel.getCode());
                        translateConfig.setReceiveTargetLangName(targetlanguageSelectModel.getName());
                        mBinding.tvTranslateSettingLanguage.setText(targetlanguageSelectModel.getName());
                    }
                }

                // Every callback uploads the full config, both halves, even when both options are
                // null.
                uploadConfig();
            }
        });
        new DialogBuilder.Builder(this)
                .setDismissOnBackPressed(false)
                .setDismissOnTouchOutside(false)
                .setCustomPopup(popup)
                .show();
    }

    public final void uploadConfig() {
        if (translateConfig == null) {
            return;
        }
        // All eight fields are sent, so the server copy is replaced by the local state rather than
        // patched.
        HttpManager.postAsync(this, new UploadTranslateDefaultConfigApi()
                .setUserUid(userUid)
                .setSendChannel(translateConfig.getSendChannel())
                .setSendChannelName(translateConfig.getSendChannelName())
                .setSendTargetLang(translateConfig.getSendTargetLang())
                .setSendTargetLangName(translateConfig.getSendTargetLangName())
                .setReceiveChannel(translateConfig.getReceiveChannel())
                .setReceiveChannelName(translateConfig.getReceiveChannelName())
                .setReceiveTargetLang(translateConfig.getReceiveTargetLang())
                .setReceiveTargetLangName(translateConfig.getReceiveTargetLangName())
                , new HttpCallback<HttpData<List<String>>>(new RequestHolder<>()) {

                    @Override
                    public void onSucceed(HttpData<List<String>> result) {
                        // The cache is written only after the server accepts the change, under the
                        // same key that refreshViews uses.
                        PreferenceStore
                                .getInstance()
                                .putString("TranslateDefaultConfig_" + userUid, GsonHelper.getGson().toJson(translateConfig));
                        ToastUtils.show(getString(R.string.pattern_lock_set_success));
                    }

                    @Override
                    public void onFail(Exception e) {
                        // On failure the local translateConfig keeps the unsent choice, and the
                        // labels keep showing it.
                        ToastUtils.show("" + e.getMessage());
                    }
                });
    }

    /**
     * Only the label text comes from the parameter.
     */
    public final void refreshViews(DefaultTranslateConfigBean translateConfig) {
        mBinding.tvTranslateSettingChannelSend.setText(translateConfig.getSendChannelName());
        mBinding.tvTranslateSettingLanguageSend.setText(translateConfig.getSendTargetLangName());

        mBinding.tvTranslateSettingChannel.setText(translateConfig.getReceiveChannelName());
        mBinding.tvTranslateSettingLanguage.setText(translateConfig.getReceiveTargetLangName());

        // caches the current config of this activity, not the parameter
        PreferenceStore
                .getInstance()
                .putString("TranslateDefaultConfig_" + userUid, GsonHelper.getGson().toJson(this.translateConfig));
    }

}
