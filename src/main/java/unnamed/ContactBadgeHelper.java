package unnamed;

import com.pelsavia.imsdk.contact.db.FriendApplyUtil;

/** Announces the user's count of unseen friend requests on the event bus ("contactBadge"). */
public final class ContactBadgeHelper {
    private ContactBadgeHelper() {
    }

    public static void refresh(String userUid) {
        if (userUid != null && !userUid.isEmpty()) {
            EventBus.getInstance().with("contactBadge").setValue(FriendApplyUtil.getInstance().getUnReadFriendApply());
        }
    }
}
