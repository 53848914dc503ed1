package com.pelsavia.im.chat.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Selection;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.blankj.utilcode.util.ClickUtils;
import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.activity.StickersMallActivity;
import com.pelsavia.im.chat.adapter.EmojiFragmentAdapter;
import com.pelsavia.im.chat.adapter.EmojiPackageAdapter;
import com.pelsavia.im.chat.adapter.QuickEmojiAdapter;
import com.pelsavia.im.chat.bean.BigEmojiPackage;
import com.pelsavia.im.chat.bean.EmojiBean;
import com.pelsavia.im.chat.bean.EmojiPackage;
import com.pelsavia.im.chat.bean.StickersBean;
import com.pelsavia.im.chat.view.audio.AudioRecorderButton;
import com.pelsavia.im.chat.view.audio.VoicePlayingIcon;
import com.pelsavia.imsdk.netty.model.TextMsgContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import unnamed.AppConfig;
import unnamed.ByteLengthFilter;
import unnamed.EmojiManager;
import unnamed.FeatureFlags;
import unnamed.RecordPermissionHelper;
import unnamed.SoftKeyboardHelper;
import unnamed.TextEmojiFilter;
import unnamed.ToastUtils;
import unnamed.UserManager;

public class ChatBottomBar extends LinearLayout {

    public ConstraintLayout quoteLayout;


    public AppCompatActivity activity;
    public View rootView;
    public InputMethodManager inputMethodManager;
    public MenuClickListener menuClickListener;
    public ChatInputEditText inputEditText;
    public ImageView sendIcon;
    public ImageView sendAudioIcon;
    public boolean keyboardChangeEnabled = true;
    public View contentView;

    public ImageView quoteDeleteIcon;
    public ImageView videoMenuIcon;
    public ImageView voiceMenuIcon;
    public ImageView fileMenuIcon;
    public ImageView translateMenuIcon;
    public ImageView imageMenuIcon;
    public ImageView collectMenuIcon;
    public ImageView envelopeMenuIcon;
    public ImageView geoMenuIcon;
    public ImageView leftMenuIcon;
    public TextView quoteNameText, quoteContentText;
    public RecyclerView quickEmojiRecycler;
    public ImageView emojiIcon;

    public int maxLength;
    public ChatBottomBarListener chatListener;
    public ImageView emojiSearchIcon;
    public EmojiPackageAdapter emojiPackageAdapter;
    public RecyclerView emojiNavRecycler;
    public EmojiFragmentAdapter emojiFragmentAdapter;
    public List<EmojiPackage> emojiPackages;
    public ViewPager2 emojiPager;
    public LinearLayout emojiPanel;
    public LinearLayout chatLayout;
    public LinearLayout voiceLayout;
    public TextView voiceLengthText, tipsText;
    public TextView pressTipsText;

    public ConstraintLayout audioPanel;
    public VoicePlayingIcon voicePlayingIcon;
    public AudioRecorderButton audioRecorder;

    public TextView privateChatText;
    public View anchorView;
    public View chatArea;
    public RecyclerView chatRecycler;
    public boolean recyclerTouchEnabled = true;
    public List<Integer> emojiCodes;
    public String softInputKey = "softInputHeight";
    public SharedPreferences preferences;
    public int softInputHeight;
    public SoftKeyboardHelper keyboardHelper;
    public boolean quoteShowing = false;

    public String mentionText;

    public boolean useDefaultEmojiPackages = true;

    public interface ChatBottomBarListener {
        void onSendMessage(String text,ArrayList<HashMap<String, Object>> atInfo);

        void onAudioSend(String path);

        void onStickerSend(StickersBean sticker);

        void onQuoteDelete();

        void onQuoteCleared();

        void onMentionTrigger();
    }

    public interface MenuClickListener {
        void onMenuClick(int menuId);
    }

    public ChatBottomBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
        UserInfoApi.UserInfo userInfo = UserManager.getInstance().getUserInfo();
        EmojiManager.getInstance().init(context, userInfo == null ? "" : userInfo.getUserUid());
    }

    public ChatBottomBar(Context context) {
        super(context);
        initView(context, null);
    }

    public void attachActivity(AppCompatActivity activity) {
        this.activity = activity;
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        preferences = activity.getSharedPreferences(softInputKey, Context.MODE_PRIVATE);
    }

    public ImageView getVideoCallMenuWidget() {
        return videoMenuIcon;
    }

    public ImageView getVoiceCallMenuWidget() {
        return voiceMenuIcon;
    }

    public ImageView getFileMenuWidget() {
        return fileMenuIcon;
    }

    public ImageView getTranslateMenuWidget() {
        return translateMenuIcon;
    }

    public ImageView getImageMenuWidget() {
        return imageMenuIcon;
    }

    public ImageView getCollectMenuWidget() {
        return collectMenuIcon;
    }

    public ImageView getGeoMenuWidget() {
        return geoMenuIcon;
    }

    public final void bindClickListeners() {

        quoteDeleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clearQuote();
            }
        });

        emojiIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                initEmojiPanel(softInputHeight);
                if (emojiPanel != null && emojiPanel.isShown()) {
                    resetContentWeight();
                    hideEmojiPanel(true);
                    scheduleRestoreWeight();
                } else {
                    if (KeyboardUtils.isSoftInputVisible(activity)) {
                        resetContentWeight();
                        showEmojiPanel();
                        scheduleRestoreWeight();
                    } else {
                        showEmojiPanel();
                    }
                    refreshEmojiPackages();
                    refreshEmojiPage();
                    hideAudioPanel();
                    setSendButtonVisible(true);
                }
            }
        });

        sendIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (chatListener != null) {
                    String text = inputEditText.getText().toString();
                    chatListener.onSendMessage(text, getAtInfo());
                }
            }
        });

        sendAudioIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                hideEmojiPanel(true);
                // 需要延迟点
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // 初始化音频录制条
                        initAudioRecorder();
                    }
                }, 200);
            }
        });


        ClickUtils.applySingleDebouncing(imageMenuIcon, v -> onImageClick(v));
        ClickUtils.applySingleDebouncing(collectMenuIcon, v -> onCollectClick(v));
        ClickUtils.applySingleDebouncing(envelopeMenuIcon, v -> onEnvelopeClick(v));
        ClickUtils.applySingleDebouncing(fileMenuIcon, v -> onFileClick(v));
        ClickUtils.applySingleDebouncing(videoMenuIcon, v -> onVideoClick(v));
        ClickUtils.applySingleDebouncing(voiceMenuIcon, v -> onVoiceClick(v));
        ClickUtils.applySingleDebouncing(geoMenuIcon, v -> onGeoClick(v));
        ClickUtils.applySingleDebouncing(translateMenuIcon, v -> onTranslateClick(v));
    }

    /**
     * 根据输入框的内容设置发送按钮显示语音按钮显示
     *
     * @param show true-仅显示发送按钮，false-仅显示语音按钮
     */
    public final void setSendButtonVisible(boolean show) {
        if (show) {
            sendAudioIcon.setVisibility(View.GONE);
            sendIcon.setVisibility(View.VISIBLE);
        } else {
            sendAudioIcon.setVisibility(View.VISIBLE);
            sendIcon.setVisibility(View.GONE);
        }
    }

    public void hideInputIfEmpty() {
        if (emojiPanel == null || !emojiPanel.isShown()) {
            EditText input = getInput();
            if (input != null && input.getText().length() > 0
                    || quoteShowing) {
                return;
            }
            inputEditText.clearFocus();
            setSendButtonVisible(false);
        }
    }

    private void onEmojiPackageSelected(BaseQuickAdapter baseQuickAdapter, View view, int position) {
        if (emojiPackages != null) {
            for (int i = 0; i < emojiPackages.size(); i++) {
                emojiPackages.get(i).isSelect = false;
            }
            if (position < emojiPackages.size()) {
                emojiPackages.get(position).isSelect = true;
            }
        }
        if (emojiPager != null) {
            emojiPager.setCurrentItem(position);
        }
    }

    public final void setupEmojiPager(AppCompatActivity activity, ImageView searchIcon, RecyclerView navRecycler) {
        if (useDefaultEmojiPackages) {
            emojiPackages = EmojiManager.loadEmojiPackages();
        } else {
            emojiPackages = EmojiManager.loadDefaultEmojiPackages();
            searchIcon.setVisibility(GONE);
            navRecycler.setVisibility(GONE);
            rootView.findViewById(R.id.ll_emoji_bottom).setVisibility(GONE);
        }
        List<BigEmojiPackage> bigEmojiPackages = EmojiManager.getInstance().getBigEmojiPackages();
        emojiPackages.addAll(bigEmojiPackages);
        emojiFragmentAdapter = new EmojiFragmentAdapter(activity, emojiClickListener, emojiPackages);

        emojiPager.setOffscreenPageLimit(20);
        emojiPager.setAdapter(emojiFragmentAdapter);
        emojiPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (emojiPackages != null) {
                    for (int i = 0; i < emojiPackages.size(); i++) {
                        emojiPackages.get(i).isSelect = false;
                    }
                    if (position < emojiPackages.size()) {
                        emojiPackages.get(position).isSelect = true;
                        if (navRecycler != null) {
                            navRecycler.smoothScrollToPosition(position);
                        }

                    }
                }
                if (emojiPackageAdapter != null) {
                    emojiPackageAdapter.notifyDataSetChanged();
                }
            }
        });

        searchIcon.setOnClickListener(v -> {
            StickersMallActivity.launch(activity, activity.getIntent().getStringExtra("chatId"));
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        navRecycler.setLayoutManager(linearLayoutManager);
        navRecycler.setHasFixedSize(true);

        int currentPage = emojiPager.getCurrentItem();
        if (currentPage < emojiPackages.size()) {
            emojiPackages.get(currentPage).isSelect = true;
        }
        emojiPackageAdapter = new EmojiPackageAdapter(emojiPackages);
        emojiPackageAdapter.setOnItemClickListener((adapter, view, position) -> {
            onEmojiPackageSelected(adapter, view, position);
        });
        navRecycler.setAdapter(emojiPackageAdapter);

    }

    public void setOnChatBottomMenuClickListener(MenuClickListener listener) {
        this.menuClickListener = listener;
    }

    public EmojiFragmentAdapter.OnEmojiClickListener emojiClickListener = new EmojiFragmentAdapter.OnEmojiClickListener() {
        @Override
        public void onStickerClick(StickersBean stickersBean) {
            if (chatListener != null) {
                chatListener.onStickerSend(stickersBean);
            }
        }

        @Override
        public void onEmojiClick(View view, EmojiBean emojiBean) {
            if (emojiBean.itemType == EmojiBean.TYPE_DELETE) {
                return;
            }
            String emojiText = TextEmojiFilter.emojiTexts[emojiBean.index];
            if (inputEditText.getText().length() + emojiText.length() > (maxLength > 0 ? maxLength : 512)) {
                return;
            }
            int index = Selection.getSelectionEnd(ChatBottomBar.this.getInput().getText());
            if (inputEditText.getText() == null) {
                inputEditText.append(emojiText);
            } else if (index == -1) {
                inputEditText.append(emojiText);
            } else {
                inputEditText.getText().insert(index, emojiText);
            }

        }

        @Override
        public void onDeleteClick() {
            final KeyEvent keyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            inputEditText.dispatchKeyEvent(keyEventDown);
        }
    };

    private void onCollectClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1004);
        }
    }

    private void onImageClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1000);
        }
    }

    private void onVideoClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1001);
        }
    }

    private void onVoiceClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1002);
        }
    }

    private void onFileClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1003);
        }
    }

    private void onEnvelopeClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1007);
        }
    }

    private void onGeoClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1005);
        }
    }

    private void onTranslateClick(View view) {
        if (menuClickListener != null) {
            menuClickListener.onMenuClick(1006);
        }
    }

    private void onQuoteCloseClick(View view) {
        if (chatListener != null) {
            chatListener.onQuoteDelete();
        }
    }

    public final void initView(Context context, AttributeSet attrs) {
        attachActivity((AppCompatActivity) context);
        softInputHeight = preferences.getInt("soft_input_height", 0);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.bottom_chat_layout, this, true);
        chatLayout = rootView.findViewById(R.id.chat_layout);
        quoteLayout = rootView.findViewById(R.id.bottom_quote_layout);
        quoteNameText = rootView.findViewById(R.id.bottom_quote_name_tv);
        quoteContentText = rootView.findViewById(R.id.bottom_quote_content_tv);
        quoteDeleteIcon = rootView.findViewById(R.id.bottom_quote_delete_iv);
        privateChatText = rootView.findViewById(R.id.tv_private_chat);
        inputEditText = rootView.findViewById(R.id.bottom_input_edt);
        leftMenuIcon = rootView.findViewById(R.id.bottom_left_menu_iv);
        anchorView = rootView.findViewById(R.id.bottom_chat_pop_anchor_view);
        chatArea = rootView.findViewById(R.id.area_chat);

        emojiIcon = rootView.findViewById(R.id.bottom_emoji_iv);
        sendIcon = rootView.findViewById(R.id.bottom_send_iv);
        sendAudioIcon = rootView.findViewById(R.id.bottom_send_audio);
        imageMenuIcon = rootView.findViewById(R.id.bottom_menu_image_iv);
        fileMenuIcon = rootView.findViewById(R.id.bottom_menu_file_iv);
        videoMenuIcon = rootView.findViewById(R.id.bottom_menu_video_iv);
        voiceMenuIcon = rootView.findViewById(R.id.bottom_menu_voice_iv);
        envelopeMenuIcon = rootView.findViewById(R.id.bottom_menu_envelope_iv);
        collectMenuIcon = rootView.findViewById(R.id.bottom_menu_collect_iv);
        geoMenuIcon = rootView.findViewById(R.id.bottom_menu_geo_iv);
        translateMenuIcon = rootView.findViewById(R.id.bottom_menu_translate_iv);

        quoteContentText.setFilters(new InputFilter[]{
                new TextEmojiFilter(getContext(), 18f)
        });
        setMaxLength(512);

        emojiCodes = new ArrayList<>();
        for (int i = 0; i < TextEmojiFilter.emojiResIds.length; i++) {
            emojiCodes.add(TextEmojiFilter.emojiResIds[i]);
        }

        bindClickListeners();
        bindInputListeners();

        quickEmojiRecycler = rootView.findViewById(R.id.chat_quick_emoji_rv);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 7);
        quickEmojiRecycler.setLayoutManager(layoutManager);


        List<EmojiBean> emojiBeans = new ArrayList<>();
        emojiBeans.add(new EmojiBean(R.drawable.e_02_joy
                , EmojiBean.TYPE_EMOJI, emojiCodes.indexOf(R.drawable.e_02_joy)));

        emojiBeans.add(new EmojiBean(R.drawable.e_04_sweat_smile
                , EmojiBean.TYPE_EMOJI, emojiCodes.indexOf(R.drawable.e_04_sweat_smile)));

        emojiBeans.add(new EmojiBean(R.drawable.e_23_sob
                , EmojiBean.TYPE_EMOJI, emojiCodes.indexOf(R.drawable.e_23_sob)));

        emojiBeans.add(new EmojiBean(R.drawable.e_03_heart_eyes
                , EmojiBean.TYPE_EMOJI, emojiCodes.indexOf(R.drawable.e_03_heart_eyes)));

        emojiBeans.add(new EmojiBean(R.drawable.e_07_yum
                , EmojiBean.TYPE_EMOJI, emojiCodes.indexOf(R.drawable.e_07_yum)));

        emojiBeans.add(new EmojiBean(R.drawable.e_12_scream
                , EmojiBean.TYPE_EMOJI, emojiCodes.indexOf(R.drawable.e_12_scream)));

        emojiBeans.add(new EmojiBean(R.drawable.e_14_smirk
                , EmojiBean.TYPE_EMOJI, emojiCodes.indexOf(R.drawable.e_14_smirk)));

        BaseQuickAdapter quickEmojiAdapter = new QuickEmojiAdapter(emojiBeans);
        quickEmojiRecycler.setAdapter(quickEmojiAdapter);
        quickEmojiAdapter.setOnItemClickListener((adapter, view, position) -> {
            onQuickEmojiClick(emojiBeans, adapter, view, position);
        });
        EmojiManager.getInstance().addOnEmojiModifyListener(emojiModifyListener);
        updateMenuVisibility();
    }

    public void updateMenuVisibility() {
        if ("true".equals(UserManager.getInstance().getUploadFilePermission())) {
            fileMenuIcon.setVisibility(View.VISIBLE);
        } else {
            fileMenuIcon.setVisibility(View.GONE);
        }

        if ("true".equals(UserManager.getInstance().getImageSwitch())) {
            imageMenuIcon.setVisibility(View.VISIBLE);
        } else {
            imageMenuIcon.setVisibility(View.GONE);
        }
        //翻译服务
        if (AppConfig.translateSwitch == true) {

            translateMenuIcon.setVisibility(View.VISIBLE);

        } else {

            translateMenuIcon.setVisibility(View.GONE);
        }
        //信封服务
        if (FeatureFlags.envelopeEnabled && AppConfig.envelopeEnabled) {

            envelopeMenuIcon.setVisibility(View.VISIBLE);

        } else {

            envelopeMenuIcon.setVisibility(View.GONE);
        }
    }

    private void onQuickEmojiClick(List emojiBeans, BaseQuickAdapter adapter, View view, int position) {
        EmojiBean emojiBean = (EmojiBean) emojiBeans.get(position);
        if (emojiBean.getItemType() == EmojiBean.TYPE_DELETE) {
            return;
        }
        setSendButtonVisible(true);
        if (emojiClickListener != null) {
            emojiClickListener.onEmojiClick(view, emojiBean);
        }
    }

    public final void initAudioPanel() {
        if (audioPanel == null) {
            RecordPermissionHelper.request(new RecordPermissionHelper.Callback() {
                @Override
                public void onGranted(@NonNull List<String> granted) {

                }

                @Override
                public void onDenied(@NonNull List<String> permanentlyDenied, @NonNull List<String> denied) {
                    ToastUtils.show(getResources().getString(R.string.audio_toast_permission_denied));
                }
            });
            ViewStub viewStub = rootView.findViewById(R.id.bottom_audio_stub);
            View audioPanelView = viewStub.inflate();
            audioPanel = audioPanelView.findViewById(R.id.audio_panel_ll);
            audioRecorder = audioPanelView.findViewById(R.id.record_button);
            voiceLayout = audioPanelView.findViewById(R.id.layout_voice);
            voiceLengthText = audioPanelView.findViewById(R.id.tv_voice_length);
            audioRecorder.setDurationText(voiceLengthText);
            pressTipsText = audioPanelView.findViewById(R.id.tv_press_tips);
            voicePlayingIcon = audioPanelView.findViewById(R.id.image_audio_voice);
            tipsText = audioPanelView.findViewById(R.id.tv_tips);
            audioRecorder.setVoiceImage(voicePlayingIcon);
            voiceLengthText.setText(getResources().getString(R.string.audio_length, "0"));
        }
    }

    public final void initEmojiPanel(int softInputHeight) {
        if (emojiPanel == null) {
            ViewStub viewStub = rootView.findViewById(R.id.bottom_emoji_stub);
            View emojiPanelView = viewStub.inflate();
            emojiPanel = emojiPanelView.findViewById(R.id.emoji_panel_ll);

            emojiSearchIcon = emojiPanelView.findViewById(R.id.emoji_search_iv);
            emojiNavRecycler = emojiPanelView.findViewById(R.id.rv_emoji_nav);

            ViewGroup.LayoutParams layoutParams = emojiPanel.getLayoutParams();
            layoutParams.height = Math.max(softInputHeight, dpToPx(300));
            emojiPanel.setLayoutParams(layoutParams);

            emojiPager = emojiPanelView.findViewById(R.id.vp);
            setupEmojiPager(activity, emojiSearchIcon, emojiNavRecycler);
        }
    }

    public final void initAudioRecorder() {
        initAudioPanel();
        showAudioPanel();
        if (audioRecorder != null) {
            audioRecorder.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishListener() {
                @Override
                public void onDenied() {

                }

                @Override
                public void onSuccess(String path) {
                    if (chatListener != null) {
                        chatListener.onAudioSend(path);
                    }
                }

                @Override
                public void onError() {
                    ToastUtils.show(getResources().getString(R.string.audio_toast_error));

                }

                @Override
                public void onStop(boolean recordTooShort) {
                    if (recordTooShort) {
                        ToastUtils.show(getResources().getString(R.string.audio_toast_too_short));

                    } else {
                        ToastUtils.show(getResources().getString(R.string.audio_toast_cancel));
                    }
                }
            });
            audioRecorder.setChangeStateListener(new AudioRecorderButton.StateListener() {
                @Override
                public void onStateChanged(int state) {
                    voiceLayout.setVisibility(View.VISIBLE);
                    pressTipsText.setVisibility(View.GONE);
                    if (state == 2) {
                        voiceLayout.setBackgroundResource(R.drawable.shape_click);
                        audioRecorder.setBackgroundResource(R.drawable.ic_audio_press);
                        tipsText.setText(getResources().getString(R.string.audio_slide_cancel_send));
                        chatLayout.setVisibility(View.GONE);
                        quickEmojiRecycler.setVisibility(View.GONE);
                    } else if (state == 3) {
                        voiceLayout.setBackgroundResource(R.drawable.shape_click);
                        audioRecorder.setBackgroundResource(R.drawable.ic_audio_press);
                        tipsText.setText(getResources().getString(R.string.audio_slide_cancel_send));
                    } else if (state == 4) {
                        audioRecorder.setBackgroundResource(R.drawable.ic_audio_cancel);
                        voiceLayout.setBackgroundResource(R.drawable.audio_tips_bg_cancel);
                        tipsText.setText(getResources().getString(R.string.audio_up_cancel_send));
                    } else if (state == 5) {
                        voiceLayout.setBackgroundResource(R.drawable.shape_click);
                        audioRecorder.setBackgroundResource(R.drawable.ic_audio_normal);
                        tipsText.setText(getResources().getString(R.string.audio_slide_cancel_send));
                        voiceLayout.setVisibility(View.GONE);
                        pressTipsText.setVisibility(View.VISIBLE);
                        chatLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    public final void showAudioPanel() {
        audioPanel.setVisibility(View.VISIBLE);
        audioPanel.requestLayout();
        getRecyclerView().getLayoutManager().scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
    }

    public final void showEmojiPanel() {
        int softInputHeight = this.softInputHeight;
        if (softInputHeight <= 0) {
            softInputHeight = dpToPx(300);
        }
        hideKeyboard();

        ViewGroup.LayoutParams layoutParams = emojiPanel.getLayoutParams();
        softInputHeight = Math.max(softInputHeight, dpToPx(300));
        layoutParams.height = softInputHeight;
        emojiIcon.setImageResource(R.drawable.ic_chat_emoji_checked);
        emojiPanel.setVisibility(View.VISIBLE);
        emojiPanel.requestLayout();
        getRecyclerView().getLayoutManager().scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
    }

    public final void hideEmojiPanel(boolean showKeyBoard) {
        if (emojiPanel != null && emojiPanel.isShown()) {
            emojiPanel.setVisibility(GONE);
            emojiIcon.setImageResource(R.drawable.ic_chat_emoji);
            if (showKeyBoard) {
                showKeyboard();
            }
        }
    }


    public final void hideAudioPanel() {
        if (audioPanel != null && audioPanel.isShown()) {
            audioPanel.setVisibility(GONE);
        }
    }

    public final void hideKeyboard() {
        if (inputEditText == null) {
            return;
        }
        //隐藏光标
        inputEditText.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
    }


    public final void bindInputListeners() {
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP
                        && emojiPanel != null && emojiPanel.isShown()) {
                    resetContentWeight();
                    hideEmojiPanel(true);
                    hideAudioPanel();
                    scheduleRestoreWeight();
                }
                return false;
            }
        });
        inputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    hideAudioPanel();
                    setSendButtonVisible(true);
                }
            }
        });
        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });
        inputEditText.setOnMentionInputListener(new ChatInputEditText.MentionInputListener() {
            @Override
            public void onMentionInput(String text) {
                if (text.equals("@") || text.equals("＠")) {
                    if (chatListener != null) {
                        chatListener.onMentionTrigger();
                    }
                }
            }
        });
    }

    public final void resetContentWeight() {
        LinearLayout.LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
        layoutParams.height = contentView.getHeight();
        layoutParams.weight = 0f;
    }

    private void restoreInputWeight() {
        LinearLayout.LayoutParams layoutParams = (LayoutParams) contentView.getLayoutParams();
        layoutParams.weight = 1f;
        if (emojiPanel != null && emojiPanel.isShown()) {
            emojiPanel.requestLayout();
        }
    }


    public final void scheduleRestoreWeight() {

        inputEditText.postDelayed(() -> restoreInputWeight(), 250);
    }

    public void setChatListener(ChatBottomBarListener listener) {
        this.chatListener = listener;
    }

    public void addLeftMenuClick(OnClickListener listener) {
        leftMenuIcon.setOnClickListener(listener);
    }

    public void setKeyboardChangeEnabled(boolean enable) {
        this.keyboardChangeEnabled = enable;
    }

    public void setRecyclerTouchEnabled(boolean enable) {
        this.recyclerTouchEnabled = enable;
    }

    public void showQuote(String name, String content) {
        if (chatArea.getVisibility() == View.GONE) {
            clearQuote();
            return;
        }
        quoteShowing = true;
        quoteLayout.setVisibility(VISIBLE);
        quoteNameText.setText(getResources().getString(R.string.chat_quote_name_template, name));
        quoteContentText.setText(content);

        if (emojiPanel != null && emojiPanel.isShown()) {
            resetContentWeight();
            hideEmojiPanel(true);
            scheduleRestoreWeight();
        } else {
            showKeyboard();
        }

    }

    public void clearQuote() {
        quoteLayout.setVisibility(GONE);
        quoteNameText.setText("");
        quoteContentText.setText("");
        if (chatListener != null) {
            chatListener.onQuoteCleared();
        }
        quoteShowing = false;
    }

    public void clearInput() {
        inputEditText.setText("");
    }

    public void setPrivateChatText(String text) {
        if (privateChatText.getVisibility() == VISIBLE) {
            privateChatText.setText(text);
        }
    }

    public void showPrivateChat(String noticeText) {
        chatArea.setVisibility(GONE);
        privateChatText.setVisibility(VISIBLE);
        quickEmojiRecycler.setVisibility(GONE);
        clearQuote();
        clearInput();
        setPrivateChatText(noticeText);
    }

    public void hidePrivateChat() {
        setPrivateChatText("");
        privateChatText.setVisibility(GONE);
        chatArea.setVisibility(VISIBLE);
    }

    public TextView getQuoteContent() {
        if (rootView != null) {
            return quoteContentText;
        }
        return null;
    }

    public EditText getInput() {
        if (rootView != null) {
            if (inputEditText == null) {
                inputEditText = rootView.findViewById(R.id.bottom_input_edt);
            }
            return inputEditText;
        }
        return null;
    }

    public final int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private RecyclerView getRecyclerView() {
        return chatRecycler == null ? contentView.findViewById(R.id.chat_rv) : chatRecycler;
    }

    public View getAnchorView() {
        return anchorView;
    }

    public void setMaxLength(int max) {
        maxLength = max;
        inputEditText.setFilters(new InputFilter[]{
                new ByteLengthFilter(getContext(), 16f),
                new InputFilter.LengthFilter(max <= 0 ? 512 : max)
        });
    }

    public ChatBottomBar setChatRecycler(RecyclerView chatRecycler) {
        this.chatRecycler = chatRecycler;
        return this;
    }

    public void setMenuItemVisible(int menuId, boolean show) {
        switch (menuId) {
            case 1000:
                imageMenuIcon.setVisibility(show ? VISIBLE : GONE);
                break;
            case 1001:
                videoMenuIcon.setVisibility(show ? VISIBLE : GONE);
                break;
            case 1002:
                voiceMenuIcon.setVisibility(show ? VISIBLE : GONE);
                break;
            case 1003:
                fileMenuIcon.setVisibility(show ? VISIBLE : GONE);
                break;
            case 1004:
                collectMenuIcon.setVisibility(show ? VISIBLE : GONE);
                break;
            case 1005:
                geoMenuIcon.setVisibility(show ? VISIBLE : GONE);
                break;
            case 1006:
                translateMenuIcon.setVisibility(show ? VISIBLE : GONE);
                break;
        }
    }

    public void setTextWithMentions(String text, List<TextMsgContent.AtUser> atUsers) {
        String[] textList = text.split("\\u000b");
        if (textList.length > 1) {
            for (int i = 0; i < textList.length; i++) {
                String item = textList[i];
                int index = atUsers.indexOf(new TextMsgContent.AtUser(item));
                if (index >= 0) {
                    TextMsgContent.AtUser atUser = atUsers.get(index);
                    insertAtMention(item, atUser.getName(), true);
                } else {
                    if (i != 0 && item.length() > 1) {
                        item = item.substring(1);
                    }
                    inputEditText.append(item);
                }
            }
        } else {
            inputEditText.setText(text);
        }
    }

    public void refreshEmojiPage() {
        try {
            if (emojiPager != null) {
                int index = emojiPager.getCurrentItem();
                emojiFragmentAdapter.refreshPage(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void refreshEmojiPackages() {
        EmojiManager.getInstance().reload(new Utils.Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int oldPosition = emojiPager.getCurrentItem();
                            String oldPackageId = emojiPackages.get(oldPosition).id;
                            List<EmojiPackage> newNormalPackages = useDefaultEmojiPackages ? EmojiManager.loadEmojiPackages() : EmojiManager.loadDefaultEmojiPackages();
                            List<BigEmojiPackage> newBigPackages = EmojiManager.getInstance().getBigEmojiPackages();
                            emojiPackages.clear();
                            emojiPackages.addAll(newNormalPackages);
                            emojiPackages.addAll(newBigPackages);
                            boolean emojiPackageSet = false;
                            if (oldPosition < emojiPackages.size()) {
                                EmojiPackage emojiPackage = emojiPackages.get(oldPosition);
                                if (emojiPackage.id.equals(oldPackageId)) {
                                    emojiPackage.isSelect = true;
                                    emojiPackageSet = true;
                                }
                            }
                            emojiFragmentAdapter.notifyDataSetChanged();
                            emojiPackageAdapter.notifyDataSetChanged();
                            if (!emojiPackageSet && emojiPager != null) {
                                emojiPager.setCurrentItem(0);
                            }
                            emojiFragmentAdapter.refreshPages();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

    }

    public EmojiManager.OnEmojiModifyListener emojiModifyListener = new EmojiManager.OnEmojiModifyListener() {
        @Override
        public void onEmojiPackagesChanged() {
            refreshEmojiPackages();
        }

        @Override
        public void onEmojiPageChanged() {
            refreshEmojiPage();
        }
    };

    public static int compareAtStart(HashMap<String, Object> a, HashMap<String, Object> b) {
        if ((Integer) a.get("start") < (Integer) b.get("start")) {
            return -1;
        } else {
            return 1;
        }
    }

    public final void buildMentionText(ArrayList<String> listName, ArrayList<String> listUid) {
        mentionText = "";
        StringBuilder builder = new StringBuilder("");
        for (int i = 0; i < listUid.size(); i++) {
            if (TextUtils.isEmpty(listName.get(i))) {
                builder.append(listUid.get(i));
                builder.append(" ");
                builder.append("@");
            } else {
                builder.append(listName.get(i));
                builder.append(" ");
                builder.append("@");
            }
        }
        mentionText = builder.toString();
        if (!mentionText.isEmpty()) {
            //去除末尾的@
            mentionText = mentionText.substring(0, mentionText.length() - 1);
        }
    }

    public void insertMentionFromUser(String uid, String nickName) {
        if (chatArea.getVisibility() == View.GONE) {
            return;
        }
        if (inputEditText == null) {
            return;
        }
        insertMention(uid, nickName, true);
    }

    public void insertAtMention(String uid, String nickName, boolean deleteAt) {
        if (chatArea.getVisibility() == View.GONE) {
            return;
        }
        if (!deleteAt) {
            int selectionEnd = inputEditText.getSelectionEnd();
            if (selectionEnd > 0) {
                inputEditText.getText().delete(selectionEnd - 1, selectionEnd);
            }
        }
        insertMention(uid, nickName, false);
    }

    public final void insertMention(String uid, String nickName, boolean showKeyboard) {
        if (chatArea.getVisibility() == View.GONE) {
            return;
        }
        if (inputEditText == null) {
            return;
        }
        if (uid == null || uid.isEmpty()) {
            return;
        }

        ArrayList<String> nameArray = new ArrayList<String>() {
            {
                add(nickName);
            }
        };
        ArrayList<String> uidArray = new ArrayList<String>() {
            {
                add(uid);
            }
        };

        // 构建格式化的昵称
        buildMentionText(nameArray, uidArray);

        // 更新记录昵称和id的map
        HashMap<String, String> mentionsMap = new HashMap<>();
        String atName = "@" + mentionText;
        mentionsMap.put(atName, uid);
        inputEditText.setMentionMap(mentionsMap);

        // 输入框@指定用户
        int index = inputEditText.getSelectionEnd();
        if (index != -1) {
            String text = "@" + mentionText;
            SpannableStringBuilder textSpan = new SpannableStringBuilder(text);
            textSpan.setSpan(new ForegroundColorSpan(ColorUtils.getColor(R.color.colorPrimary)), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            inputEditText.getText().insert(index, textSpan);
            inputEditText.setSelection(index + text.length());
        }

        // 弹出键盘
        if (showKeyboard && !KeyboardUtils.isSoftInputVisible(activity)) {
            boolean isShowing = (emojiPanel != null && emojiPanel.isShown()) || (audioPanel != null && audioPanel.isShown());
            if (isShowing) {
                resetContentWeight();
            }
            hideAudioPanel();
            setSendButtonVisible(true);
            hideEmojiPanel(false);
            if (isShowing) {
                scheduleRestoreWeight();
            }
            recyclerTouchEnabled = false;
            inputEditText.requestFocus();
            inputMethodManager.showSoftInput(inputEditText, 0);
            inputEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerTouchEnabled = true;
                }
            }, 1000);
        }
    }

    public final void showKeyboard() {
        if (inputEditText == null) {
            return;
        }
        inputEditText.requestFocus();
        inputEditText.post(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(inputEditText, 0);
                getRecyclerView().getLayoutManager().scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
            }
        });
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        keyboardHelper = new SoftKeyboardHelper(activity, contentView);
        keyboardHelper.addListener(new SoftKeyboardHelper.Listener() {
            @Override
            public void onKeyboardChanged(boolean visible, int height) {
                if (!keyboardChangeEnabled) {
                    return;
                }
                if (visible) {
                    getRecyclerView().getLayoutManager().scrollToPosition(getRecyclerView().getAdapter().getItemCount() - 1);
                }

                //保存软键盘高度
                int softInputHeight = preferences.getInt("soft_input_height", 0);
                if (softInputHeight <= 0) {
                    preferences.edit().putInt("soft_input_height", height).apply();
                    ChatBottomBar.this.softInputHeight = height;
                }
            }

            @Override
            public int getKeyboardOffset() {
                return 0;
            }
        });


        getRecyclerView().setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!recyclerTouchEnabled) {
                    return false;
                }
                hideEmojiPanel(false);
                hideKeyboard();
                hideAudioPanel();
                if (getInput() != null) {
                    if (getInput().getText().length() == 0 && !quoteShowing) {
                        setSendButtonVisible(false);
                    } else {
                        setSendButtonVisible(true);
                    }
                }
                return false;
            }
        });
    }

    public ArrayList<HashMap<String, Object>> getAtInfo() {
        if (inputEditText != null) {
            ArrayList<HashMap<String, Object>> mentionsList = inputEditText.getMentionList();
            Collections.sort(mentionsList, (a, b) -> compareAtStart(a, b));
            return mentionsList;
        }
        return null;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EmojiManager.getInstance().removeOnEmojiModifyListener(emojiModifyListener);
        if (keyboardHelper != null) {
            keyboardHelper.release();
        }
    }

}
