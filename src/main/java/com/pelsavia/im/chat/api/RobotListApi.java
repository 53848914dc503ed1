/*
 * Asks for a group's robots by group id through a chained setter and the path from getApi;
 * RobotModel holds each robot's details as plain strings.
 */
package com.pelsavia.im.chat.api;

import unnamed.ApiRequest;

/** The group's robots. */
public class RobotListApi implements ApiRequest {
    private String groupId;

    @Override
    public String getApi() {
        return "/group/robot/list";
    }

    public RobotListApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    /** One robot of the group. */
    public static class RobotModel {
        public String robotId;
        public String name;
        public String avatar;
        public String description;
    }
}
