package unnamed;

import com.pelsavia.imsdk.proto.message.FriendDelMessage;

/** Hears that a friend removed the signed-in user, on the main thread. */
public interface FriendDeleteListener {
    void onFriendDeleted(FriendDelMessage message);
}
