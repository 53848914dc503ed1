package com.pelsavia.imsdk.contact.model;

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
}
