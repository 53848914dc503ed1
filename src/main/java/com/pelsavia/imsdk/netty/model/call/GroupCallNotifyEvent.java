package com.pelsavia.imsdk.netty.model.call;

import java.util.List;

/** The group call as the server's call notices carry it (mode 0 video, other audio). */
public class GroupCallNotifyEvent extends GroupCallEvent implements ICallEvent {
    public String getChat_id() {
        return chatId;
    }

    public List<CallMemberDTO> getParticipantDTOs() {
        return participantDTOs;
    }

    public int getMode() {
        return mode;
    }

    public String getHash() {
        return hash;
    }
}
