/*
 * Sends three requests, for friends, groups and subsets. Each result is written under myUid into
 * ContactDaoManager, and each failure is only logged with its code and message. Each success
 * replaces what was held for that kind rather than merging into it. Nothing here orders the three
 * callbacks against one another, and a failed request leaves that kind as it was.
 */
package unnamed;

import com.google.gson.reflect.TypeToken;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.model.ContactEntity;
import com.pelsavia.imsdk.contact.model.SubsetEntity;
import com.pelsavia.imsdk.db.greendao.GroupEntity;

import java.util.List;

/** Reloads a user's friends, their subsets and groups from the server into ContactDaoManager (the session signs in with one). */
public final class ContactSyncer {
    private ContactSyncer() {
    }

    public static void sync(String myUid) {
        ContactDaoManager contacts = ContactDaoManager.getInstance();
        AppSession.request("/contact/friends", new TypeToken<List<ContactEntity>>() { }.getType(), (List<ContactEntity> friends) -> {
            for (ContactEntity friend : friends) {
                // generatePy fills each friend's sort initial, which ContactPinyinComparator
                // orders by, before the list is stored.
                friend.generatePy();
            }
            contacts.replaceFriends(myUid, friends);
        }, (code, message) -> LogUtil.d("friends not loaded: " + code + " " + message));
        AppSession.request("/group/list", new TypeToken<List<GroupEntity>>() { }.getType(), (List<GroupEntity> groups) -> {
            for (GroupEntity group : groups) {
                // The server's group entries take the member list of the group already held, so
                // members loaded earlier survive the replace.
                GroupEntity held = contacts.getGroup(myUid, group.groupId);
                if (held != null) {
                    group.groupMemberList = held.groupMemberList;
                }
            }
            contacts.replaceGroups(myUid, groups);
        }, (code, message) -> LogUtil.d("groups not loaded: " + code + " " + message));
        AppSession.request("/contact/subset/list", new TypeToken<List<SubsetEntity>>() { }.getType(), (List<SubsetEntity> subsets) -> {
            // Clearing first drops the subsets the server no longer returns; each returned subset
            // is then inserted again.
            contacts.clearSubsets(myUid);
            for (SubsetEntity subset : subsets) {
                contacts.insertOrReplace(myUid, subset);
            }
        }, (code, message) -> LogUtil.d("subsets not loaded: " + code + " " + message));
    }
}
