package unnamed;

import com.pelsavia.imsdk.db.greendao.GroupEntity;

/**
 * A group's info, on the main thread: the copy held in memory first (onLoaded), then the server's
 * (onUpdated); onPartial instead when the server reports the group not usable (its groupStatus).
 */
public interface GroupCallback {
    void onLoaded(GroupEntity group);

    default void onPartial(GroupEntity group, int groupStatus) {
    }

    void onUpdated(GroupEntity group);

    void onFail(int code, String message);
}
