package com.pelsavia.imsdk.netty.model.call;

import java.util.List;

/** A group call as the server keeps it: status 1 ongoing, 11 ended; who is in it and who is rung. */
public class GroupCallEvent {
    public String hash;
    public String chatId;
    public int mode;
    public int status;
    public String initiatorId;
    public List<CallMemberDTO> participantDTOs;
    public List<CallMemberDTO> invitedDTOs;
}
