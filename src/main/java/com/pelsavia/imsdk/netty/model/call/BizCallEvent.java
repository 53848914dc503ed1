package com.pelsavia.imsdk.netty.model.call;

import java.util.List;

/**
 * A group call step as the business call path reports it: status 1 started, 11 ended, 9/10 members
 * joined, 3/4/5/7/12 members left; operatedUsers are the members of this step.
 */
public class BizCallEvent implements ICallEvent {
    public int status;
    public String chatId;
    public String callId;
    public boolean video;
    public List<CallMemberDTO> roomUsers;
    public List<CallMemberDTO> operatedUsers;

    public BizCallEvent() {
    }

    /** The ongoing call as a started step. */
    public BizCallEvent(GroupCallEvent call) {
        status = call.status;
        chatId = call.chatId;
        callId = call.hash;
        video = call.mode == 0;
        roomUsers = call.participantDTOs;
    }

    public int getStatus() {
        return status;
    }

    public String getChatId() {
        return chatId;
    }

    public String getCallId() {
        return callId;
    }

    public boolean isVideo() {
        return video;
    }

    public List<CallMemberDTO> getRoomUsers() {
        return roomUsers;
    }

    public List<CallMemberDTO> getOperatedUsers() {
        return operatedUsers;
    }
}
