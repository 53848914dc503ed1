/*
 * A single shared holder for the open group chat's callbacks, with one slot each for message
 * reloads, member removals and pinned-message changes. Each setter replaces the slot's previous
 * listener, and passing null empties it. Each notify method runs the slot's current listener, or
 * does nothing when the slot is empty.
 */
package unnamed;

import java.util.function.Consumer;

/** The open group chat's listeners for SDK events: its messages to reload, members removed, pinned messages changed. */
public class ChatEventCenter {
    private static final ChatEventCenter INSTANCE = new ChatEventCenter();

    private Runnable groupMessageRefreshListener;
    private Consumer<String[]> membersRemovedListener;
    private Runnable groupUpTopMsgUpdateListener;

    public static ChatEventCenter getInstance() {
        return INSTANCE;
    }

    public void setOnGroupMessageRefreshListener(Runnable listener) {
        groupMessageRefreshListener = listener;
    }

    public void setOnMembersRemovedListener(Consumer<String[]> listener) {
        membersRemovedListener = listener;
    }

    public void setOnGroupUpTopMsgUpdateListener(Runnable listener) {
        groupUpTopMsgUpdateListener = listener;
    }

    void groupMessagesChanged() {
        // The field is read once into a local, so the null check and the call use the same
        // listener even if a setter replaces it in between.
        Runnable l = groupMessageRefreshListener;
        if (l != null) {
            l.run();
        }
    }

    void membersRemoved(String[] uids) {
        Consumer<String[]> l = membersRemovedListener;
        if (l != null) {
            l.accept(uids);
        }
    }

    public void groupUpTopChanged() {
        Runnable l = groupUpTopMsgUpdateListener;
        if (l != null) {
            l.run();
        }
    }
}
