/*
 * Parses each notice message's JSON content into a SystemNoticeMessage for display and keeps a
 * selection list next to the data. enterSelectMode shows the check marks, toggleSelect flips one
 * message in or out and redraws its row, and exitSelectMode hides the marks and empties the list.
 * Only toggleSelect and exitSelectMode report the new count to the listener. Selection is matched
 * by MsgBean equality through List contains and remove.
 */
package com.pelsavia.im.chat.adapter;

import android.text.format.DateFormat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.netty.model.MsgBean;
import com.pelsavia.imsdk.netty.model.SystemNoticeMessage;

import java.util.ArrayList;
import java.util.List;

import unnamed.JsonUtil;

/** System notice rows (title, text, time); in select mode a tap marks rows for deletion. */
public class SystemNoticeAdapter extends BaseQuickAdapter<MsgBean, BaseViewHolder> {
    /** Told the number of rows selected whenever it changes. */
    public interface OnSelectChangeListener {
        void onSelectChanged(int selectedCount);
    }

    /**
     * Picks are kept in insertion order; getSelectedMessages hands out a copy, so changes to the
     * returned list do not reach this one.
     */
    private final List<MsgBean> selected = new ArrayList<>();
    private boolean selectMode;
    private OnSelectChangeListener selectChangeListener;

    public SystemNoticeAdapter(int layoutResId, List<MsgBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MsgBean msg) {
        // When parsing yields null, the next two lines show an empty title and text.
        SystemNoticeMessage notice = JsonUtil.getGson().fromJson(msg.getContent(), SystemNoticeMessage.class);
        holder.setText(R.id.tv_title, notice == null ? "" : notice.getTitle());
        holder.setText(R.id.tv_content, notice == null ? "" : notice.getNotice());
        holder.setText(R.id.tv_time, DateFormat.format("yyyy-MM-dd HH:mm", msg.getLocalSendTime()));
        holder.setGone(R.id.iv_select, !selectMode);
        // The check image is redrawn from selected on every bind, so recycled rows never keep an
        // old mark.
        holder.setBackgroundResource(R.id.iv_select, selected.contains(msg) ? R.drawable.sel_check_on : R.drawable.sel_check_off);
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void enterSelectMode() {
        selectMode = true;
        // A full redraw is needed because every row's check mark changes visibility; no count is
        // reported here.
        notifyDataSetChanged();
    }

    /** Leaves select mode and drops the selection. */
    public void exitSelectMode() {
        selectMode = false;
        selected.clear();
        notifyDataSetChanged();
        // Reports the count, now 0, after clearing.
        selectChanged();
    }

    public void toggleSelect(MsgBean msg) {
        // remove returns false when msg was not selected, so one call either unselects or, failing
        // that, selects; two taps on a row leave it unselected.
        if (!selected.remove(msg)) {
            selected.add(msg);
        }
        // Only the tapped row is redrawn.
        notifyItemChanged(getItemPosition(msg));
        selectChanged();
    }

    /** A copy of the rows selected, in the order they were picked. */
    public List<MsgBean> getSelectedMessages() {
        return new ArrayList<>(selected);
    }

    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        selectChangeListener = listener;
    }

    private void selectChanged() {
        if (selectChangeListener != null) {
            selectChangeListener.onSelectChanged(selected.size());
        }
    }
}
