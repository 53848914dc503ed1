/*
 * Shows each media message as a thumbnail row and groups rows by month. It compares each row's
 * yyyy-MM send month with the month of the row before it. Headers are therefore right only when
 * the data keeps messages of the same month next to each other.
 */
package com.pelsavia.im.chat.adapter;

import android.text.format.DateFormat;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.List;

import unnamed.ImageLoader;
import unnamed.UrlUtils;

/** A chat's pictures and videos by month: each row its thumbnail and sender, the month shown above the first of each month. */
public class MediaMsgHistoryAdapter extends BaseQuickAdapter<MsgBean, BaseViewHolder> {
    public MediaMsgHistoryAdapter(int layoutResId, List<MsgBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MsgBean msg) {
        // getItemPosition finds msg in the data so that the row above can be compared.
        int position = getItemPosition(msg);
        String month = month(msg);
        holder.setText(R.id.tv_month, month);
        // The header is hidden when the previous row has the same month. For months A, A, B,
        // headers show at rows 0 and 2 only, and row 0 always shows one.
        holder.setGone(R.id.tv_month, position > 0 && month.equals(month(getItem(position - 1))));
        holder.setText(R.id.tv_sender, msg.getFromNickName() == null ? "" : msg.getFromNickName());
        holder.setGone(R.id.iv_video_mark, msg.getMessageType() != MsgBean.TYPE_VIDEO);
        // Falls back to the file path when the thumbnail path is null or empty; whichever is
        // chosen is made a full URL.
        String thumb = msg.getThumbPath() == null || msg.getThumbPath().isEmpty() ? msg.getFilePath() : msg.getThumbPath();
        ImageLoader.getInstance().load(UrlUtils.getFullUrl(thumb)).error(R.drawable.error_image_icon)
                .into((ImageView) holder.getView(R.id.iv_thumb));
    }

    private static String month(MsgBean msg) {
        return DateFormat.format("yyyy-MM", msg.getLocalSendTime()).toString();
    }
}
