/*
 * Binds a group's notices. The flags given at construction decide the pinned badge's mirrored
 * background and whether edit and delete show, the same for every row. Taps on the edit, delete
 * and content area go to the library's child-click callback.
 */
package com.pelsavia.im.chat.adapter;

import android.text.format.DateFormat;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.db.greendao.GroupEntity;

import unnamed.ImageLoader;
import unnamed.NoticeContentFormatter;

/** A group's notices: author, time, text and the pinned badge; edit and delete only for those who manage the group. */
public class GroupNoticeListAdapter extends BaseQuickAdapter<GroupEntity.GroupNoticeDTO, BaseViewHolder> {
    private final boolean isRtl;
    private final boolean canManage;

    public GroupNoticeListAdapter(boolean isRtl, boolean canManage) {
        super(R.layout.item_group_notice_list);
        this.isRtl = isRtl;
        this.canManage = canManage;
        // area is the notice body; its clicks arrive alongside edit and delete through the same
        // callback.
        addChildClickViewIds(R.id.bt_modify, R.id.bt_delete, R.id.area);
    }

    @Override
    protected void convert(BaseViewHolder holder, GroupEntity.GroupNoticeDTO notice) {
        holder.setText(R.id.tv_name, notice.getNoticeCreateNickName());
        // The creation time is shown as year/month/day with a 24-hour clock.
        holder.setText(R.id.tv_time, DateFormat.format("yyyy/MM/dd HH:mm", notice.getCreateTime()));
        holder.setText(R.id.tv_content, NoticeContentFormatter.format(notice));
        // The badge shows only when topStatus is exactly 1; every other value hides it.
        holder.setGone(R.id.tv_top, notice.getTopStatus() != 1);
        // The right-to-left background mirrors the badge for RTL layouts.
        holder.setBackgroundResource(R.id.tv_top, isRtl ? R.drawable.bg_item_ac_group_notice_list_rv_top_rtl
                : R.drawable.bg_item_ac_group_notice_list_rv_top);
        // Both buttons are hidden for users who cannot manage; their click ids stay registered,
        // but hidden views take no taps.
        holder.setGone(R.id.bt_modify, !canManage);
        holder.setGone(R.id.bt_delete, !canManage);
        ImageLoader.getInstance().load(notice.getUserHeader()).placeholder(R.mipmap.default_avatar)
                .circleCrop(true).into((ImageView) holder.getView(R.id.iv_avatar));
    }
}
