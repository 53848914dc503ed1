package unnamed;

import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.model.ContactEntity;

/** Who of the signed-in user's friends is online, as the friend list and its pushes have it. */
public class OnlineStatusManager {
    private static final OnlineStatusManager INSTANCE = new OnlineStatusManager();

    public static OnlineStatusManager getInstance() {
        return INSTANCE;
    }

    public boolean isOnline(String uid) {
        String me = UserManager.getInstance().getLoginModel() == null ? null : UserManager.getInstance().getLoginModel().getUserUID();
        ContactEntity friend = ContactDaoManager.getInstance().getFriend(me, uid);
        return friend != null && friend.onlineStatus == 1;
    }
}
