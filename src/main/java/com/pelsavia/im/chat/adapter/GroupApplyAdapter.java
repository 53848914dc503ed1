/*
 * Binds join applications and keeps a bulk selection in its own list of RecordsBean items.
 * Toggling, selecting all, clearing, replacing and appending rows all end in selectionChanged.
 * That method compares the selection count with the row count and tells the listener only when the
 * all-selected state flips. Taps on the check box, row, buttons and avatar go to the library's
 * child-click callback; the caller decides what they do.
 */
package com.pelsavia.im.chat.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.api.GroupApplyListApi.Result.RecordsBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.ImageLoader;

/**
 * Join applications: applicant, group (when the list spans groups), reason, and agree/refuse while
 * waiting (its status once handled); rows can be selected for a bulk answer, except in the
 * handled list (listType 1).
 */
public class GroupApplyAdapter extends BaseQuickAdapter<RecordsBean, BaseViewHolder> {

    public interface OnSelectAllChangeListener {
        void onSelectAllChanged(boolean isSelectAll);
    }

    private final int listType;
    private final boolean hasGroupId;
    /**
     * Items are found with contains and remove, so matching follows RecordsBean's equals.
     */
    private final List<RecordsBean> selected = new ArrayList<>();
    private OnSelectAllChangeListener onSelectAllChangeListener;
    /**
     * The last state reported to the listener; it starts false, so an empty or partly selected
     * list reports nothing at first.
     */
    private boolean allSelected;

    public GroupApplyAdapter(int layoutResId, int listType, boolean hasGroupId) {
        super(layoutResId);
        this.listType = listType;
        this.hasGroupId = hasGroupId;
        addChildClickViewIds(R.id.checkBox, R.id.item_group_apply_root, R.id.agree_btn, R.id.refuse_btn, R.id.avatar);
    }

    @Override
    public void convert(BaseViewHolder holder, RecordsBean item) {
        ImageLoader.getInstance().load(item.avatar).placeholder(R.mipmap.default_avatar).into(holder.getView(R.id.avatar));
        holder.setText(R.id.apply_name, item.nickname);
        holder.setText(R.id.apply_group, item.groupName);
        // With a group id the list belongs to one group, so the group name is hidden.
        holder.getView(R.id.apply_group).setVisibility(hasGroupId ? View.GONE : View.VISIBLE);
        holder.setText(R.id.apply_desc, item.applyDesc);
        boolean waiting = item.beStatus == RecordsBean.WAITING;
        holder.getView(R.id.agree_btn).setVisibility(waiting ? View.VISIBLE : View.GONE);
        holder.getView(R.id.refuse_btn).setVisibility(waiting ? View.VISIBLE : View.GONE);
        holder.getView(R.id.apply_status).setVisibility(waiting ? View.GONE : View.VISIBLE);
        // The status text is set on every bind but only shows when not waiting; any handled status
        // other than AGREED shows the refused text.
        holder.setText(R.id.apply_status, holder.itemView.getContext().getString(item.beStatus == RecordsBean.AGREED ? R.string.group_apply_agreed : R.string.group_apply_refused));
        View check = holder.getView(R.id.checkBox);
        // In the handled list (listType 1) the box is hidden, but its state is still drawn.
        check.setVisibility(listType == 1 ? View.GONE : View.VISIBLE);
        check.setBackgroundResource(selected.contains(item) ? R.drawable.ic_checkbox_checked : R.drawable.ic_check_box_uncheck);
    }

    public void setOnSelectAllChangeListener(OnSelectAllChangeListener listener) {
        onSelectAllChangeListener = listener;
    }

    public void toggleItemSelected(int position) {
        RecordsBean item = getItem(position);
        // remove returns false when the item was not selected, so one call toggles: a selected
        // item is dropped, an unselected one is added.
        if (!selected.remove(item)) {
            selected.add(item);
        }
        notifyItemChanged(position);
        selectionChanged();
    }

    public void selectAll() {
        selected.clear();
        // Selects every loaded row, including ones already handled.
        selected.addAll(getData());
        notifyDataSetChanged();
        selectionChanged();
    }

    public void clearSelection() {
        selected.clear();
        notifyDataSetChanged();
        selectionChanged();
    }

    public List<RecordsBean> getSelectedItems() {
        return new ArrayList<>(selected);
    }

    @Override
    public void setList(Collection<? extends RecordsBean> list) {
        // Cleared before the new rows arrive, so items from the old list cannot count towards "all
        // selected".
        selected.clear();
        super.setList(list);
        selectionChanged();
    }

    @Override
    public void addData(Collection<? extends RecordsBean> newData) {
        // The selection is kept here. Appending rows after all were selected breaks the match: 3
        // of 3 selected plus 2 new rows gives 3 of 5, so the listener hears false.
        super.addData(newData);
        selectionChanged();
    }

    private void selectionChanged() {
        // An empty list never counts as all selected. Only the counts are compared, so a selection
        // holding rows no longer in the data could still match.
        boolean all = !getData().isEmpty() && selected.size() == getData().size();
        // Reports only transitions: selecting the third of three rows fires true once, and calling
        // selectAll again fires nothing.
        if (all != allSelected) {
            allSelected = all;
            if (onSelectAllChangeListener != null) {
                onSelectAllChangeListener.onSelectAllChanged(all);
            }
        }
    }
}
