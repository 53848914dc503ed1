package com.pelsavia.imsdk.contact.db;

import com.pelsavia.imsdk.contact.model.ContactEntity;
import com.pelsavia.imsdk.contact.model.SubsetEntity;
import com.pelsavia.imsdk.db.greendao.GroupEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The contacts the SDK has learnt, per signed-in user (the owner): friends, groups and the
 * friends' subsets, kept in
 * memory and filled from the server (ContactSyncer, AppSession.getGroupInfo).
 */
public class ContactDaoManager {
    private static final ContactDaoManager INSTANCE = new ContactDaoManager();

    private final Map<String, Map<String, ContactEntity>> friends = new ConcurrentHashMap<>();
    private final Map<String, Map<String, GroupEntity>> groups = new ConcurrentHashMap<>();
    private final Map<String, Map<String, SubsetEntity>> subsets = new ConcurrentHashMap<>();

    public static ContactDaoManager getInstance() {
        return INSTANCE;
    }

    private static <T> Map<String, T> of(Map<String, Map<String, T>> all, String ownerUid) {
        return all.computeIfAbsent(String.valueOf(ownerUid), k -> new ConcurrentHashMap<>());
    }

    /** The friend, or null when the owner has no such friend. */
    public ContactEntity getFriend(String ownerUid, String friendUid) {
        return friendUid == null ? null : of(friends, ownerUid).get(friendUid);
    }

    /** The owner's friends among uids, in their order; uids that are no friend are left out. */
    public List<ContactEntity> getFriends(String ownerUid, List<String> uids) {
        List<ContactEntity> found = new ArrayList<>();
        for (String uid : uids) {
            ContactEntity friend = getFriend(ownerUid, uid);
            if (friend != null) {
                found.add(friend);
            }
        }
        return found;
    }

    public void insertOrReplace(String ownerUid, ContactEntity contact) {
        of(friends, ownerUid).put(contact.friendUserUID, contact);
    }

    /** Makes list the owner's whole friend list. */
    public void replaceFriends(String ownerUid, List<ContactEntity> list) {
        Map<String, ContactEntity> map = new ConcurrentHashMap<>();
        for (ContactEntity contact : list) {
            map.put(contact.friendUserUID, contact);
        }
        friends.put(String.valueOf(ownerUid), map);
    }

    public void deleteFriend(String ownerUid, String friendUid) {
        of(friends, ownerUid).remove(friendUid);
    }

    public void updateOnlineStatus(String ownerUid, String friendUid, int online) {
        ContactEntity friend = getFriend(ownerUid, friendUid);
        if (friend != null) {
            friend.onlineStatus = online;
        }
    }

    public void updateIp(String ownerUid, String friendUid, String ip, String area) {
        ContactEntity friend = getFriend(ownerUid, friendUid);
        if (friend != null) {
            friend.ip = ip;
            friend.area = area;
        }
    }

    public void updateMsgNoPromt(String ownerUid, String friendUid, int noPrompt) {
        ContactEntity friend = getFriend(ownerUid, friendUid);
        if (friend != null) {
            friend.msgNoPromt = noPrompt;
        }
    }

    public void updateMsgTop(String ownerUid, String friendUid, int top) {
        ContactEntity friend = getFriend(ownerUid, friendUid);
        if (friend != null) {
            friend.msgTop = top;
        }
    }

    /** The group, or null when the owner has not learnt it. */
    public GroupEntity getGroup(String ownerUid, String groupId) {
        return groupId == null ? null : of(groups, ownerUid).get(groupId);
    }

    /** The owner's known groups among groupIds, in their order. */
    public List<GroupEntity> getGroups(String ownerUid, List<String> groupIds) {
        List<GroupEntity> found = new ArrayList<>();
        for (String id : groupIds) {
            GroupEntity group = getGroup(ownerUid, id);
            if (group != null) {
                found.add(group);
            }
        }
        return found;
    }

    public void insertOrReplace(String ownerUid, GroupEntity group) {
        of(groups, ownerUid).put(group.groupId, group);
    }

    /** Makes list the owner's whole group list. */
    public void replaceGroups(String ownerUid, List<GroupEntity> list) {
        Map<String, GroupEntity> map = new ConcurrentHashMap<>();
        for (GroupEntity group : list) {
            map.put(group.groupId, group);
        }
        groups.put(String.valueOf(ownerUid), map);
    }

    /** The owner's subsets by their order. */
    public List<SubsetEntity> getSubsets(String ownerUid) {
        List<SubsetEntity> list = new ArrayList<>(of(subsets, ownerUid).values());
        list.sort((a, b) -> Long.compare(a.ugOrder, b.ugOrder));
        return list;
    }

    public void insertOrReplace(String ownerUid, SubsetEntity subset) {
        of(subsets, ownerUid).put(subset.ugUuid, subset);
    }

    /** Whether the owner holds the subset ugUuid (a friend in no subset needs none). */
    public boolean hasSubset(String ownerUid, String ugUuid) {
        return ugUuid == null || ugUuid.isEmpty() || of(subsets, ownerUid).containsKey(ugUuid);
    }

    public void clearSubsets(String ownerUid) {
        of(subsets, ownerUid).clear();
    }

    public void deleteSubset(String ownerUid, String ugUuid) {
        of(subsets, ownerUid).remove(ugUuid);
    }

    /** Moves the friends of a deleted subset into the default subset. */
    public void updateAfterDeleteSubset(String ownerUid, String ugUuid) {
        String home = null;
        for (SubsetEntity subset : of(subsets, ownerUid).values()) {
            if (subset.isDefaultSubset()) {
                home = subset.ugUuid;
            }
        }
        for (ContactEntity friend : of(friends, ownerUid).values()) {
            if (ugUuid != null && ugUuid.equals(friend.ugUuid)) {
                friend.ugUuid = home;
            }
        }
    }

    public void updateSubsetId(String ownerUid, String friendUid, String ugUuid) {
        ContactEntity friend = getFriend(ownerUid, friendUid);
        if (friend != null) {
            friend.ugUuid = ugUuid;
        }
    }

    public void updateSubsetIndex(String ownerUid, String ugUuid, long order) {
        SubsetEntity subset = of(subsets, ownerUid).get(ugUuid);
        if (subset != null) {
            subset.ugOrder = order;
        }
    }

    public void updateSubsetName(String ownerUid, String ugUuid, String name) {
        SubsetEntity subset = of(subsets, ownerUid).get(ugUuid);
        if (subset != null) {
            subset.ugName = name;
        }
    }

    public void removeGroup(String ownerUid, String groupId) {
        of(groups, ownerUid).remove(groupId);
    }

    /** All the owner's friends. */
    public List<ContactEntity> getFriends(String ownerUid) {
        return new ArrayList<>(of(friends, ownerUid).values());
    }

    /** All the owner's groups. */
    public List<GroupEntity> getGroups(String ownerUid) {
        return new ArrayList<>(of(groups, ownerUid).values());
    }

    /** The owner's friends in the subset ugUuid, by sort initial; the default subset also takes those in no known subset. */
    public List<ContactEntity> getFriendsWithSubset(String ownerUid, String ugUuid, boolean isDefault) {
        Map<String, SubsetEntity> known = of(subsets, ownerUid);
        List<ContactEntity> list = new ArrayList<>();
        for (ContactEntity friend : of(friends, ownerUid).values()) {
            boolean inIt = ugUuid != null && ugUuid.equals(friend.ugUuid);
            if (inIt || isDefault && (friend.ugUuid == null || !known.containsKey(friend.ugUuid))) {
                list.add(friend);
            }
        }
        list.sort((a, b) -> String.valueOf(a.py).compareTo(String.valueOf(b.py)));
        return list;
    }

    /** The owner's groups, by name. */
    public List<GroupEntity> getGroupPages(String ownerUid) {
        List<GroupEntity> list = new ArrayList<>(of(groups, ownerUid).values());
        list.sort((a, b) -> String.valueOf(a.groupName).compareTo(String.valueOf(b.groupName)));
        return list;
    }
}
