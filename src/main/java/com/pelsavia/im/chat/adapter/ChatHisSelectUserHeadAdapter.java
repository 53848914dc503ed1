/*
 * Binds each selected contact to a small cell with an avatar, a shortened name and an optional
 * role label. The delete button in each cell is registered as a child click view, so taps on it
 * reach the adapter's child-click listener instead of the item click. The language of the role
 * label depends on languageType.
 */
package com.pelsavia.im.chat.adapter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelsavia.imsdk.contact.R;
import com.pelsavia.imsdk.contact.model.ContactEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Locale;

import unnamed.ImageLoader;
import unnamed.LanguageManager;

public class ChatHisSelectUserHeadAdapter extends BaseQuickAdapter<ContactEntity, BaseViewHolder> {

    /**
     * Read once when the adapter is built, so a later language change only takes effect in a new
     * adapter.
     */
    public int languageType = LanguageManager.getInstance().getLanguageType();


    public ChatHisSelectUserHeadAdapter(List<ContactEntity> list){
        super(R.layout.item_create_group_seleted_rv, list);
        addChildClickViewIds(R.id.bt_delete);
    }

    @Override
    public void convert(@NonNull BaseViewHolder holder, ContactEntity contact) {
        CircleImageView ivAvatar = holder.findView(R.id.iv_avatar);
        String nickName = contact.getNickNameOrRemark();
        String avatar = contact.getAvatar();

        if (TextUtils.isEmpty(nickName)) {
            nickName = contact.getNickNameOrRemark();
        }

        // A name longer than five characters keeps its first four characters plus an ellipsis, so
        // "Alexander" becomes "Alex...". A name of exactly five characters stays whole.
        if (!TextUtils.isEmpty(nickName) &&  nickName.length() > 5) {
            nickName = nickName.substring(0, 4) + "...";
        }

        // Without an avatar, the head-wear image url is loaded instead.
        if (TextUtils.isEmpty(avatar)) {
            avatar = contact.getHeadWearUrl();
        }

        holder.setText(R.id.tv_name, "" + nickName);
        ImageLoader.getInstance().load(avatar)
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .dontAnimate(true)
                .into(ivAvatar);

        String roleName;

        // Mode 0 follows the device locale: Chinese gets getRoleName and any other language gets
        // getRoleNameEn. Modes 1 and 2 use getRoleName, and every other value uses getRoleNameEn.
        switch (languageType){
            case 0:{
                if ("zh".equals(Locale.getDefault().getLanguage())){
                    roleName = contact.getRoleName();
                }else{
                    roleName = contact.getRoleNameEn();
                }
                break;
            }
            case 1:case 2:{
                roleName = contact.getRoleName();
                break;
            }
            default:{
                roleName = contact.getRoleNameEn();
            }
        }

        // An empty role hides the label, so a recycled cell never keeps the previous contact's
        // role.
        if (!TextUtils.isEmpty(roleName)) {
            holder.setVisible(R.id.tv_role_name, true);
            holder.setText(R.id.tv_role_name, roleName);
        }else {
            holder.setVisible(R.id.tv_role_name, false);
        }
    }
}
