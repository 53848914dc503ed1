package com.pelsavia.im.chat.pop;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.BottomPopupView;
import com.pelsavia.im.chat.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLoader;

/**
 * The "@" picker across the bottom: the people who may be mentioned; a tap hands the one picked to
 * the listener. A group's rows are AtMembers (an AtItem with the group's names), a one-to-one
 * chat's AtItems, so one insertAtUser(AtItem) takes either.
 */
public class MessageAtPickerPopup extends BottomPopupView {
    /** Someone who may be mentioned; uid "-1" is everyone. */
    public static class AtItem {
        public final String uid;
        public final String avatar;
        public final String nickname;
        public final String roleName;
        public final String roleNameEn;
        public final String headWearUrl;

        public AtItem(String uid, String avatar, String nickname, String roleName, String roleNameEn, String headWearUrl) {
            this.uid = uid;
            this.avatar = avatar;
            this.nickname = nickname;
            this.roleName = roleName;
            this.roleNameEn = roleNameEn;
            this.headWearUrl = headWearUrl;
        }

        /** The name the mention shows. */
        public String getShowName() {
            return nickname;
        }
    }

    /** A group member who may be mentioned, shown by the group nickname when there is one. */
    public static class AtMember extends AtItem {
        public final String realSendName;
        public final String nicknameInGroup;

        public AtMember(String uid, String avatar, String name) {
            this(uid, avatar, name, null, null, null, null, null);
        }

        public AtMember(String uid, String avatar, String nickname, String realSendName, String nicknameInGroup,
                        String roleName, String roleNameEn, String headWearUrl) {
            super(uid, avatar, nickname, roleName, roleNameEn, headWearUrl);
            this.realSendName = realSendName;
            this.nicknameInGroup = nicknameInGroup;
        }

        @Override
        public String getShowName() {
            return nicknameInGroup != null && !nicknameInGroup.isEmpty() ? nicknameInGroup : nickname;
        }
    }

    public interface AtPickListener {
        void onPicked(AtItem item);
    }

    private final List<AtItem> items = new ArrayList<>();
    private final AtPickListener listener;
    private BaseQuickAdapter<AtItem, BaseViewHolder> adapter;

    /** chatId: the chat the mention goes to ("" for a one-to-one chat). */
    public MessageAtPickerPopup(Context context, List<? extends AtItem> items, String chatId, AtPickListener listener) {
        super(context);
        this.items.addAll(items);
        this.listener = listener;
    }

    public void updateData(List<? extends AtItem> newItems) {
        items.clear();
        items.addAll(newItems);
        if (adapter != null) {
            adapter.setList(items);
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_message_at_picker;
    }

    @Override
    protected void onCreate() {
        adapter = new BaseQuickAdapter<AtItem, BaseViewHolder>(R.layout.item_message_at_picker) {
            @Override
            public void convert(BaseViewHolder holder, AtItem item) {
                ImageLoader.getInstance().load(item.avatar).placeholder(R.mipmap.default_avatar).into(holder.getView(R.id.iv_at_avatar));
                holder.setText(R.id.tv_at_name, item.getShowName());
            }
        };
        adapter.setList(items);
        adapter.setOnItemClickListener((a, view, position) -> {
            dismiss();
            if (listener != null) {
                listener.onPicked(items.get(position));
            }
        });
        RecyclerView list = findViewById(R.id.rv_at_members);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
    }
}
