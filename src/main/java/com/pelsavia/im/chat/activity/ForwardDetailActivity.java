/*
 * Shows the messages inside a merged-forward message, one nesting layer per activity instance. The
 * static launchers pass chat id, fingerprints, group flag and layer through extras; initView reads
 * them, builds the adapter, and loads the MergeForwardMessage from AppSession on a background
 * thread before setting the title and list. Taps reported by the adapter route by message type:
 * voice toggles the shared VoicePlayer, files open FileDetailActivity, images and videos open a
 * preview, and nested forwards start another instance one layer deeper until layer exceeds the
 * configured maximum.
 */
package com.pelsavia.im.chat.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ThreadUtils;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.audio.VoicePlayer;
import com.pelsavia.base.view.custom.RecycleViewDivider;
import com.pelsavia.base.view.web.ChatLinkActivity;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.adapter.ForwardDetailAdapter;
import com.pelsavia.im.chat.databinding.ActivityForwardDetailBinding;
import com.pelsavia.im.chat.viewholder.BaseMessageHolder;
import com.pelsavia.imsdk.netty.model.MergeForwardMessage;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.Collections;

import me.jessyan.autosize.utils.AutoSizeUtils;

import unnamed.AppSession;
import unnamed.ImageEffects;
import unnamed.MediaPreviewHelper;
import unnamed.MediaPreviewItem;
import unnamed.MessageViewType;
import unnamed.ToastUtils;
import unnamed.VoicePlayListener;

public class ForwardDetailActivity extends BaseActivity<ActivityForwardDetailBinding> {

    /**
     * With a maximum of 3, layers 1 to 3 can open nested forwards; layer 3 starts layer 4, which
     * still shows its messages but ignores further nested taps because 4 > 3.
     */
    public final int maxLayers = AppSession.getInstance().getConfig().getMaxForwardLayers();
    public String chatId;
    public ForwardDetailAdapter adapter;
    public MergeForwardMessage mergeMessage;
    /**
     * Identifies the outer forwarded message and stays the same across every nested layer.
     */
    public String messageFingerprint;
    /**
     * Identifies the merged message shown on this layer; it falls back to messageFingerprint when
     * no value is passed.
     */
    public String currentMessageFingerprint;
    public boolean isGroup;
    public int layer;

    /**
     * Also sets curMsgFp and is used for nested layers.
     */
    public static void launch(Context context, String chatId, String messageFingerprint, String currentMessageFingerprint, boolean isGroup, int layer) {
        Intent intent = new Intent(context, ForwardDetailActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", messageFingerprint);
        intent.putExtra("curMsgFp", currentMessageFingerprint);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("layers", layer);
        context.startActivity(intent);
    }

    /**
     * Opens layer 1 with no curMsgFp, so initView falls back to msgFp.
     */
    public static void startFirstLayer(Context context, String chatId, String messageFingerprint, boolean isGroup) {
        startActivityWithLayer(context, chatId, messageFingerprint, isGroup, 1);
    }

    /**
     * Leaves out curMsgFp, so the screen shows the message identified by msgFp itself.
     */
    public static void startActivityWithLayer(Context context, String chatId, String messageFingerprint, boolean isGroup, int layer) {
        Intent intent = new Intent(context, ForwardDetailActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", messageFingerprint);
        intent.putExtra("isGroup", isGroup);
        intent.putExtra("layers", layer);
        context.startActivity(intent);
    }

    /**
     * Empty body, so tapping a card message has no effect.
     */
    public final void onMessageSelected(MsgBean message) {

    }

    /**
     * The row position is found by looking the message up in the loaded list, so it only refreshes
     * rows from mergeMessage.
     */
    public final void refreshMessageItem(MsgBean message) {
        if (adapter != null && mergeMessage != null) {
            adapter.notifyItemChanged(mergeMessage.getMsgBeans().indexOf(message));
        }
    }

    /**
     * Playback started from this screen is paused when the screen leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (VoicePlayer.getInstance().isPlaying()) {
            VoicePlayer.getInstance().pause();
        }
    }

    /**
     * With no animator, the frequent notifyItemChanged calls from voice progress redraw rows
     * without a change animation.
     */
    public final void disableItemAnimator() {
        if (mBinding.rv.getItemAnimator() == null) return;

        mBinding.rv.setItemAnimator(null);
    }

    public final void styleTitle() {
        if (mTvCenterTitle != null) {
            // Sets 16dp as pixels, using the base class's centre title view when it exists.
            mTvCenterTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AutoSizeUtils.dp2px(getApplicationContext(), 16));
            mTvCenterTitle.setTypeface(Typeface.DEFAULT);
        }
    }

    public final void initAdapter() {
        // The second argument is true once this layer is past maxLayers.
        adapter = new ForwardDetailAdapter(isGroup, layer > maxLayers);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mBinding.rv.setLayoutManager(layoutManager);
        mBinding.rv.setAdapter(adapter);
        mBinding.rv.addItemDecoration(new RecycleViewDivider(getApplicationContext(), LinearLayoutManager.VERTICAL, R.drawable.divider_chat, true));
        mBinding.rv.setHasFixedSize(true);
    }

    @Override
    public void initView() {
        chatId = getIntent().getStringExtra("chatId");
        messageFingerprint = getIntent().getStringExtra("msgFp");
        currentMessageFingerprint = getIntent().getStringExtra("curMsgFp");
        isGroup = getIntent().getBooleanExtra("isGroup", false);
        layer = getIntent().getIntExtra("layers", 1);
        if (TextUtils.isEmpty(currentMessageFingerprint)) {
            currentMessageFingerprint = messageFingerprint;
        }

        // Without a chat id or outer fingerprint nothing can be loaded, so the screen closes
        // before any view setup.
        if (TextUtils.isEmpty(chatId) || TextUtils.isEmpty(messageFingerprint)) {
            ToastUtils.show(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }

        disableItemAnimator();
        styleTitle();
        initAdapter();
        loadMergeMessage();
    }

    public final void loadMergeMessage() {
        showLoadingDialog("");
        // Success, cancel and failure all end in showMergeMessage. On cancel or failure
        // mergeMessage is still null, so that method shows the error toast and closes.
        ThreadUtils.executeByCached(new ThreadUtils.SimpleTask<MergeForwardMessage>() {
            @Override
            public MergeForwardMessage doInBackground() {
                return AppSession.getInstance().getMergeForwardMessage(chatId, messageFingerprint, currentMessageFingerprint, layer);
            }

            @Override
            public void onSuccess(MergeForwardMessage mergeForwardMessage) {
                ForwardDetailActivity.this.mergeMessage = mergeForwardMessage;
                showMergeMessage();
            }

            @Override
            public void onCancel() {
                showMergeMessage();
            }

            @Override
            public void onFail(Throwable t) {
                showMergeMessage();
            }
        });
    }

    public final void showMergeMessage() {
        hideDialog();

        if (mergeMessage == null || mergeMessage.getMsgBeans() == null) {
            ToastUtils.show(R.string.chat_file_detail_error_no_such_msg);
            finish();
            return;
        }

        // The title comes from the loaded message, not from the intent.
        setTitle(mergeMessage.getTitle());
        adapter.setMessages(mergeMessage.getMsgBeans());
    }

    /**
     * Null or empty gives "", and values not starting with "http" get the file base URL prefixed;
     * "/a/b.jpg" becomes base URL plus "/a/b.jpg". An "https" value also matches the prefix and is
     * returned unchanged.
     */
    public final String resolveUrl(String value) {
        if (TextUtils.isEmpty(value)) return "";

        if (!value.startsWith("http")) {
            return AppSession.getInstance().getConfig().getFileBaseUrl() + value;
        }
        return value;
    }

    public final void openFileDetail(MsgBean message) {
        Intent intent = new Intent(this, FileDetailActivity.class);
        intent.putExtra("chatId", chatId);
        intent.putExtra("msgFp", message.getFp());
        intent.putExtra("isGroup", isGroup);
        startActivity(intent);
    }

    public final void openNestedForward(MsgBean message) {
        // Keeps the outer fingerprint, makes the tapped message the current one, and goes one
        // layer deeper.
        ForwardDetailActivity.launch(this, chatId, messageFingerprint, message.getFp(), isGroup, layer + 1);
    }

    /**
     * A playing message is stopped; otherwise the second part of ImageEffects.getVoicePath is
     * played. The listener resets progress on start, updates it on progress, and clears the
     * playing flag on completion, refreshing the row each time.
     */
    public final void toggleVoicePlay(MsgBean message, boolean showSound) {
        boolean isPlay = message.isPlay();
        if (isPlay) {
            VoicePlayer.getInstance().stop();
            message.setPlay(false);
        } else {
            Pair<Integer, String> path = ImageEffects.getVoicePath(message);
            message.setPlay(true);
            VoicePlayer.getInstance().play(new VoicePlayListener() {
                @Override
                public void onStart(String fp) {
                    message.setProgress(0);
                    message.setPlay(true);
                    refreshMessageItem(message);
                }

                @Override
                public void onComplete(String fp) {
                    message.setPlay(false);
                    refreshMessageItem(message);
                }

                @Override
                public void onProgress(String fp, int progress) {
                    message.setProgress(progress);
                    refreshMessageItem(message);
                }
            }, message.getFp(), path.second, this, showSound);
        }
        // Redraws the row at once so the play state shows before the first player callback.
        refreshMessageItem(message);
    }

    public final void openFileMessage(MsgBean message) {
        boolean isVideo = message.getMessageType() == MessageViewType.TYPE_VIDEO;
        // Opens a one-item preview at index 0 with both thumbnail and file paths turned into full
        // URLs.
        MediaPreviewHelper.open(this, Collections.singletonList(new MediaPreviewItem(resolveUrl(message.getThumbPath()), resolveUrl(message.getFilePath()), isVideo)), 0);
    }

    @Override
    public void onDestroy() {
        // Errors are swallowed, for example when initView finished early and no adapter was ever
        // created.
        try {
            mBinding.rv.setAdapter(null);
            adapter.release();
        } catch (Exception ignored) {
        }
        super.onDestroy();
        // Releases the shared player after the base teardown.
        VoicePlayer.getInstance().onDestroy();
    }

    @Override
    public void onEvent() {
        // Returns without binding anything when initView closed the screen before creating the
        // adapter.
        if (adapter == null) return;

        adapter.setActionListener(new BaseMessageHolder.MessageActionListener() {
            @Override
            public void onAction(int position, int msgType, int actionType, boolean flag, String url) {
                // The position indexes mergeMessage's list, the same list given to the adapter in
                // showMergeMessage.
                MsgBean targetMessage = mergeMessage.getMsgBeans().get(position);
                if (targetMessage == null) return;

                // actionType 0 routes the tap by message type, and 6 opens the supplied url in
                // ChatLinkActivity; other values do nothing.
                switch (actionType) {
                    case 0:
                        switch (msgType) {
                            case MessageViewType.TYPE_CARD:
                                onMessageSelected(targetMessage);
                                break;
                            case MessageViewType.TYPE_VOICE:
                                toggleVoicePlay(targetMessage, true);
                                break;
                            case MessageViewType.TYPE_MERGE_FORWARD:
                                // Past the maximum layer, nested forward taps are ignored.
                                if (layer > maxLayers) {
                                    return;
                                }
                                openNestedForward(targetMessage);
                                break;
                            case MessageViewType.TYPE_FILE:
                                // File, image and video taps are ignored while the message has no
                                // file path.
                                if (targetMessage.getFilePath() != null) {
                                    openFileDetail(targetMessage);
                                }
                                break;
                            case MessageViewType.TYPE_IMAGE:
                            case MessageViewType.TYPE_VIDEO:
                                if (targetMessage.getFilePath() != null) {
                                    openFileMessage(targetMessage);
                                }
                                break;
                        }
                        break;
                    case 6:
                        ChatLinkActivity.start(ForwardDetailActivity.this, 1, url, targetMessage.getFp());
                        break;
                }
            }
        });
    }
}
