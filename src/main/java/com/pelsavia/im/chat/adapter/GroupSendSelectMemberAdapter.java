/*
 * Shows broadcast recipients from its own member list, plus a trailing add cell when isNewLabel is
 * set. getItemCount and onBindViewHolder both rely on that extra position being exactly
 * members.size(). Click handlers are attached once per holder and resolve the position only when
 * tapped, so one listener sees recipient cells and the add cell alike. The add cell is told apart
 * by its position equalling the member count.
 */
package com.pelsavia.im.chat.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.bean.ContactSelectVO;

import java.util.ArrayList;
import java.util.List;

import unnamed.ImageLoader;

/**
 * A broadcast's recipients as cells; for a new label the last cell is the "add" cell. Taps and
 * long presses on any cell reach the listener with its position.
 */
public class GroupSendSelectMemberAdapter extends RecyclerView.Adapter<GroupSendSelectMemberAdapter.Holder> {
    public interface OnMemberClickListener {
        void onMemberClick(int position, boolean isLong);
    }

    /**
     * Fixed at construction; when true, the count and the positions include one extra cell after
     * the members.
     */
    private final boolean isNewLabel;
    private final List<ContactSelectVO> members = new ArrayList<>();
    private OnMemberClickListener listener;

    public GroupSendSelectMemberAdapter(boolean isNewLabel) {
        this.isNewLabel = isNewLabel;
    }

    public void setOnItemClickListener(OnMemberClickListener listener) {
        this.listener = listener;
    }

    /** The recipients, without the add cell. */
    public List<ContactSelectVO> getData() {
        // Returns the live list, not a copy; changing it alters the rows without any notify.
        return members;
    }

    public void setMembers(List<ContactSelectVO> list) {
        members.clear();
        members.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: 3 members with isNewLabel gives 4 cells, positions 0–2 are members and 3 is the
        // add cell; without it, 3 cells.
        return members.size() + (isNewLabel ? 1 : 0);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Holder holder = new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_send_select_member, parent, false));
        // The position is read at click time, so a recycled or moved holder reports its current
        // row.
        holder.itemView.setOnClickListener(v -> click(holder, false));
        holder.itemView.setOnLongClickListener(v -> click(holder, true));
        return holder;
    }

    private boolean click(Holder holder, boolean isLong) {
        int position = holder.getBindingAdapterPosition();
        // NO_POSITION, for a row removed but not yet laid out, is ignored rather than passed on.
        if (listener != null && position != RecyclerView.NO_POSITION) {
            listener.onMemberClick(position, isLong);
        }
        // True consumes the long press, so a normal click does not follow it; for plain clicks the
        // return value is ignored.
        return true;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Only reachable with isNewLabel, since without it the last position is members.size() −
        // 1.
        if (position == members.size()) {
            holder.name.setText(R.string.chat_group_send_add_member);
            // The add icon is a local resource; a member bound later into this recycled holder
            // replaces it through the image loader.
            holder.avatar.setImageResource(R.drawable.ic_add_member);
            return;
        }
        ContactSelectVO member = members.get(position);
        holder.name.setText(member.name);
        ImageLoader.getInstance().load(member.avatar)
                .placeholder(R.mipmap.default_avatar)
                .error(R.mipmap.default_avatar)
                .circleCrop(true)
                .into(holder.avatar);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;

        Holder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_avatar);
            name = view.findViewById(R.id.tv_name);
        }
    }
}
