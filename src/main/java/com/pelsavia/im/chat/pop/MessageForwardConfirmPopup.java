/*
 * Builds the summary line for forwarding messages and supplies the head-row adapter that
 * ForwardConfirmPopup uses. One constructor summarizes a single message through preview(). The
 * other formats a count into the merged or one-by-one string, chosen by merge. The summary is
 * computed once in the constructor and returned unchanged by describe().
 */
package com.pelsavia.im.chat.pop;

import android.content.Context;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.contact.bean.SecondNode;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.List;

import unnamed.ImageEffects;
import unnamed.ImageLoader;

/** Confirms forwarding one message, or count messages merged into one or one by one. */
public class MessageForwardConfirmPopup extends ForwardConfirmPopup {
    /**
     * Set in each constructor after super(), and read through describe() only when the base class
     * builds its content.
     */
    private final String description;

    public MessageForwardConfirmPopup(Context context, MsgBean msg, List<SecondNode> targets) {
        super(context, targets);
        description = preview(context, msg);
    }

    public MessageForwardConfirmPopup(Context context, int count, boolean merge, List<SecondNode> targets) {
        super(context, targets);
        // For example, count 3 with merge true formats 3 into the merged-forward string.
        description = context.getString(merge ? R.string.chat_forward_confirm_merged : R.string.chat_forward_confirm_one_by_one, count);
    }

    @Override
    protected String describe() {
        return description;
    }

    /** One line for a message: its text, or its kind (and a file's name). */
    static String preview(Context context, MsgBean msg) {
        // Media kinds and merged history map to fixed kind strings. Every other type falls to the
        // default branch, which tries to read the content as JSON.
        switch (msg.getMessageType()) {
            case MsgBean.TYPE_IMAGE:
                return context.getString(R.string.chat_message_kind_picture);
            case MsgBean.TYPE_VIDEO:
                return context.getString(R.string.chat_message_kind_video);
            case MsgBean.TYPE_VOICE:
                return context.getString(R.string.chat_message_kind_voice);
            case MsgBean.TYPE_FILE:
                // The file string is formatted with the first element of the pair that getFileInfo
                // returns.
                return context.getString(R.string.chat_message_kind_file, ImageEffects.getFileInfo(msg).first);
            case MsgBean.TYPE_MERGE_FORWARD:
                return context.getString(R.string.chat_message_kind_history);
            default:
                // Content {"text":"hi"} gives "hi", and a JSON object without "text" gives the raw
                // content. Plain text such as hello parses to a primitive, so getAsJsonObject
                // throws and the catch below returns "hello".
                try {
                    JsonObject content = JsonParser.parseString(msg.getContent()).getAsJsonObject();
                    return content.has("text") ? content.get("text").getAsString() : msg.getContent();
                } catch (RuntimeException e) {
                    // String.valueOf turns null content into the text "null" rather than throwing.
                    return String.valueOf(msg.getContent());
                }
        }
    }

    /** The chosen chats' heads: avatar and name. */
    public static class ForwardRvAdapter extends BaseQuickAdapter<SecondNode, BaseViewHolder> {
        public ForwardRvAdapter(int layoutResId, List<SecondNode> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, SecondNode node) {
            holder.setText(R.id.tv_name, node.getNickNameOrRemark());
            // The default avatar appears while the image loads and when loading fails.
            ImageLoader.getInstance().load(node.getAvatar()).placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar)
                    .into((ImageView) holder.getView(R.id.iv_avatar));
        }
    }
}
