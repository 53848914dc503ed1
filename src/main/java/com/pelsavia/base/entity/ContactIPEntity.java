package com.pelsavia.base.entity;

/** Where a contact is signed in from, as the presence push tells it. */
public class ContactIPEntity {
    public String ip;
    public String area;

    public String getIp() {
        return ip;
    }

    public String getArea() {
        return area;
    }
}
