/*
 * Holds the request that resolves a group's shared code and the shape of its reply. setCode fills
 * the only request field, and the reply maps onto GroupData, which nests the group's details and a
 * list of members. GroupData and both of its nested types implement Serializable, so a resolved
 * group can go through Java serialization as a whole, with every nested object included.
 */
package com.pelsavia.base.http.api;

import java.io.Serializable;
import java.util.List;

import unnamed.ApiRequest;

/** What a group's shared code (GroupQrCodeApi) stands for: the group, its members and who shared it. */
public class QrCodeResolverApi implements ApiRequest {
    private String code;

    @Override
    public String getApi() {
        return "/group/qrcode/resolve";
    }

    /**
     * Returns this request, so the code can be set in the same expression that creates it.
     */
    public QrCodeResolverApi setCode(String code) {
        this.code = code;
        return this;
    }

    public static class GroupData implements Serializable {
        public GroupInfo groupInfo;
        public List<GroupMemberListBean> groupMemberList;
        public String shareUserUid;
        /** "1": only the group's owner and admins see its member count. */
        public String showGroupCountOfAdm;

        public GroupInfo getGroupInfo() {
            return groupInfo;
        }

        public List<GroupMemberListBean> getGroupMemberList() {
            return groupMemberList;
        }

        public String getShareUserUid() {
            return shareUserUid;
        }

        public String getShowGroupCountOfAdm() {
            return showGroupCountOfAdm;
        }

        public static class GroupInfo implements Serializable {
            public String gid;
            public String gName;
            public String avatar;
            /**
             * The count as the server sent it; whether a viewer may be shown it depends on
             * showGroupCountOfAdm.
             */
            public int groupMemberCount;
            /** 1: joining needs the owner's or an admin's agreement. */
            public int isNeedVerify;

            public String getGid() {
                return gid;
            }

            public String getgName() {
                return gName;
            }

            public String getAvatar() {
                return avatar;
            }

            public int getGroupMemberCount() {
                return groupMemberCount;
            }

            public int getIsNeedVerify() {
                return isNeedVerify;
            }
        }

        public static class GroupMemberListBean implements Serializable {
            public String userUid;
            public String nickName;
            public String userAvatarFileName;

            public String getUserUid() {
                return userUid;
            }

            public String getNickName() {
                return nickName;
            }

            public String getUserAvatarFileName() {
                return userAvatarFileName;
            }
        }
    }
}
