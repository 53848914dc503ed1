package com.pelsavia.imsdk.contact.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.imsdk.contact.R;
import com.pelsavia.imsdk.contact.model.ContactEntity;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLoader;

/** Contact rows with a select mark; with singleChoice, picking one drops the one picked before. */
public class ContactInviteAdapter extends BaseQuickAdapter<ContactEntity, BaseViewHolder> {
    private final boolean singleChoice;
    private final List<ContactEntity> selected = new ArrayList<>();

    public ContactInviteAdapter(int layoutResId, boolean singleChoice, Context context) {
        super(layoutResId);
        this.singleChoice = singleChoice;
    }

    @Override
    protected void convert(BaseViewHolder holder, ContactEntity contact) {
        holder.setText(R.id.tv_name, contact.getNickNameOrRemark());
        String role = contact.getRoleName();
        holder.setText(R.id.tv_role_name, role == null ? "" : role);
        holder.setGone(R.id.tv_role_name, TextUtils.isEmpty(role));
        holder.setBackgroundResource(R.id.iv_select, selected.contains(contact) ? R.drawable.sel_check_on : R.drawable.sel_check_off);
        ImageLoader.getInstance().load(TextUtils.isEmpty(contact.getAvatar()) ? contact.getHeadWearUrl() : contact.getAvatar())
                .placeholder(R.mipmap.default_avatar).error(R.mipmap.default_avatar)
                .into(holder.getView(R.id.iv_avatar));
    }

    /** Selects the contact, or deselects it when it is selected (contacts are the same by uid). */
    public void toggleSelected(ContactEntity contact, boolean notify) {
        if (!selected.remove(contact)) {
            if (singleChoice) {
                selected.clear();
            }
            selected.add(contact);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /** The selection itself, in the order picked: removing one from it deselects it. */
    public List<ContactEntity> getSelectedList() {
        return selected;
    }
}
