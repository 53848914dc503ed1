/*
 * Lays out a settings strip with one position per member, followed by up to two action tiles. Each
 * position's tile kind is decided only from its index, the member count and the two flags.
 * getItemCount and getItemViewType must agree on that layout, and onBindViewHolder rereads the
 * kind from getItemViewType. All tiles share one inflated layout and one untyped holder, so the
 * kind only steers binding. Taps on action tiles go to the listener given to setListener, which is
 * read when the tap happens.
 */
package com.pelsavia.im.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.netty.model.GroupMember;

import java.util.List;

import unnamed.ImageLoader;

/**
 * The group settings' member strip: each member's avatar and name, then a "+" tile (add members)
 * when the user may invite, and a "-" tile (remove members) for the group's owner and admins.
 */
public class GroupSettingMemberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** What the tiles do. */
    public interface OnMemberActionListener {
        void onRemoveMember();

        void onAddMember();
    }

    /**
     * Tile kinds returned by getItemViewType; all three use the same layout, so the value only
     * picks how a row is bound.
     */
    private static final int MEMBER = 0;
    private static final int ADD = 1;
    private static final int REMOVE = 2;

    private final List<GroupMember> members;
    private final boolean isManager;
    private final boolean canInvite;
    private OnMemberActionListener listener;

    public GroupSettingMemberAdapter(List<GroupMember> members, boolean isManager) {
        // The two-argument form keeps the add tile on.
        this(members, isManager, true);
    }

    public GroupSettingMemberAdapter(List<GroupMember> members, boolean isManager, boolean canInvite) {
        this.members = members;
        this.isManager = isManager;
        this.canInvite = canInvite;
    }

    public void setListener(OnMemberActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Example: 5 members with canInvite and isManager both true gives 7 positions: 0 to 4 are
        // members, 5 is add and 6 is remove.
        return members.size() + (canInvite ? 1 : 0) + (isManager ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < members.size()) {
            return MEMBER;
        }
        // Past the members, position members.size() is the add tile only when canInvite is true.
        // Otherwise it is remove: with canInvite false, isManager true and 5 members, position 5
        // is remove.
        return canInvite && position == members.size() ? ADD : REMOVE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_setting_member, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView avatar = holder.itemView.findViewById(R.id.member_avatar);
        TextView name = holder.itemView.findViewById(R.id.member_name);
        int type = getItemViewType(position);
        if (type == MEMBER) {
            GroupMember member = members.get(position);
            name.setText(member.getRealShowName());
            ImageLoader.getInstance().load(member.userAvatar).circleCrop(true).placeholder(R.mipmap.default_avatar).into(avatar);
            // Clears any click listener left from an action tile, because holders are reused
            // across positions.
            holder.itemView.setOnClickListener(null);
        } else {
            name.setText("");
            avatar.setImageResource(type == ADD ? R.drawable.ic_add_member : R.drawable.ic_remove_member);
            // The listener field is read when the tap happens, so setListener still takes effect
            // after binding; with no listener set, the tap does nothing.
            holder.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    if (type == ADD) {
                        listener.onAddMember();
                    } else {
                        listener.onRemoveMember();
                    }
                }
            });
        }
    }
}
