/*
 * Bottom list of chat members who can be mentioned. Each row shows AtMember.getShowName(). The
 * constructor and updateData copy members into the popup's own list. onCreate builds the adapter
 * from a fresh copy of that list. A tap closes the popup and passes the tapped member to the
 * listener.
 */
package com.pelsavia.im.chat.pop;

import android.content.Context;
import android.text.TextUtils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.BottomPopupView;
import com.pelsavia.im.chat.R;

import java.util.ArrayList;
import java.util.List;

/** Lists who can be mentioned in a chat; the one tapped goes to the listener and the list closes. */
public class MessageAtPickerPopup extends BottomPopupView {
    public interface AtPickListener {
        void onPicked(AtMember member);
    }

    /** Someone who can be mentioned; uid "-1" stands for everyone in the group. */
    public static class AtMember {
        /**
         * Only uid, avatar and nickname are final. The other fields may be set after construction
         * and may stay null.
         */
        public final String uid;
        public final String avatar;
        public final String nickname;
        public String realSendName;
        public String nicknameInGroup;
        public String roleName;
        public String roleNameEn;
        public String headWearUrl;

        public AtMember(String uid, String avatar, String nickname) {
            this.uid = uid;
            this.avatar = avatar;
            this.nickname = nickname;
        }

        /**
         * Passes null for realSendName and nicknameInGroup, so getShowName for such a member
         * always returns nickname.
         */
        public AtMember(String uid, String avatar, String nickname, String roleName, String roleNameEn, String headWearUrl) {
            this(uid, avatar, nickname, null, null, roleName, roleNameEn, headWearUrl);
        }

        public AtMember(String uid, String avatar, String nickname, String realSendName, String nicknameInGroup, String roleName, String roleNameEn, String headWearUrl) {
            this(uid, avatar, nickname);
            this.realSendName = realSendName;
            this.nicknameInGroup = nicknameInGroup;
            this.roleName = roleName;
            this.roleNameEn = roleNameEn;
            this.headWearUrl = headWearUrl;
        }

        /** The name the mention shows: the name in the group, else the nickname. */
        public String getShowName() {
            return TextUtils.isEmpty(nicknameInGroup) ? nickname : nicknameInGroup;
        }
    }

    /**
     * Holds the current members even before onCreate, so data given early is still shown when the
     * adapter is built.
     */
    private final List<AtMember> members = new ArrayList<>();
    private final AtPickListener listener;
    private Adapter adapter;

    public MessageAtPickerPopup(Context context, List<AtMember> members, String chatId, AtPickListener listener) {
        super(context);
        this.members.addAll(members);
        this.listener = listener;
    }

    /**
     * Before onCreate the adapter is still null, so only members changes and onCreate shows it
     * later. After onCreate the adapter is given the new list too.
     */
    public void updateData(List<AtMember> list) {
        members.clear();
        members.addAll(list);
        if (adapter != null) {
            adapter.setList(list);
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.pop_message_at_picker;
    }

    @Override
    protected void onCreate() {
        RecyclerView list = findViewById(R.id.rv_at_members);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter receives its own copy, so later clear() and addAll() on members in
        // updateData do not change the rows already shown.
        adapter = new Adapter(new ArrayList<>(members));
        // The listener is called without a null check, so the constructor needs a non-null
        // listener.
        adapter.setOnItemClickListener((a, view, position) -> {
            dismiss();
            listener.onPicked(adapter.getItem(position));
        });
        list.setAdapter(adapter);
    }

    private static class Adapter extends BaseQuickAdapter<AtMember, BaseViewHolder> {
        Adapter(List<AtMember> data) {
            super(R.layout.item_message_at_picker, data);
        }

        @Override
        protected void convert(BaseViewHolder holder, AtMember item) {
            // The row shows only the display name, for example nicknameInGroup "" with nickname
            // "Ann" shows "Ann".
            holder.setText(R.id.tv_at_name, item.getShowName());
        }
    }
}
