package unnamed;

import com.pelsavia.imsdk.db.greendao.GroupEntity;

import java.util.ArrayList;

/** A group's muted members, on the main thread. */
public interface GroupForbidListCallback {
    void onResult(ArrayList<GroupEntity.GroupMemberForbidDTO> dataList);

    void onFail(int code, String message);
}
