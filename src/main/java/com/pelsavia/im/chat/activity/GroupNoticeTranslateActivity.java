/*
 * Translates a group notice's text into each listed language, then publishes the text as a new
 * notice or updates an existing one, with the translations attached. initView reads the extras,
 * shows the language list and sends one request per language. Each response, success or failure,
 * updates its item in place and calls notifyTranslationDone, which enables the publish button once
 * the count of answers equals the list size. The user can edit a finished item by hand or tap a
 * failed one to retry. Publishing asks for notify and pin choices, builds a JSON map of language
 * slug to text, and calls the session's update or publish method depending on whether groupNotice
 * is set.
 */
package com.pelsavia.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.api.TranslateToApi;
import com.pelsavia.base.http.exception.ResultException;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.GroupNoticeTranslateAdapter;
import com.pelsavia.im.chat.adapter.TranslateModifyRvNoticeAdapter;
import com.pelsavia.im.chat.databinding.ActivityGroupNoticeTranslateBinding;
import com.pelsavia.im.chat.pop.GroupNoticeActionPop;
import com.pelsavia.im.chat.pop.GroupNoticeTranslateEditPop;
import com.luck.picture.lib.utils.UiModeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.ActionCallback;
import unnamed.AppConfig;
import unnamed.EventBus;
import unnamed.AppSession;
import unnamed.DialogBuilder;
import unnamed.ErrorMapper;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.RequestHolder;
import unnamed.TextResultCallback;
import unnamed.ToastHelper;
import unnamed.UserManager;

/**
 * Public fields hold state that the request callbacks, the item click listener and the publish
 * path all share.
 */
public class GroupNoticeTranslateActivity extends BaseActivity<ActivityGroupNoticeTranslateBinding> {
    public String chatId;
    public String groupNotice;
    public String noticeId;
    public String channelId;
    public String originalText;

    public List<TranslateModifyRvNoticeAdapter.TranslateItem> languages = new ArrayList<>();

    public GroupNoticeTranslateAdapter translateAdapter;
    /**
     * Counts translation answers received; it is compared with languages.size() to decide when
     * publishing is allowed.
     */
    public AtomicInteger finishedCount = new AtomicInteger();

    /**
     * languages must be a JSON array string of TranslateItem. The channel id travels under the key
     * "mChannelId", which initView reads back under the same key.
     */
    public static void launch(Context context, String chatId, String groupNotice, String noticeId, String channelId, String originalText, String languages) {
        Intent intent = new Intent(context, GroupNoticeTranslateActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("groupNotice", groupNotice);
        intent.putExtra("noticeId", noticeId);
        intent.putExtra("mChannelId", channelId);
        intent.putExtra("originalText", originalText);
        intent.putExtra("languages", languages);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.group_notice_translate));
        chatId = getIntent().getStringExtra("chatId");
        groupNotice = getIntent().getStringExtra("groupNotice");
        noticeId = getIntent().getStringExtra("noticeId");
        // A missing or empty groupNotice later selects publishing a new notice rather than
        // updating the one named by noticeId.
        if (groupNotice == null)
            groupNotice = "";
        channelId = getIntent().getStringExtra("mChannelId");
        originalText = getIntent().getStringExtra("originalText");
        // The extra is a JSON array of TranslateItem. The same item objects are later changed in
        // place and located in the adapter with indexOf.
        languages = new Gson().fromJson(getIntent().getStringExtra("languages"), new TypeToken<List<TranslateModifyRvNoticeAdapter.TranslateItem>>() {

        }.getType());
        // Publishing stays disabled until every language has answered; notifyTranslationDone is
        // the only place that enables it.
        mBinding.noticePublish.setBackgroundResource(R.drawable.bg_title_right_btn_disable);
        mBinding.noticePublish.setEnabled(false);
        mBinding.tvOriginal.setText(originalText);
        mBinding.recList.setLayoutManager(new LinearLayoutManager(this));
        translateAdapter = new GroupNoticeTranslateAdapter();
        mBinding.recList.setAdapter(translateAdapter);
        translateAdapter.setList(languages);
        translateAll();
    }

    /**
     * 翻译所有语言
     */
    public final void translateAll() {
        // Fires all requests at once, so responses arrive in any order and each updates its own
        // item.
        languages.forEach(this::translateItem);
    }

    @Override
    public void onEvent() {
        translateAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                if (view.getId() == R.id.ll_edit) {
                    // translated is set by both the success and failure callbacks, so a failed
                    // item can be edited as soon as its answer arrives.
                    if (languages.get(position).translated) {
                        new DialogBuilder.Builder(GroupNoticeTranslateActivity.this)
                                .setDismissOnTouchOutside(false)
                                .setDismissOnBackPressed(false)
                                .setCustomPopup(new GroupNoticeTranslateEditPop(GroupNoticeTranslateActivity.this, languages.get(position), new GroupNoticeTranslateEditPop.OnEditConfirmListener() {
                                    @Override
                                    public void onConfirm(String result) {
                                        // A non-empty edit clears the error code, so a failed
                                        // language filled in by hand is included when publishing.
                                        // For example, an item that failed with code 1 and is then
                                        // edited to a sentence gets code 0 and that sentence as
                                        // content. An empty edit keeps the old code but blanks the
                                        // content.
                                        if (!TextUtils.isEmpty(result)) {
                                            languages.get(position).setErrorCode(0);
                                        }
                                        languages.get(position).setContent(result);
                                        adapter.notifyItemChanged(position);
                                    }
                                })).show();
                    }
                } else if (view.getId() == R.id.ll_content) {
                    // Tapping a failed item retries it, its failed answer taken off the count that
                    // the retry's answer adds to again. 40422, the code that selects the
                    // "characters" failure message, is never retried.
                    if (languages.get(position).getErrorCode() > 0) {
                        if (languages.get(position).getErrorCode() != 40422) {
                            // Nothing disables the publish button here, so once enabled it stays
                            // usable while the retry runs.
                            finishedCount.decrementAndGet();
                            translateItem(languages.get(position));
                        }
                    }
                }
            }
        });
        click(mBinding.noticePublish, this::onPublishClick);
        // If the global translation switch has been turned off, this screen closes.
        EventBus.getInstance().with("translate_switch").observe(this, open -> {
            if (!AppConfig.translateSwitch) {  // 关闭翻译权限
                finish();
            }
        });
    }

    private void onPublishClick(View v) {
        // The notice body is always the original text; the translations go only into the separate
        // JSON payload.
        showNoticeActions(originalText);
    }

    public final void showNoticeActions(String result) {
        // Whitespace-only text is rejected, because it is trimmed before the check.
        if (TextUtils.isEmpty(result.trim())) {  //不能发布空内容
            ToastHelper.show(R.string.chat_group_notice_tips_empty);
            return;
        }
        // The three choices map to notify and pin as both on, pin only, and notify only.
        GroupNoticeActionPop pop = new GroupNoticeActionPop(this)
                .setActionListener(new GroupNoticeActionPop.ActionListener() {
                    @Override
                    public void onNotifyAndPin() {
                        publishNotice(result, true, true);
                    }

                    @Override
                    public void onPinOnly() {
                        publishNotice(result, false, true);
                    }

                    @Override
                    public void onNotifyOnly() {
                        publishNotice(result, true, false);
                    }
                });
        new DialogBuilder.Builder(this)
                .setLightStatusBar(!UiModeUtil.isDarkMode(this))
                .setDismissOnTouchOutside(false)
                .setDarkTheme(UiModeUtil.isDarkMode(this))
                .setCustomPopup(pop).show();
    }

    public final void publishNotice(String result, boolean notify, boolean pin) {
        // The map is sent as JSON. Besides one entry per language slug, it holds a "channelId"
        // entry with the channel id.
        Map<String, String> map = new HashMap<>();
        map.put("channelId", channelId);
        TranslateModifyRvNoticeAdapter.TranslateItem missingEnglish = null;
        // Every item is checked. An English item that failed or has empty content blocks
        // publishing. Every item whose error code is 0 adds its slug and text, so other failed
        // languages are simply left out.
        for (int i = 0; i < translateAdapter.getData().size(); i++) {
            if ("en".equals(translateAdapter.getData().get(i).getSlug()) &&
                    (translateAdapter.getData().get(i).getErrorCode() > 0 ||
                    TextUtils.isEmpty(translateAdapter.getData().get(i).getContent()))) {
                missingEnglish = translateAdapter.getData().get(i);
            }
            if (translateAdapter.getData().get(i).getErrorCode() == 0) {
                map.put(translateAdapter.getData().get(i).getSlug(), translateAdapter.getData().get(i).getContent());
            }
        }
        if (missingEnglish != null) {
            ToastHelper.showText(getString(R.string.group_notice_translateing_empty_tips, missingEnglish.getName()));
            return;
        }
        String translate = new Gson().toJson(map);
        // An empty result does nothing. showNoticeActions already stops empty text before this
        // point.
        if (!TextUtils.isEmpty(result)) {
            if (!TextUtils.isEmpty(groupNotice)) {
                // 编辑公告
                AppSession.getInstance().updateGroupNotice(chatId, noticeId, result, translate, notify, pin, new ActionCallback() {
                    @Override
                    public void onSuccess() {
                        // An edit is usually opened from the notice detail screen, so that screen
                        // is closed as well, so it won't show stale content.
                        ActivityUtils.finishActivity(GroupNoticeDetailActivity.class);
                        showResultAndFinish(getString(R.string.chat_link_toast_modify_success));
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastHelper.showText(ErrorMapper.getInstance().getMessage(code, msg));
                    }
                });
            } else {
                // 发布公告
                AppSession.getInstance().publishGroupNotice(chatId, result, translate, notify, pin, new TextResultCallback() {
                    @Override
                    public void onFail(int code, String msg) {
                        ToastHelper.showText(ErrorMapper.getInstance().getMessage(code, msg));
                    }

                    @Override
                    public void onSuccess(String noticeId) {
                        showResultAndFinish(getString(R.string.publish_success));
                    }
                });
            }
        }
    }

    /**
     * Signals listeners to reload notices, then closes the notice editor and this screen.
     */
    public final void showResultAndFinish(String msg) {
        ToastHelper.showText(msg);
        EventBus.getInstance().with("updateGroupNotice").setValue(true);
        ActivityUtils.finishActivity(GroupNoticeActivity.class);
        finish();
    }

    /**
     * Both callbacks mark the item translated and call notifyTranslationDone, so each response is
     * counted once.
     */
    public final void translateItem(TranslateModifyRvNoticeAdapter.TranslateItem language) {
        // Asks the server to translate the original text, for this channel and user, into the
        // item's language slug.
        HttpManager.postAsync(new TranslateToApi().setContent(originalText).setChannelCode(this.channelId).setTo(language.getSlug())
                .setUserUid(UserManager.getInstance().getLoginModel().getUserUID()), new HttpCallback<HttpData<String>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<String> data) {
                // A null payload goes through onFail with an IllegalArgumentException. That is not
                // a ResultException, so the item gets the generic message and error code 1.
                if (data.getData() != null) {
                    language.setContent(data.getData());
                    language.setTranslated(true);
                    // a retry that succeeds clears the earlier failure, so publishing includes it
                    language.setErrorCode(0);

                    // indexOf finds the item's position because the adapter holds these same
                    // objects.
                    translateAdapter.notifyItemChanged(translateAdapter.getData().indexOf(language));
                    notifyTranslationDone();
                } else {
                    onFail(new IllegalArgumentException("result.getData() == null"));
                }
            }

            @Override
            public void onFail(Exception e) {
                String text = getString(R.string.chat_notice_translate_failed);
                language.setTranslated(true);
                // A generic code of 1 marks the failure, which makes the item retryable on tap. A
                // ResultException replaces it with the server's own code.
                language.setErrorCode(1);
                if (e instanceof ResultException) {
                    if (((ResultException) e).getHttpData().getCode() == 40422) {
                        text = getString(R.string.chat_notice_translate_failed_characters);
                    }
                    language.setErrorCode(((ResultException) e).getHttpData().getCode());
                }
                language.setContent(text);

                translateAdapter.notifyItemChanged(translateAdapter.getData().indexOf(language));
                notifyTranslationDone();
            }
        });
    }

    public final void notifyTranslationDone() {
        // Each answer adds one. For example, with four languages the fourth answer makes the count
        // 4, which equals the size and enables the publish button.
        finishedCount.set(finishedCount.get() + 1);
        if (finishedCount.get() == languages.size()) {
            mBinding.noticePublish.setBackgroundResource(R.drawable.bg_title_right_btn_enable);
            mBinding.noticePublish.setEnabled(true);
        }
    }
}
