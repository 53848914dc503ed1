package unnamed;

import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.model.ContactEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Who of the signed-in user's friends is online, as the friend list and its pushes have it. */
public class OnlineStatusManager {
    private static final OnlineStatusManager INSTANCE = new OnlineStatusManager();

    public static OnlineStatusManager getInstance() {
        return INSTANCE;
    }

    private final List<FriendStatusListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(FriendStatusListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FriendStatusListener listener) {
        listeners.remove(listener);
    }

    /** A friend's online state changed (the server's "online" push): kept on the friend and told to the listeners. */
    public void onStatusChanged(String uid, boolean online, String device) {
        String me = UserManager.getInstance().getLoginModel() == null ? null : UserManager.getInstance().getLoginModel().getUserUID();
        ContactDaoManager.getInstance().updateOnlineStatus(me, uid, online ? 1 : 0);
        for (FriendStatusListener listener : listeners) {
            listener.onFriendStatusChanged(online, uid, device);
        }
    }

    public boolean isOnline(String uid) {
        String me = UserManager.getInstance().getLoginModel() == null ? null : UserManager.getInstance().getLoginModel().getUserUID();
        ContactEntity friend = ContactDaoManager.getInstance().getFriend(me, uid);
        return friend != null && friend.onlineStatus == 1;
    }
}
