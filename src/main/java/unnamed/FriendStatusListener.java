package unnamed;

/** Hears a friend come online or go offline (device: where, when known). */
public interface FriendStatusListener {
    void onFriendStatusChanged(boolean isFriendOnline, String friendUserUid, String device);
}
