/*
 * Lists a group's administrators, each row with an avatar, a display name and a cancel button.
 * Tapping cancel opens a confirmation popup, and nothing changes until the user confirms. On
 * confirm, removeMember drops the member from the adapter's data and passes its uid to
 * OnRemoveListener for the caller to act on. The Context passed in supplies both the popup strings
 * and the dialog.
 */
package com.pelsavia.im.chat.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.base.view.custom.CustomPopup;
import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.netty.model.GroupMember;

import unnamed.DialogBuilder;
import unnamed.ImageLoader;

public class AdminAdapter extends BaseQuickAdapter<GroupMember, BaseViewHolder> {

    /**
     * May be null, in which case removeMember only updates the list on screen.
     */
    public OnRemoveListener listener;
    public Context context;

    public interface OnRemoveListener{
        void onRemove(String userUid);
    }

    public AdminAdapter(Context context, int layoutResId,  OnRemoveListener listener) {
        super(layoutResId);
        this.listener = listener;
        this.context = context;
    }

    /**
     * Runs on every bind, including recycled rows, which is why the avatar view is emptied before
     * the new image loads.
     */
    @Override
    public void convert(@NonNull BaseViewHolder holder, GroupMember member) {
        ((ImageView)holder.getView(R.id.item_contact_avatar)).setImageBitmap(null);
        // The default avatar shows while loading and when the url fails.
        ImageLoader.getInstance().load(member.getUserAvatar()).placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar).into(holder.getView(R.id.item_contact_avatar));
        holder.setText(R.id.item_contact_name,member.getRealShowName());

        TextView bt = holder.getView(R.id.item_contact_cancel);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CustomPopup customPopup = new CustomPopup(context
                                                        ,context.getString(R.string.remove_manager_title)
                                                        ,context.getString(R.string.remove_manager_message,member.getRealShowName()));
                new DialogBuilder.Builder(context)
                        .setDismissOnTouchOutside(false)
                        .setCustomPopup(customPopup)
                        .show();

                // The handler captures this row's member object, so removal looks up the member's
                // position at confirm time instead of using a stale row index.
                customPopup.setOnConfirmClickListener(()->{
                    removeMember(member);
                });
            }
        });

    }

    /**
     * The uid is read first so the listener still receives it. The row's position comes from the
     * member object, and the member is then taken out of the backing list.
     */
    private void removeMember(GroupMember member){
        String memberId = member.getUserUid();
        this.notifyItemRemoved(this.getItemPosition(member));
        this.getData().remove(member);
        if (this.listener != null){
            this.listener.onRemove(memberId);
        }
    }
}
