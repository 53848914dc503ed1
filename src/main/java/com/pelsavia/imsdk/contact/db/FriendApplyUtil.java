/*
 * Holds friend requests in memory, keyed first by the signed-in user's uid and then by the asker's
 * friendUid. A new request therefore replaces an earlier one from the same asker. Each call looks
 * up the current login again, so inserts and the unread count always use the map of whoever is
 * signed in at that moment.
 */
package com.pelsavia.imsdk.contact.db;

import com.pelsavia.imsdk.contact.model.FriendApplyEntity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.UserManager;

/** The signed-in user's friend requests, one per asking user, held in memory. */
public class FriendApplyUtil {
    private static final FriendApplyUtil INSTANCE = new FriendApplyUtil();
    private final Map<String, Map<String, FriendApplyEntity>> applies = new ConcurrentHashMap<>();

    public static FriendApplyUtil getInstance() {
        return INSTANCE;
    }

    private Map<String, FriendApplyEntity> mine() {
        String uid = UserManager.getInstance().getLoginModel() == null ? "" : UserManager.getInstance().getLoginModel().getUserUID();
        return applies.computeIfAbsent(String.valueOf(uid), u -> new ConcurrentHashMap<>());
    }

    /** Keeps the request in place of an earlier one from the same user. */
    public void insert(FriendApplyEntity entity) {
        mine().put(entity.friendUid, entity);
    }

    public void insertAll(List<FriendApplyEntity> entities) {
        for (FriendApplyEntity entity : entities) {
            insert(entity);
        }
    }

    public int getUnReadFriendApply() {
        int count = 0;
        for (FriendApplyEntity entity : mine().values()) {
            // Only isRead 0 counts as unread; any other value counts as read.
            if (entity.isRead == 0) {
                count++;
            }
        }
        return count;
    }
}
