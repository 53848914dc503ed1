package unnamed;

import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.db.greendao.GroupEntity;

/** The signed-in user's groups as the SDK holds them (ContactDaoManager). */
public class GroupManager {
    private static final GroupManager INSTANCE = new GroupManager();

    public static GroupManager getInstance() {
        return INSTANCE;
    }

    private static String me() {
        return UserManager.getInstance().getLoginModel() == null ? null : UserManager.getInstance().getLoginModel().getUserUID();
    }

    /** The group, or null when it is not known. */
    public GroupEntity getGroup(String groupId) {
        return ContactDaoManager.getInstance().getGroup(me(), groupId);
    }

    /** Keeps the group for the user it belongs to (its myId). */
    public void saveGroup(GroupEntity group) {
        ContactDaoManager.getInstance().insertOrReplace(group.myId == null ? me() : group.myId, group);
    }

    /** Stamps the time the user last sent to the group. */
    public void updateSessionTime(String groupId, long timeMs) {
        GroupEntity group = getGroup(groupId);
        if (group != null) {
            group.setLocalSendTime(timeMs);
        }
    }
}
