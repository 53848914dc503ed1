package com.pelsavia.imsdk.contact.adapter;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.pelsavia.imsdk.contact.model.ContactEntity;

import java.util.List;

/** The friend list by subsets; its rows are ContactItems. */
public class ContactSubsetAdapter {
    /** A friend's row, and whether the friend is online. */
    public static class ContactItem extends BaseNode {
        private final ContactEntity contact;
        public final boolean online;

        public ContactItem(ContactEntity contact, boolean online) {
            this.contact = contact;
            this.online = online;
        }

        public ContactEntity getContact() {
            return contact;
        }

        @Override
        public List<BaseNode> getChildNode() {
            return null;
        }
    }
}
