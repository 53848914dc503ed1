package unnamed;

/** Announces a contact's presence change on the event bus ("onlineStatus", the contact's uid). */
public class OnlineStatusNotifier {
    private static final OnlineStatusNotifier INSTANCE = new OnlineStatusNotifier();

    public static OnlineStatusNotifier getInstance() {
        return INSTANCE;
    }

    public void notifyChanged(boolean isOnline, String uid) {
        EventBus.getInstance().with("onlineStatus").setValue(uid);
    }
}
