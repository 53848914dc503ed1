package unnamed;

import com.pelsavia.imsdk.netty.model.MsgBean;

/** A message as one line of text: its text, or a short label of what it holds. */
public class MsgTextParser {
    /** textType 0: plain text. */
    public MsgTextParser(int textType) {
    }

    public CharSequence parse(MsgBean msg) {
        return MessageRowBinder.textOf(msg, msg.getMessageType());
    }
}
