package unnamed;

import com.pelsavia.imsdk.netty.model.GroupMember;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The members of each group, as AppSession last loaded them. */
public class GroupMemberCache {
    private static final GroupMemberCache INSTANCE = new GroupMemberCache();

    private final Map<String, Map<String, GroupMember>> groups = new ConcurrentHashMap<>();

    public static GroupMemberCache getInstance() {
        return INSTANCE;
    }

    /** The member, or null when the group's members are not loaded or uid is not among them. */
    public GroupMember getMember(String groupId, String uid) {
        Map<String, GroupMember> members = groupId == null ? null : groups.get(groupId);
        return members == null || uid == null ? null : members.get(uid);
    }

    void put(String groupId, List<GroupMember> members) {
        Map<String, GroupMember> map = new ConcurrentHashMap<>();
        for (GroupMember m : members) {
            map.put(m.userUid, m);
        }
        groups.put(groupId, map);
    }

    void remove(String groupId) {
        groups.remove(groupId);
    }
}
