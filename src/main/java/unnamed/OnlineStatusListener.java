package unnamed;

/** Hears a contact going on or off line; ip is a JSON {"ip","area"} when online. */
public interface OnlineStatusListener {
    void onOnlineStatusChanged(boolean isOnline, String uid, String ip);
}
