package com.pelsavia.imsdk.contact.model;

import java.util.ArrayList;
import java.util.List;

/** One of the user's friend groups (subsets); every user has one default subset, unnamed until renamed. */
public class SubsetEntity {
    public String ugUuid;
    public String ugName;
    /** Place in the user's list, from 0. */
    public long ugOrder;
    /** 1: the default subset, where contacts of no other subset are. */
    public int ugDefault;

    public String getUgUuid() {
        return ugUuid;
    }

    public String getUgName() {
        return ugName;
    }

    public long getUgOrder() {
        return ugOrder;
    }

    public boolean isDefaultSubset() {
        return ugDefault == 1;
    }

    /** The subset's friends and how many of them are online, as a screen last filled them. */
    public transient List<ContactEntity> contactList = new ArrayList<>();
    public transient int onlineCount;

    public List<ContactEntity> getContactList() {
        return contactList;
    }

    public void setContactList(List<ContactEntity> contactList) {
        this.contactList = contactList;
    }

    public void setOnlineCount(int onlineCount) {
        this.onlineCount = onlineCount;
    }
}
