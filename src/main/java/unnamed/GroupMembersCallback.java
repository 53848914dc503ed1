package unnamed;

import com.pelsavia.imsdk.netty.model.GroupMember;

import java.util.List;

/** A group's members, on the main thread. */
public interface GroupMembersCallback {
    void onSuccess(List<GroupMember> members);

    void onFail(int code, String message);
}
