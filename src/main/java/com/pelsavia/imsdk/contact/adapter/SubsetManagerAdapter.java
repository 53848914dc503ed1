/*
 * Binds each SubsetEntity to an item_subset_manage row and hands the user's actions to
 * OnSubsetActionListener. isModify and selectedSubsetId are fixed at construction and pick which
 * views a row shows. Editing and delete taps are reported as they happen. DragHandle reorders
 * getData() itself and only then tells the listener where the row went. setLocked switches
 * renaming and dragging for every row at once and rebinds them.
 */
package com.pelsavia.imsdk.contact.adapter;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.DraggableModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.imsdk.contact.R;
import com.pelsavia.imsdk.contact.model.SubsetEntity;

/**
 * The subsets as rows. Modify mode: the name is edited in place (told when the field gets focus and
 * when editing ends), a row other than the default has a delete button, and a row is dragged by its
 * handle to another place. Move mode: the row of the selected subset is ticked.
 */
public class SubsetManagerAdapter extends BaseQuickAdapter<SubsetEntity, BaseViewHolder> implements DraggableModule {
    /**
     * Positions passed to these methods are read when the event fires, not when the row was bound,
     * so they match the list as it is at that moment.
     */
    public interface OnSubsetActionListener {
        void onEditFocused(int position, SubsetEntity subset, EditText editText);

        void onNameChanged(int position, SubsetEntity subset, EditText editText, String name);

        /**
         * from and to are the row's places before and after the move; to is the entity that stood
         * at place to before it. isTop and isBottom say whether to is the first or the last place.
         */
        void onItemMoved(int fromPosition, SubsetEntity from, int toPosition, SubsetEntity to, boolean isTop, boolean isBottom);

        void onDeleteClick(int position, SubsetEntity subset);
    }

    private final boolean isModify;
    private final String selectedSubsetId;
    private final OnSubsetActionListener listener;
    /** While locked the rows can be neither renamed nor dragged. */
    private boolean locked = true;

    public SubsetManagerAdapter(boolean isModify, String selectedSubsetId, OnSubsetActionListener listener) {
        super(R.layout.item_subset_manage);
        this.isModify = isModify;
        this.selectedSubsetId = selectedSubsetId;
        this.listener = listener;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
        // Rebinds every row so convert runs again and applies setEnabled(!locked); drags read
        // locked on each touch down, so they need no rebind.
        notifyDataSetChanged();
    }

    /**
     * The default subset with an empty ugName shows the localized default label; every other row
     * shows ugName as it is.
     */
    private static String shownName(View view, SubsetEntity subset) {
        return subset.isDefaultSubset() && TextUtils.isEmpty(subset.getUgName())
                ? view.getContext().getString(R.string.contact_subset_default_name) : subset.getUgName();
    }

    @Override
    protected void convert(BaseViewHolder holder, SubsetEntity subset) {
        String name = shownName(holder.itemView, subset);
        holder.setText(R.id.tv_name, name)
                .setGone(R.id.tv_name, isModify)
                .setGone(R.id.et_name, !isModify)
                .setGone(R.id.tv_drag, !isModify)
                .setGone(R.id.tv_delete, !isModify || subset.isDefaultSubset())
                .setGone(R.id.iv_check, isModify || !subset.getUgUuid().equals(selectedSubsetId));
        if (!isModify) {
            return;
        }
        EditText editText = holder.getView(R.id.et_name);
        // Rows are recycled, so the previous item's listener is detached first; a focus change
        // caused by setText or setEnabled is then not reported through it.
        editText.setOnFocusChangeListener(null);
        editText.setText(name);
        editText.setEnabled(!locked);
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            // A row that is no longer bound gives a negative position and the event is dropped.
            int position = holder.getBindingAdapterPosition();
            if (position < 0) {
                return;
            }
            if (hasFocus) {
                listener.onEditFocused(position, getItem(position), editText);
            } else {
                // Losing focus always reports the trimmed text as the new name, even when it is
                // unchanged; the listener has to compare it with the old one.
                listener.onNameChanged(position, getItem(position), editText, editText.getText().toString().trim());
            }
        });
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Clearing focus fires the focus listener with hasFocus false, so pressing Done
                // and tapping away both end in onNameChanged; returning false leaves the action to
                // the IME as well.
                editText.clearFocus();
            }
            return false;
        });
        holder.getView(R.id.tv_delete).setOnClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            if (position >= 0) {
                listener.onDeleteClick(position, getItem(position));
            }
        });
        // Each bind attaches a new handle holding this holder, so the start position is read fresh
        // on every touch down.
        holder.getView(R.id.tv_drag).setOnTouchListener(new DragHandle(holder));
    }

    /** Drags its row by the handle: dropped, the row takes the place as many rows away as it was moved. */
    private class DragHandle implements View.OnTouchListener {
        private final BaseViewHolder holder;
        private float downY;
        private int from;

        DragHandle(BaseViewHolder holder) {
            this.holder = holder;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            View row = holder.itemView;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    from = holder.getBindingAdapterPosition();
                    // The drag is refused while locked, while the draggable module is off, or when
                    // the row is not bound; returning false lets the touch go on to other views.
                    if (locked || !getDraggableModule().isDragEnabled() || from < 0) {
                        return false;
                    }
                    downY = event.getRawY();
                    // Stops the parent list from taking the gesture over as a scroll once the
                    // finger moves vertically.
                    row.getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // The row only follows the finger here; the data is not reordered until
                    // release.
                    row.setTranslationY(event.getRawY() - downY);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    row.setTranslationY(0);
                    int size = getData().size();
                    // Rows moved is the finger's offset divided by the row height, rounded, then
                    // clamped to 0..size-1. With from 1, height 100 and +230 px: round(2.3) is 2,
                    // so to is 3; with 3 rows it clamps to 2. A cancel or a zero height keeps
                    // from.
                    int to = event.getActionMasked() == MotionEvent.ACTION_CANCEL || row.getHeight() == 0 ? from
                            : Math.max(0, Math.min(size - 1, from + Math.round((event.getRawY() - downY) / row.getHeight())));
                    if (to != from) {
                        SubsetEntity moved = getData().remove(from);
                        // Read after the removal, so when moving down index to-1 is the row that
                        // stood at to. Example: 5 rows, from 1, to 3: get(2) of the 4 left is the
                        // original row 3.
                        SubsetEntity target = getData().get(to > from ? to - 1 : to);
                        getData().add(to, moved);
                        notifyDataSetChanged();
                        listener.onItemMoved(from, moved, to, target, to == 0, to == size - 1);
                    }
                    return true;
                default:
                    return false;
            }
        }
    }
}
