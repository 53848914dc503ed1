package com.pelsavia.im.chat.api;

import com.pelsavia.base.http.model.LoginModel;
import com.pelsavia.imsdk.netty.model.MsgBean;

import unnamed.ApiRequest;
import unnamed.UserManager;

/** Every message pinned in the group that the user sees (for all, or for the user), oldest pin first. */
public class GroupUpTopListApi implements ApiRequest {
    private String groupId;
    private String userUid;

    @Override
    public String getApi() {
        return "/group/upTop/list";
    }

    public GroupUpTopListApi setGroupId(String groupId) {
        this.groupId = groupId;
        return this;
    }

    public GroupUpTopListApi setUserUid(String userUid) {
        this.userUid = userUid;
        return this;
    }

    /** A pinned message as the server lists it, with its pin state for the user. */
    public static class MsgModel {
        public String sMsgId;
        public String fp;
        public String targetId;
        public String fromRealUid;
        public String fromNickName;
        public String fromRealName;
        public String fromAvatar;
        public int messageType;
        public String content;
        public String quoteID;
        public String filePath;
        public String thumbPath;
        public long localSendTime;
        public int upTopStatus;

        /** The message as the SDK holds it; null for an entry without a message id. */
        public MsgBean convert() {
            if (sMsgId == null) {
                return null;
            }
            MsgBean msg = new MsgBean();
            msg.sMsgId = sMsgId;
            msg.fp = fp;
            msg.chatType = MsgBean.CHAT_GROUP;
            msg.targetId = targetId;
            msg.fromRealUid = fromRealUid;
            msg.fromNickName = fromNickName;
            msg.fromRealName = fromRealName;
            msg.fromAvatar = fromAvatar;
            msg.messageType = messageType;
            msg.content = content;
            msg.quoteID = quoteID;
            msg.filePath = filePath;
            msg.thumbPath = thumbPath;
            msg.localSendTime = localSendTime;
            msg.sendStatus = MsgBean.STATUS_SENT;
            LoginModel me = UserManager.getInstance().getLoginModel();
            msg.isMeSend = me != null && fromRealUid != null && fromRealUid.equals(me.getUserUID());
            msg.currentGroupUpTopStatus = upTopStatus;
            return msg;
        }
    }
}
