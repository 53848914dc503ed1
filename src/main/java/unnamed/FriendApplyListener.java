package unnamed;

/** Hears a friend request sent to the signed-in user, on the main thread. */
public interface FriendApplyListener {
    void onFriendApply(String friendUid);
}
