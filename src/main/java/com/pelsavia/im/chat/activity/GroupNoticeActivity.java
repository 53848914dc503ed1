/*
 * Shows a group notice and, for members whose role is not 0, lets them edit it, publish or update
 * it with notify and pin choices, or send it to the translation editor. initView reads the extras
 * written by start, parses the notice JSON into its text plus a map from language slug to
 * translation, and sizes the input by role. onEvent fills the input from groupNotice, so it needs
 * initView to have run first, then wires clicks, the character counter and touch handling. The
 * channel and language popups and the two list requests all write channelId, selectedLanguages and
 * the tvChannel/tvLanguage labels, which the submit path reads back before launching
 * GroupNoticeTranslateActivity. Saving goes through AppSession, then posts updateGroupNotice and
 * finishes.
 */
package com.pelsavia.im.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;

import com.blankj.utilcode.util.ActivityUtils;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.api.TranslateGetChannelAndLanguageListApi;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.TranslateModifyRvNoticeAdapter;
import com.pelsavia.im.chat.databinding.ActivityGroupNoticeBinding;
import com.pelsavia.im.chat.pop.GroupNoticeActionPop;
import com.pelsavia.im.chat.pop.NoticeTranslatePopup;
import com.pelsavia.imsdk.db.greendao.GroupEntity;
import com.luck.picture.lib.utils.UiModeUtil;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupPosition;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.DialogBuilder;
import unnamed.AppConfig;
import unnamed.AppSession;
import unnamed.DpUtil;
import unnamed.ErrorMapper;
import unnamed.EventBus;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.JsonUtil;
import unnamed.LanguageCodeUtil;
import unnamed.ActionCallback;
import unnamed.TextResultCallback;
import unnamed.RequestHolder;
import unnamed.ToastUtils;
import unnamed.UserManager;

public class GroupNoticeActivity extends BaseActivity<ActivityGroupNoticeBinding> {

    public String chatId;
    /**
     * A value of 0 makes the screen read-only: the input collapses, publishing and translating are
     * hidden, and the notice text shown may be a translation.
     */
    public int groupRole;
    /**
     * Holds the display text resolved from the notice JSON, or "" when the extra is absent;
     * saveNotice uses its emptiness to choose between update and publish.
     */
    public String groupNotice;
    public String noticeId;

    @Override
    public void initView() {
        setTitle(getString(R.string.group_notice));
        chatId = getIntent().getStringExtra("chatId");
        groupRole = getIntent().getIntExtra("groupRole", 0);
        groupNotice = getIntent().getStringExtra("groupNotice");
        // With no notice extra, the text stays empty and translations stays null, so the
        // translation requests below are skipped.
        if (groupNotice == null) {
            groupNotice = "";
        } else {
            // resolveNoticeContent returns the plain content, or a locale translation for role 0,
            // and fills translations and channelId as a side effect, so it must run before those
            // fields are read.
            GroupEntity.GroupNoticeDTO groupNoticeDTO = JsonUtil.getGson().fromJson(groupNotice, GroupEntity.GroupNoticeDTO.class);
            groupNotice = resolveNoticeContent(groupNoticeDTO);
        }

        noticeId = getIntent().getStringExtra("noticeId");
        // role 0 can only read the notice
        if (groupRole == 0) {
            mBinding.noticeInput.getLayoutParams().height = 0;
            mBinding.noticeInput.setEnabled(false);
            mBinding.tvPublishOriginal.setVisibility(View.GONE);
        } else {
            mBinding.noticeInput.getLayoutParams().height = DpUtil.dp(268.0F);
            mBinding.noticeInput.setEnabled(true);
            // groupNotice can't be null here because the branch above replaced null with "". Only
            // the translations check decides whether the saved channel name and its translated
            // languages are fetched.
            if (groupNotice != null) {
                if (translations != null) {
                    //获取频道名称
                    loadChannelName();
                    // Passing true limits the initial language list to slugs that already have
                    // text in translations.
                    loadLanguages(true);
                }
            }
            mBinding.tvPublishOriginal.setVisibility(View.VISIBLE);

        }

        // Runs after the role branch so the translate row reflects both the role and the global
        // switch.
        updateTranslateVisibility();


    }

    /**
     * Maps language slugs to translated notice text; the same map also carries the channel id
     * under the key "channelId". It is null when no notice was passed or the translate JSON yields
     * nothing.
     */
    public LinkedTreeMap<String, String> translations;
    /**
     * The channel currently chosen; it starts as the saved one and changes when the user picks
     * another in the channel popup.
     */
    public String channelId;
    public String translateChannelId;
    public String languageText;
    /**
     * Languages sent to the translation editor; loadLanguages and joinSelectedLanguages replace
     * the whole list, and a channel change clears it.
     */
    public List<TranslateModifyRvNoticeAdapter.TranslateItem> selectedLanguages = new ArrayList<>();

    public final String resolveNoticeContent(GroupEntity.GroupNoticeDTO groupNoticeDTO) {
        if (groupNoticeDTO == null) return "";

        String fallbackContent = groupNoticeDTO.getContent();
        // If fromJson throws, this empty map remains. If it returns null for empty JSON,
        // translations becomes null and the get below throws into the ignored catch, leaving
        // channelId unset.
        translations = new LinkedTreeMap<>();

        try {
            Gson gson = new Gson();
            String translateJson = groupNoticeDTO.getTranslateContent();
            Type type = new TypeToken<LinkedTreeMap<String, Object>>() {
            }.getType();
            translations = gson.fromJson(translateJson, type);

            channelId = translations.get("channelId");
            translateChannelId = translations.get("channelId");

        } catch (Exception ignored) {
        }

        // Editors keep the original content, which is what their input shows; only read-only
        // members get a localized version, and only when translate content exists.
        if (groupRole == 0 && !TextUtils.isEmpty(groupNoticeDTO.getTranslateContent())) {
            fallbackContent = translations !=null ?getLocalizedContent(translations, fallbackContent) : fallbackContent;
        }
        return fallbackContent;
    }

    /**
     * Picks the translation for the device locale, trying the locale slug first, then the extra
     * key for "lb" or "no", then "en", and returns content when all are empty. Example: slug "no"
     * with map {"nor": "Hei", "en": "Hi"} misses "no" and gets "Hei" from "nor"; slug "fr" with
     * only "en" present gives "Hi".
     */
    private String getLocalizedContent(LinkedTreeMap<String, String> translations, String content){
        String title = content;
        String country = Locale.getDefault().getCountry();
        String lang = Locale.getDefault().getLanguage();
        String slugFromLocale = LanguageCodeUtil.getSlug(country,lang);

        if ("zh".equals(lang)) {
            String locTag = Locale.getDefault().toLanguageTag();
            // Chinese needs the script part of the tag. "zh-Hans-CN" is cut to its first seven
            // characters, "zh-Hans", while a short tag such as "zh-CN" is kept whole.
            String languageTag = locTag.length() >= 7 ? locTag.substring(0, 7) : locTag;

            slugFromLocale = LanguageCodeUtil.getSlugFromTag(languageTag);
        }

        // 根据系统本地化获取当前风格的title
        if (!TextUtils.isEmpty(slugFromLocale)) {
            // This overwrites the content default, so a missing key leaves title null until the
            // fallbacks below restore a value.
            title = translations.get(slugFromLocale);
            switch (slugFromLocale) {
                case "lb":
                    if (TextUtils.isEmpty(title)) {
                        title = translations.get("lbb");
                    }
                    break;
                case "no":
                    if (TextUtils.isEmpty(title)) {
                        title = translations.get("nor");
                    }
                    break;
                default:
                    break;
            }
        }


        // 如果当前title为空,取translations里的英文作为默认值
        if (TextUtils.isEmpty(title)) {
            title = translations.get("en");
        }
        return TextUtils.isEmpty(title) ? content : title;
    }

    /**
     * Hides both the translate settings row and its submit button when the global translate switch
     * is off or the member is read-only. It runs again on every translate_switch event, so the UI
     * follows switch changes while the screen is open.
     */
    public final void updateTranslateVisibility() {
        if (!AppConfig.translateSwitch || groupRole == 0) {
            mBinding.llTranslate.setVisibility(View.GONE);
            mBinding.tvSubmitTranslate.setVisibility(View.GONE);
            return;
        }

        mBinding.llTranslate.setVisibility(View.VISIBLE);
        mBinding.tvSubmitTranslate.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onEvent() {
        click(mIvLeftBack, this::onBackClick);

        click(mBinding.tvPublishOriginal, this::onPublishOriginal);

        click(mBinding.llTranslateChannel, this::showChannelPopup);

        click(mBinding.llTranslateLanguage, this::showLanguagePopup);

        click(mBinding.tvSubmitTranslate, this::onSubmitTranslateClick);
        // The counter gets the current length and the fixed limit as strings; a 42-character
        // notice gives the arguments "42" and "1000".
        if (!TextUtils.isEmpty(groupNotice) && groupNotice.length() > 0) {
            mBinding.noticeInput.setText(groupNotice);
            mBinding.noticeCount.setText(getResources().getString(R.string.group_notice_count, groupNotice.length() + "", "1000"));
        } else {
            mBinding.noticeCount.setText(getResources().getString(R.string.group_notice_count, "0", "1000"));
        }
        // The counter appears on first focus or touch and then stays visible, because neither
        // listener hides it.
        mBinding.noticeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mBinding.noticeCount.getVisibility() != View.VISIBLE) {
                        mBinding.noticeCount.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mBinding.noticeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recounts on every edit, so the counter always matches the full current text.
                int length = s.toString().length();
                mBinding.noticeCount.setText(getResources().getString(R.string.group_notice_count, length + "", "1000"));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mBinding.noticeInput.setOnTouchListener((v, event) -> onNoticeInputTouch(v,event));

        EventBus.getInstance().with("translate_switch").observe(this, this::onTranslateSwitchChanged);
    }

    /**
     * Stops the parent from intercepting touches during a gesture on the input, so dragging
     * scrolls the input's own text instead of the enclosing view. Interception is returned on
     * ACTION_UP. Returning false lets the input still handle the event itself.
     */
    private boolean onNoticeInputTouch(View v, MotionEvent e) {
        if (v.getId() == mBinding.noticeInput.getId()) {
            if (mBinding.noticeCount.getVisibility() != View.VISIBLE) {
                mBinding.noticeCount.setVisibility(View.VISIBLE);
            }
            v.getParent().requestDisallowInterceptTouchEvent(true);
            if (e.getAction() == MotionEvent.ACTION_UP) {
                v.getParent().requestDisallowInterceptTouchEvent(false);
            }
        }
        return false;
    }

    /**
     * Any value on translate_switch just re-evaluates visibility; the value itself is ignored.
     */
    private void onTranslateSwitchChanged(Object value) {
        updateTranslateVisibility();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onPublishOriginal(View view) {
        // The untrimmed text is passed on: showNoticeActions only checks the trimmed form for
        // emptiness, and the text is saved as typed.
        String text = mBinding.noticeInput.getText().toString();
        showNoticeActions(text);
    }

    private void showChannelPopup(View view) {
        // The popup is built once and reused, so the channelId given here is the one current at
        // first open.
        if (channelPopup == null) {
            channelPopup = new NoticeTranslatePopup(this, true, channelId,null);
            channelPopup.setOnClickListener(new NoticeTranslatePopup.SelectionListener() {
                @Override
                public void onChannelSelected(TranslateModifyRvNoticeAdapter.TranslateItem channel) {
                    channelId = channel.getSlug();
                    mBinding.tvChannel.setText(channel.getName() + "");
                    // A new channel invalidates the earlier language choice, so the label and list
                    // are cleared before languages are reloaded or the channel is passed to the
                    // language popup.
                    mBinding.tvLanguage.setText("");

                    selectedLanguages.clear();
                    if (languagePopup!= null){
                        languagePopup.setChannelId(channelId);

                    }else{
                        // With no language popup yet, a newly picked channel defaults to English
                        // only.
                        loadLanguages(false);
                    }
                }

                @Override
                public void onLanguagesChanged(List<TranslateModifyRvNoticeAdapter.TranslateItem> list) {

                }
            });
        }

        // Shown below the channel row; taps outside don't dismiss it.
        new DialogBuilder.Builder(this)
                .setDismissOnTouchOutside(false)
                .setShadowBackground(false)
                .setOnDismissListener(new SimpleCallback() {
                    @Override
                    public void onShow(BasePopupView dialog) {
                        super.onShow(dialog);
                    }
                })
                .setAnchorView(mBinding.llTranslateChannel)
                .setPopupPosition(PopupPosition.Bottom)
                .setCustomPopup(channelPopup)
                .show();
    }

    public NoticeTranslatePopup channelPopup;
    public NoticeTranslatePopup languagePopup;

    private void showLanguagePopup(View view) {

        // The channel label shows that a channel is known. It is set either by loadChannelName for
        // a saved notice or by a pick in the channel popup.
        if (TextUtils.isEmpty(mBinding.tvChannel.getText())) {
            ToastUtils.show(getString(R.string.chat_notice_select_channel_first));
            return;
        }

        if (languagePopup == null) {
            // Built once with the map of existing translations and the channel current at first
            // open; later channel changes reach it through setChannelId.
            languagePopup = new NoticeTranslatePopup(this, false, channelId, translations);
            languagePopup.setOnClickListener(new NoticeTranslatePopup.SelectionListener() {
                @Override
                public void onChannelSelected(TranslateModifyRvNoticeAdapter.TranslateItem channel) {

                }

                @Override
                public void onLanguagesChanged(List<TranslateModifyRvNoticeAdapter.TranslateItem> list) {
                    // Each change from the popup replaces selectedLanguages and rewrites the
                    // language label.
                    joinSelectedLanguages(list);
                }
            });

        }

        new DialogBuilder.Builder(this)
                .setDismissOnTouchOutside(false)
                .setShadowBackground(false)
                .setOnDismissListener(new SimpleCallback() {
                    @Override
                    public void onShow(BasePopupView dialog) {
                        super.onShow(dialog);
                    }
                })
                .setAnchorView(mBinding.llTranslateLanguage)
                .setPopupPosition(PopupPosition.Bottom)
                .setCustomPopup(languagePopup)
                .show();
    }

    /**
     * Fetches the user's channel list and shows the name of the saved channel. The match uses
     * List.indexOf with a probe Response holding only channelId, so it depends on Response
     * equality covering the id. With no match or no data, the label stays empty and
     * showLanguagePopup won't open.
     */
    public final void loadChannelName() {
        TranslateGetChannelAndLanguageListApi translateGetChannelAndLanguageListApi = new TranslateGetChannelAndLanguageListApi();
        translateGetChannelAndLanguageListApi.setUserUid(UserManager.getInstance().getLoginModel().getUserUID());
        HttpManager.postAsync(this, translateGetChannelAndLanguageListApi,
                new HttpCallback<HttpData<List<TranslateGetChannelAndLanguageListApi.Response>>>(new RequestHolder<>()) {
                    @Override
                    public void onSucceed(HttpData<List<TranslateGetChannelAndLanguageListApi.Response>> result) {
                        if (result.getData() != null) {

                            TranslateGetChannelAndLanguageListApi.Response response =
                                    new TranslateGetChannelAndLanguageListApi.Response();
                            response.setId(channelId);
                            int index = result.getData().indexOf(response);
                            if (index >= 0) {
                                TranslateGetChannelAndLanguageListApi.Response channel = result.getData().get(index);
                                mBinding.tvChannel.setText(channel.getName() + "");
                            }
                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        ToastUtils.show(e.getMessage());
                    }
                });
    }

    /**
     * Requests the same channel list and builds the selected languages from the matching channel's
     * lang_table. True keeps languages with non-empty text in translations; false keeps only "en".
     * Example: lang_table en, fr, de with {"en": "Hi", "de": "Hallo"} gives [en, de] for true and
     * [en] for false.
     */
    public final void loadLanguages(boolean onlyTranslated) {
        TranslateGetChannelAndLanguageListApi translateGetChannelAndLanguageListApi = new TranslateGetChannelAndLanguageListApi();
        translateGetChannelAndLanguageListApi.setUserUid(UserManager.getInstance().getLoginModel().getUserUID());
        HttpManager.postAsync(this, translateGetChannelAndLanguageListApi,
                new HttpCallback<HttpData<List<TranslateGetChannelAndLanguageListApi.Response>>>(new RequestHolder<>()) {
                    @Override
                    public void onFail(Exception e) {
                        ToastUtils.show(e.getMessage());
                    }

                    @Override
                    public void onSucceed(HttpData<List<TranslateGetChannelAndLanguageListApi.Response>> result) {
                        List<TranslateModifyRvNoticeAdapter.TranslateItem> translateItems = new ArrayList<>();
                        if (result.getData() != null) {
                            TranslateGetChannelAndLanguageListApi.Response response =
                                    new TranslateGetChannelAndLanguageListApi.Response();
                            response.setId(channelId);
                            int index = result.getData().indexOf(response);
                            if (index >= 0) {
                                TranslateGetChannelAndLanguageListApi.Response channel = result.getData().get(index);
                                List<TranslateGetChannelAndLanguageListApi.Response.LangTableDTO> langTable = channel.getLang_table();
                                for (TranslateGetChannelAndLanguageListApi.Response.LangTableDTO languageItem : langTable) {
                                    if (onlyTranslated) {
                                        if (translations == null || TextUtils.isEmpty(translations.get(languageItem.getSlug()))) {
                                            continue;
                                        } else {
                                            TranslateModifyRvNoticeAdapter.TranslateItem translateItem = new TranslateModifyRvNoticeAdapter.TranslateItem(languageItem.getSlug(), languageItem.getName(), true);
                                            translateItems.add(translateItem);
                                        }
                                    } else {
                                        if ("en".equals(languageItem.getSlug())) {
                                            TranslateModifyRvNoticeAdapter.TranslateItem translateItem = new TranslateModifyRvNoticeAdapter.TranslateItem(languageItem.getSlug(), languageItem.getName(), true);
                                            translateItems.add(translateItem);
                                        } else {
                                            continue;
                                        }
                                    }

                                }
                            }
                        }

                        // Also runs when no channel matched, so in that case the selection and
                        // label are cleared to an empty list.
                        selectedLanguages = translateItems;
                        languageText = joinSelectedLanguages(selectedLanguages);
                    }
                });
    }

    /**
     * Joins names with the "、" separator and no trailing one: English and French give
     * "English、French", and an empty list gives "". It also stores the list as selectedLanguages
     * and writes the label, so callers rely on both side effects.
     */
    public final String joinSelectedLanguages(List<TranslateModifyRvNoticeAdapter.TranslateItem> list) {
        String text = "";
        for (int i = 0; i < list.size(); i++) {
            if (i != list.size() - 1) {
                text = text + list.get(i).getName() + "、";
            } else {
                text = text + list.get(i).getName();
            }

        }
        selectedLanguages = list;
        mBinding.tvLanguage.setText(text);
        return text;
    }

    private void onSubmitTranslateClick(View view) {
        String text = mBinding.noticeInput.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show(R.string.chat_group_notice_tips_empty);
            return;
        }

        // The editor opens only when the input has text, a channel is set and at least one
        // language is chosen.
        if (TextUtils.isEmpty(channelId) || selectedLanguages == null || selectedLanguages.size() == 0) {
            ToastUtils.show(getString(R.string.chat_notice_translate_setting_title));
            return;
        }
        openTranslateEditor();
    }

    public final void openTranslateEditor() {
        // A second guard on the visible label, because the list and the label are written by
        // different paths.
        boolean isEnable = !TextUtils.isEmpty(mBinding.tvLanguage.getText().toString());
        if (!isEnable) {
            ToastUtils.show(getString(R.string.chat_notice_translate_setting_title));
            return;
        }
        String content = mBinding.noticeInput.getText().toString().trim();
        // groupNotice is the resolved text from the intent, content is the trimmed current input,
        // and the languages travel as a JSON array of TranslateItem.
        GroupNoticeTranslateActivity.launch(this, chatId, groupNotice, noticeId, channelId, content,
                JsonUtil.getGson().toJson(selectedLanguages));
    }


    public final void showNoticeActions(String originalText) {
        if (TextUtils.isEmpty(originalText.trim())) {
            ToastUtils.show(R.string.chat_group_notice_tips_empty);
            return;
        }
        // Each action maps to a (notify, pin) pair: notify only is (true, false), pin only is
        // (false, true), and both is (true, true).
        GroupNoticeActionPop groupNoticeActionPop = new GroupNoticeActionPop(this).setActionListener(
                new GroupNoticeActionPop.ActionListener() {
                    @Override
                    public void onNotifyOnly() {
                        saveNotice(originalText, true, false);
                    }

                    @Override
                    public void onPinOnly() {
                        saveNotice(originalText, false, true);
                    }

                    @Override
                    public void onNotifyAndPin() {
                        saveNotice(originalText, true, true);
                    }
                });
        // The action popup's status bar and theme follow the system dark mode.
        new DialogBuilder.Builder(this)
                .setLightStatusBar(!UiModeUtil.isDarkMode(this))
                .setDismissOnTouchOutside(false)
                .setDarkTheme(UiModeUtil.isDarkMode(this))
                .setCustomPopup(groupNoticeActionPop)
                .show();
    }

    public final void saveNotice(String originalText, boolean notify, boolean pin) {
        if (TextUtils.isEmpty(originalText)) {
            return;
        }

        // A non-empty groupNotice means an existing notice, which is updated by noticeId;
        // otherwise a new notice is published for the chat.
        if (!TextUtils.isEmpty(groupNotice)) {
            AppSession.getInstance().updateGroupNotice(chatId, noticeId, originalText, "", notify, pin, new ActionCallback() {
                @Override
                public void onSuccess() {
                    // A successful edit also closes any open GroupNoticeDetailActivity before this
                    // screen finishes.
                    ActivityUtils.finishActivity(GroupNoticeDetailActivity.class);

                    onSaveFinished(originalText, getString(R.string.chat_link_toast_modify_success));
                }

                @Override
                public void onFail(int code, String msg) {
                    ToastUtils.show(ErrorMapper.getInstance().getMessage(code, msg));
                }
            });

        } else {
            //发布公告
            AppSession.getInstance().publishGroupNotice(chatId, originalText, "", notify, pin, new TextResultCallback() {
                @Override
                public void onSuccess(String noticeId) {
                    onSaveFinished(originalText, getString(R.string.publish_success));
                }

                @Override
                public void onFail(int code, String msg) {
                    ToastUtils.show(ErrorMapper.getInstance().getMessage(code, msg));
                }
            });
        }
    }

    public final void onSaveFinished(String originalText, String toast) {
        ToastUtils.show(toast);
        // Posting true on updateGroupNotice lets screens observing that key refresh before this
        // one closes.
        EventBus.getInstance().with("updateGroupNotice").setValue(true);
        finish();
    }

    /**
     * Packs the four extras that initView reads back; a groupRole of 0 opens the screen read-only.
     * It is started for a result with request code 107.
     */
    public static void start(Activity activity, String chatId, int groupRole, String notice, String noticeId) {
        Intent intent = new Intent(activity, GroupNoticeActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupRole", groupRole);
        intent.putExtra("groupNotice", notice);
        intent.putExtra("noticeId", noticeId);
        activity.startActivityForResult(intent, 107);
    }
}
