// Stand-in for the com.ioik.network SDK's NavigationNodeEntity: a navigation node, which serves IM server lists.
package com.ioik.network.entity;

public class NavigationNodeEntity {
    /** The address that serves the IM server list. */
    public String url;
}
