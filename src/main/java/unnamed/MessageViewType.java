package unnamed;

/**
 * The message kinds the chat list draws, and its row types: a received message's row type is its
 * message type, a sent one's the type plus SENT.
 */
public class MessageViewType {
    private static final int SENT = 1_000_000;

    public static final int TYPE_UNKNOWN = -1;
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_CARD = 3;
    public static final int TYPE_VOICE = 4;
    public static final int TYPE_FILE = 5;
    public static final int TYPE_STICKER = 6;
    /** A recalled message, in place of the original (whose type is its backMsgType). */
    public static final int TYPE_RECALLED = 8;
    public static final int TYPE_RECALL = 9;
    public static final int TYPE_MERGE_FORWARD = 18;
    public static final int TYPE_CALL = 20;
    public static final int TYPE_SYSTEM = 100;
    /** A message quoting another (its quoteID). */
    public static final int TYPE_QUOTE = 500;

    public static int getViewType(int isMeSend, int messageType) {
        return isMeSend == 1 ? messageType + SENT : messageType;
    }

    public static int getMessageType(int viewType) {
        return isMeSend(viewType) ? viewType - SENT : viewType;
    }

    public static boolean isMeSend(int viewType) {
        return viewType >= SENT / 2;
    }

    /** Kinds drawn as a line across the list rather than in a bubble. */
    public static boolean isNotice(int messageType) {
        return messageType == TYPE_SYSTEM || messageType == TYPE_RECALLED || messageType == TYPE_RECALL || messageType == TYPE_UNKNOWN;
    }
}
