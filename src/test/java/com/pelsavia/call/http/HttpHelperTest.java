/*
 * Each test signs in through the inherited signIn, then sends HttpHelper call requests and checks
 * their replies. RawLink connections, opened with other users' tokens, act as the other side: next
 * reads their pushed "phoneCall" or "groupCall" events, and request sends their own requests.
 * Together the tests cover one-to-one and group call flows, and the refusals that the success
 * guards turn into exceptions.
 */
package com.pelsavia.call.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.hjq.http.exception.NetworkException;
import com.hjq.http.lifecycle.ApplicationLifecycle;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.call.http.api.PhoneCallApi;
import com.pelsavia.imsdk.netty.model.call.CallMemberDTO;
import com.pelsavia.imsdk.netty.model.call.GroupCallEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.SessionFixture;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest extends SessionFixture {
    /**
     * The application-wide lifecycle is the owner of every request, since no activity exists in
     * these tests.
     */
    private static final ApplicationLifecycle OWNER = ApplicationLifecycle.getInstance();
    private final HttpHelper calls = HttpHelper.INSTANCE;

    /**
     * Members that carry only an id, in the given order, for the lists the group tests compare.
     */
    private static List<CallMemberDTO> people(String... ids) {
        List<CallMemberDTO> list = new ArrayList<>();
        for (String id : ids) {
            CallMemberDTO m = new CallMemberDTO();
            m.setId(id);
            list.add(m);
        }
        return list;
    }

    @Test
    public void aOneToOneCallIsRequestedAcceptedConfirmedAndDiscarded() throws Exception {
        signIn();
        try (RawLink bob = new RawLink("token-bob")) {
            PhoneCallApi.PhoneCall asked = calls.requestSingleCall(OWNER, 1, "10002").getData();
            assertEquals("requested", bob.next("phoneCall").getAsJsonObject().get("state").getAsString());
            // The callee accepts before the caller confirms; confirming earlier is refused with
            // 409 in refusedStepsFailTheGuards.
            bob.request("/phone/acceptCall", "hash", asked.hash);
            assertEquals("confirmed", calls.confirmSingleCall(OWNER, asked.hash).getData().state);
            assertEquals("confirmed", bob.next("phoneCall").getAsJsonObject().get("state").getAsString());
            calls.discardSingleCall(OWNER, asked.hash, "hang up");
            JsonObject ended = bob.next("phoneCall").getAsJsonObject();
            assertEquals("discarded", ended.get("state").getAsString());
            assertEquals("hang up", ended.get("reason").getAsString());

            // The reverse direction: the other side calls 10001 with mode 0, and this side
            // accepts.
            String hash = bob.request("/phone/requestCall", "to_id", "10001", "mode", "0").getAsJsonObject().get("hash").getAsString();
            assertEquals("accepted", calls.acceptSingleCall(OWNER, hash).getData().state);
            assertEquals("accepted", bob.next("phoneCall").getAsJsonObject().get("state").getAsString());
        }
    }

    @Test
    public void aGroupCallRingsTheOthersTakesInvitesAndEndsWhenTheLastLeaves() throws Exception {
        signIn();
        UserInfoApi.UserInfo me = new UserInfoApi.UserInfo();
        me.userUid = "10001";
        // Saves a profile with uid 10001 before the group calls; the assertions below expect that
        // member on the participant list and not among the invitees.
        UserManager.getInstance().saveUserInfo(me);
        try (RawLink bob = new RawLink("token-bob"); RawLink carol = new RawLink("token-carol")) {
            GroupCallEvent call = calls.requestGroupCall(OWNER, 0, "20001", people("10001", "10002")).getData();
            assertEquals(people("10002"), call.invitedDTOs);
            assertEquals(people("10001"), call.participantDTOs);
            assertEquals(call.hash, bob.next("groupCall").getAsJsonObject().get("hash").getAsString());
            bob.request("/phone/group/accept", "hash", call.hash);

            // 10001 is already in the call, so 10003 alone is expected back as invited, and
            // carol's link then sees the call's hash.
            GroupCallEvent invited = calls.inviteGroupCallMembers(OWNER, call.hash, people("10001", "10003")).getData();
            assertEquals(people("10003"), invited.invitedDTOs);
            assertEquals(call.hash, carol.next("groupCall").getAsJsonObject().get("hash").getAsString());

            // Leaving while bob is still in yields status 1, and after rejoining 10001 is the
            // second participant; once bob and carol have discarded too, the same leave yields 11.
            assertEquals(1, calls.discardGroupCall(OWNER, call.hash, "left").getData().status);
            assertEquals(people("10001"), calls.joinGroupCall(OWNER, call.hash).getData().participantDTOs.subList(1, 2));
            bob.request("/phone/group/discard", "hash", call.hash);
            carol.request("/phone/group/discard", "hash", call.hash);
            assertEquals(11, calls.discardGroupCall(OWNER, call.hash, "left").getData().status);

            // to_id goes as a JSON array in text; accepting puts 10001 after the caller 10002 on
            // the participant list.
            String hash = bob.request("/phone/group/request", "chatId", "20002", "mode", "1", "to_id", "[\"10001\"]").getAsJsonObject().get("hash").getAsString();
            assertEquals(people("10002", "10001"), calls.acceptGroupCall(OWNER, hash).getData().participantDTOs);
        }
    }

    @Test
    public void refusedStepsFailTheGuards() throws Exception {
        signIn();
        HttpData<PhoneCallApi.PhoneCall> early = calls.requestSingleCall(OWNER, 1, "10003");
        assertTrue(calls.isResponseSuccessWithData(early));
        HttpData<PhoneCallApi.PhoneCall> confirmTooSoon = calls.confirmSingleCall(OWNER, early.getData().hash);
        assertEquals(409, confirmTooSoon.getCode());
        assertThrows(NetworkException.class, () -> calls.isResponseSuccess(confirmTooSoon));
        // Two group requests in chat 20001 with no discard between them: the second, made while
        // the first is open, is expected to fail the data guard, and busy is discarded only after
        // that check.
        HttpData<GroupCallEvent> busy = calls.requestGroupCall(OWNER, 0, "20001", null);
        HttpData<GroupCallEvent> again = calls.requestGroupCall(OWNER, 0, "20001", null);
        assertThrows(NetworkException.class, () -> calls.isResponseSuccessWithData(again));
        assertTrue(calls.isResponseSuccess(calls.discardGroupCall(OWNER, busy.getData().hash, "")));
        // A request in chat 20003 is expected to be refused as well.
        assertThrows(NetworkException.class, () -> calls.isResponseSuccess(calls.requestGroupCall(OWNER, 0, "20003", null)));
    }
}
