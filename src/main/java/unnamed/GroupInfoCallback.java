package unnamed;

import com.pelsavia.imsdk.db.greendao.GroupEntity;

/** A group's info from the server, on the main thread; onGroupState when its groupStatus is not 0. */
public interface GroupInfoCallback {
    void onGroupInfo(GroupEntity group);

    void onGroupState(GroupEntity group, int groupStatus);

    void onFail(int code, String message);
}
