package unnamed;

import android.text.InputFilter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavia.im.chat.viewholder.BaseMessageHolder;
import com.pelsavia.im.chat.viewholder.MessageCallHolder;

import chat.cekrpqgi.yvaol830c9.R;

/**
 * Makes the chat list's rows: a notice line across the list for system kinds, otherwise a bubble
 * row, its parts in reverse order for my own messages; call rows get MessageCallHolder, the others a BaseMessageHolder
 * with its views found here.
 */
public class MessageHolderFactory {
    public static BaseMessageHolder create(ViewGroup parent, int viewType) {
        // Strips the sent flag: row type 1000001 gives kind 1, the same as row type 1.
        int type = MessageViewType.getMessageType(viewType);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (MessageViewType.isNotice(type)) {
            View row = inflater.inflate(R.layout.item_message_notice, parent, false);
            BaseMessageHolder holder = new BaseMessageHolder(row, true);
            holder.timeView = row.findViewById(R.id.tv_time);
            return holder;
        }
        View row = inflater.inflate(R.layout.item_message, parent, false);
        View bubble = row.findViewById(R.id.area_long_click);
        if (MessageViewType.isMeSend(viewType)) {
            LinearLayout line = row.findViewById(R.id.area_row);
            // Moving each child but the last, from the second-to-last down, to the end reverses
            // the row: A, B, C becomes A, C, B and then C, B, A.
            for (int i = line.getChildCount() - 2; i >= 0; i--) {
                View child = line.getChildAt(i);
                line.removeViewAt(i);
                line.addView(child);
            }
            ((LinearLayout) row.findViewById(R.id.area_column)).setGravity(Gravity.END);
            bubble.setBackgroundResource(R.drawable.bg_message_to);
        }
        if (type == MessageViewType.TYPE_CALL) {
            row.findViewById(R.id.iv_icon).setVisibility(View.VISIBLE);
            // Its views are not assigned here; the call holder gets the kind instead.
            return new MessageCallHolder(row, true, type);
        }
        BaseMessageHolder holder = new BaseMessageHolder(row, true);
        holder.readStatusView = row.findViewById(R.id.item_message_text_time_tv);
        holder.timeView = row.findViewById(R.id.tv_time);
        holder.sendStatusView = row.findViewById(R.id.item_message_text_status_iv);
        holder.avatarView = row.findViewById(R.id.item_message_text_avatar);
        holder.nicknameView = row.findViewById(R.id.item_message_text_nickname_tv);
        holder.roleView = row.findViewById(R.id.item_message_text_role);
        holder.roleNameView = row.findViewById(R.id.tv_role_name);
        TextView content = row.findViewById(R.id.item_message_text_content_tv);
        // TextView runs its filters on text set later, so the binder's content passes through the
        // emoji filter.
        content.setFilters(new InputFilter[]{new TextEmojiFilter(parent.getContext(), 22)});
        return holder;
    }
}
