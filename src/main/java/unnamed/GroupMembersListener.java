package unnamed;

import com.pelsavia.imsdk.netty.model.GroupMember;

import java.util.List;

/** The members a group-member search found, on the main thread. */
public interface GroupMembersListener {
    void onMembersLoaded(List<GroupMember> members);
}
