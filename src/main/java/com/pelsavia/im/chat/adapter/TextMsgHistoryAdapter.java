/*
 * Builds each history row from the message's parsed text, sender and time, choosing the avatar by
 * chat kind and by who sent the message. The search key, avatar and disabled flag are set after
 * construction and read at bind time. After changing them, rows must be rebound before the change
 * shows. marked highlights the key over the parsed plain text, ignoring case.
 */
package com.pelsavia.im.chat.adapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.List;
import java.util.Locale;

import unnamed.ImageLoader;
import unnamed.MsgTextParser;

/**
 * Text messages found in a chat's history: sender, time and text, the search key marked in the
 * text. In a one-to-one chat the peer's rows show the chat's avatar (the disabled mark for a
 * disabled contact).
 */
public class TextMsgHistoryAdapter extends BaseQuickAdapter<MsgBean, BaseViewHolder> {
    private final boolean groupHistory;
    private boolean contactDisabled;
    private String avatar;
    private String searchKey;

    public TextMsgHistoryAdapter(int layoutResId, List<MsgBean> data, boolean groupHistory) {
        super(layoutResId, data);
        this.groupHistory = groupHistory;
    }

    public void setContactDisabled(boolean contactDisabled) {
        this.contactDisabled = contactDisabled;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    @Override
    protected void convert(BaseViewHolder holder, MsgBean msg) {
        holder.setText(R.id.tv_name, msg.getFromNickName() == null ? "" : msg.getFromNickName());
        holder.setText(R.id.tv_time, DateFormat.format("yyyy-MM-dd HH:mm", msg.getLocalSendTime()));
        // The parsed message is flattened to a String before marking, so any spans on the parsed
        // text are dropped and only the key colour remains.
        holder.setText(R.id.tv_content, marked(new MsgTextParser(0).parse(msg).toString(), holder.itemView.getContext().getColor(R.color.popup_accent)));
        ImageView avatarView = holder.getView(R.id.iv_avatar);
        // Only the peer's rows in a one-to-one chat can show the disabled mark; group rows and own
        // rows always load an image.
        if (!groupHistory && !msg.isMeSend() && contactDisabled) {
            avatarView.setImageResource(R.drawable.ic_contact_disabled);
        } else {
            // Group rows and own rows use the message's sender avatar; the peer's rows in a
            // one-to-one chat use the chat avatar from setAvatar.
            String url = groupHistory || msg.isMeSend() ? msg.getFromAvatar() : avatar;
            ImageLoader.getInstance().load(url).circleCrop(true).placeholder(R.mipmap.default_avatar).into(avatarView);
        }
    }

    /** The text with each occurrence of the search key (any case) in the accent colour. */
    private CharSequence marked(String text, int accent) {
        // A null or empty key returns the text unmarked. This also keeps indexOf with an empty
        // key, which always matches, from looping forever below.
        if (TextUtils.isEmpty(searchKey)) {
            return text;
        }
        SpannableString marked = new SpannableString(text);
        // Both strings are lowered with Locale.ROOT, so matching ignores case without depending on
        // the device locale.
        String lower = text.toLowerCase(Locale.ROOT);
        String key = searchKey.toLowerCase(Locale.ROOT);
        // Each search starts after the end of the previous match, so matches never overlap: key
        // "aa" in "aaaa" marks 0 to 2 and 2 to 4.
        for (int i = lower.indexOf(key); i >= 0; i = lower.indexOf(key, i + key.length())) {
            marked.setSpan(new ForegroundColorSpan(accent), i, i + key.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return marked;
    }
}
