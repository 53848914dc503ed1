package com.pelsavia.im.chat.bean;

import android.util.Pair;

import com.google.gson.reflect.TypeToken;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.contact.model.ContactEntity;
import com.pelsavia.imsdk.db.greendao.GroupEntity;

import java.util.ArrayList;
import java.util.List;

import unnamed.JsonUtil;

/** A friend or a group picked as a recipient: its id and kind, with the name and avatar shown. */
public class ContactSelectVO {
    public static final int TYPE_FRIEND = 0;
    public static final int TYPE_GROUP = 1;

    public String id;
    public int type;
    public String name;
    public String avatar;

    public ContactSelectVO() {
    }

    public ContactSelectVO(ContactEntity friend) {
        id = friend.getFriendUserUID();
        type = TYPE_FRIEND;
        name = friend.getNickNameOrRemark();
        avatar = friend.getAvatar();
    }

    public ContactSelectVO(GroupEntity group) {
        id = group.getGroupId();
        type = TYPE_GROUP;
        name = group.getGroupName();
        avatar = group.getGroupAvatar();
    }

    /** The picks in a JSON list of rows (as the picker returns them), by id and kind alone. */
    public static List<ContactSelectVO> fullListConvert2SimpleList(String selectedIdsJson) {
        List<ContactSelectVO> full = JsonUtil.getGson().fromJson(selectedIdsJson, new TypeToken<List<ContactSelectVO>>() { }.getType());
        List<ContactSelectVO> simple = new ArrayList<>();
        if (full != null) {
            for (ContactSelectVO row : full) {
                ContactSelectVO pick = new ContactSelectVO();
                pick.id = row.id;
                pick.type = row.type;
                simple.add(pick);
            }
        }
        return simple;
    }

    /** The picks the owner still has as friends or groups, with their names and avatars. */
    public static List<ContactSelectVO> simpleListConvert2FullList(String ownerUid, List<ContactSelectVO> simpleList) {
        List<ContactSelectVO> full = new ArrayList<>();
        for (ContactSelectVO pick : simpleList) {
            if (pick.type == TYPE_GROUP) {
                GroupEntity group = ContactDaoManager.getInstance().getGroup(ownerUid, pick.id);
                if (group != null) {
                    full.add(new ContactSelectVO(group));
                }
            } else {
                ContactEntity friend = ContactDaoManager.getInstance().getFriend(ownerUid, pick.id);
                if (friend != null) {
                    full.add(new ContactSelectVO(friend));
                }
            }
        }
        return full;
    }

    /** The friends' uids (first) and the groups' ids (second). */
    public static Pair<List<String>, List<String>> fullListCovert2SplitList(List<ContactSelectVO> list) {
        List<String> users = new ArrayList<>();
        List<String> groups = new ArrayList<>();
        for (ContactSelectVO row : list) {
            (row.type == TYPE_GROUP ? groups : users).add(row.id);
        }
        return new Pair<>(users, groups);
    }
}
