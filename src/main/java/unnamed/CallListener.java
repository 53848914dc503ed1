package unnamed;

import com.blankj.utilcode.util.StringUtils;
import com.google.gson.JsonObject;
import com.pelsavia.im.chat.viewholder.MessageCallHolder;
import com.pelsavia.imsdk.netty.model.MsgBean;

import chat.cekrpqgi.yvaol830c9.R;

/**
 * Binds the call rows of one kind (mask: their message type): voice or video, which side, and what
 * became of the call. A call message's content: {"isVideo", "duration" (s)}; a group call notice's
 * display type 504 is its start, 5041 its end.
 */
public class CallListener {
    public final int mask;

    public CallListener(int mask) {
        this.mask = mask;
    }

    public void bind(MessageRowBinder row) {
        if (!(row.holder instanceof MessageCallHolder)) {
            return;
        }
        MsgBean msg = row.message;
        JsonObject content = MessageRowBinder.json(msg.getContent());
        boolean video = content.has("isVideo") && content.get("isVideo").getAsBoolean();
        long duration = content.has("duration") ? content.get("duration").getAsLong() : 0;
        String text;
        if (msg.getDisplayType() == 504) {
            text = StringUtils.getString(R.string.chat_call_group_started);
        } else if (msg.getDisplayType() == 5041) {
            text = StringUtils.getString(R.string.chat_call_group_ended);
        } else if (duration > 0) {
            text = StringUtils.getString(R.string.chat_call_duration, String.format("%02d:%02d", duration / 60, duration % 60));
        } else {
            text = StringUtils.getString(R.string.chat_call_cancelled);
        }
        ((MessageCallHolder) row.holder).bindCall(text, video, msg.isMeSend());
    }
}
