/*
 * Holds one discovery page as the server describes it: an id to tell entries apart, a display name
 * and icon, and the address to open. All four fields are public and are also read through getters.
 */
package com.pelsavia.base.quickweb;

/** A discovery page: its id, name, icon and address. */
public class DiscoveryEntity {
    public String discoverUuid;
    public String discoverName;
    public String discoverIcon;
    public String discoverUrl;

    public String getDiscoverUuid() {
        return discoverUuid;
    }

    public String getDiscoverName() {
        return discoverName;
    }

    public String getDiscoverIcon() {
        return discoverIcon;
    }

    public String getDiscoverUrl() {
        return discoverUrl;
    }
}
