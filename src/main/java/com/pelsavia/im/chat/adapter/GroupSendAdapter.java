/*
 * Binds broadcast records. Each bind parses the record's JSON body and picks the views by message
 * type. Type 0 shows text, 1 a picture, 2 a video cover with a play mark, and 5 a file name, size
 * and icon. Two flags shape every row: uploadEnabled, which setUploadEnabled can change and then
 * redraws all rows, and cellularCanPlay, fixed at construction.
 */
package com.pelsavia.im.chat.adapter;

import android.text.format.DateFormat;
import android.widget.ImageView;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.JsonObject;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.api.GroupSendMessagesApi;

import unnamed.FileTypes;
import unnamed.ImageLoader;
import unnamed.JsonUtil;

/**
 * The user's broadcasts: label, recipients (and those not reached), and the message as text,
 * picture, video cover or file. "Send again" shows while the user may broadcast; a video cover
 * loads over mobile data only when the user allows it.
 */
public class GroupSendAdapter extends BaseQuickAdapter<GroupSendMessagesApi.Result.RecordsBean, BaseViewHolder> {
    /**
     * Fixed for the adapter's life; changing the user's choice needs a new adapter.
     */
    private final boolean cellularCanPlay;
    private boolean uploadEnabled;

    public GroupSendAdapter(int layoutResId, String userUid, boolean cellularCanPlay, boolean uploadEnabled) {
        super(layoutResId);
        this.cellularCanPlay = cellularCanPlay;
        this.uploadEnabled = uploadEnabled;
        addChildClickViewIds(R.id.recipients_all_tv, R.id.error_list_tv, R.id.content_iv, R.id.player_iv,
                R.id.file_view, R.id.bt_remove, R.id.bt_resend);
    }

    /**
     * Every row is redrawn, because every row's resend button depends on this flag.
     */
    public void setUploadEnabled(boolean uploadEnabled) {
        this.uploadEnabled = uploadEnabled;
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, GroupSendMessagesApi.Result.RecordsBean item) {
        android.content.Context context = holder.itemView.getContext();
        holder.setText(R.id.tv_label, item.getLabel());
        holder.setText(R.id.tv_time, DateFormat.format("yyyy/MM/dd HH:mm", item.createTime));
        holder.setText(R.id.recipients_all_tv, context.getString(R.string.chat_group_send_recipients, item.memberCount));
        holder.setText(R.id.error_list_tv, context.getString(R.string.chat_group_send_errors, item.errorCount));
        // The failed-recipients link shows only when at least one recipient was not reached.
        holder.setGone(R.id.error_list_tv, item.errorCount == 0);
        holder.setGone(R.id.bt_resend, !uploadEnabled);
        JsonObject body = JsonUtil.getGson().fromJson(item.getBody(), JsonObject.class);
        int mtype = item.getMtype();
        // Exactly one content area shows per type. For any type other than 0, 1, 2 and 5, all of
        // them are hidden.
        holder.setGone(R.id.tv_content, mtype != 0);
        holder.setGone(R.id.media_view, mtype != 1 && mtype != 2);
        holder.setGone(R.id.player_iv, mtype != 2);
        holder.setGone(R.id.file_view, mtype != 5);
        if (mtype == 0) {
            // A body without content shows an empty text rather than failing.
            holder.setText(R.id.tv_content, body.has("content") ? body.get("content").getAsString() : "");
        } else if (mtype == 1 || mtype == 2) {
            // Pictures take their image from iImg, videos their cover from cImg.
            String cover = text(body, mtype == 1 ? "iImg" : "cImg");
            ImageView image = holder.getView(R.id.content_iv);
            // Pictures always load. A video cover loads when cellularCanPlay is set or the device
            // is not on mobile data, so on mobile data without permission it is skipped.
            if (mtype == 1 || cellularCanPlay || !NetworkUtils.isMobileData()) {
                // An empty cover falls back to the body's name value.
                ImageLoader.getInstance().load(cover.isEmpty() ? text(body, "name") : cover, true).into(image);
            } else {
                // Cleared so that a recycled holder does not keep showing the previous row's
                // picture.
                image.setImageDrawable(null);
            }
        } else if (mtype == 5) {
            String name = text(body, "name");
            holder.setText(R.id.tv_file_name, name);
            // A missing size counts as 0 bytes; the size is shown with two decimals in the
            // best-fitting unit.
            holder.setText(R.id.tv_file_size, ConvertUtils.byte2FitMemorySize(body.has("size") ? body.get("size").getAsLong() : 0, 2));
            holder.<ImageView>getView(R.id.iv_file_icon).setImageResource(FileTypes.getIconResource(name));
        }
    }

    /**
     * Returns an empty string both for a missing key and for a JSON null, so callers never see
     * null.
     */
    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }
}
