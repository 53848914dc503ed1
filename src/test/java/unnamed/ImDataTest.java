/*
 * Drives AppSession end to end against the test server after signIn. The first test sends a
 * message from the signed-in account to 10002 while a RawLink holds a second account's connection
 * with token-bob. It then follows the push, the send result, the reply, the history, the
 * conversation list and the read receipt. The second test fetches group info, group members and
 * friends. Callbacks collect results into local lists, and await polls them while running what
 * workers post to the main thread.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.JsonObject;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;
import com.pelsavia.imsdk.db.greendao.ConversationEntity;
import com.pelsavia.imsdk.db.greendao.GroupEntity;
import com.pelsavia.imsdk.netty.model.GroupMember;
import com.pelsavia.imsdk.netty.model.MergeForwardMessage;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImDataTest extends SessionFixture {
    @Test
    public void aMessageIsStoredDeliveredBothWaysAndListedInHistoryConversationsAndReceipts() throws Exception {
        signIn();
        AppSession alice = AppSession.getInstance();
        List<MsgBean> got = new ArrayList<>();
        List<Integer> results = new ArrayList<>();
        // This listener only receives events for conversation 10002, both incoming messages and
        // send results.
        alice.addNewMessageListener("10002", new MessageListener() {
            @Override
            public void onNewMessage(MsgBean msg, String conversationId) {
                got.add(msg);
            }

            @Override
            public void onMessageResult(MsgBean msg, int state) {
                results.add(state);
            }
        });
        // try-with-resources closes bob's socket even when an assertion fails.
        try (RawLink bob = new RawLink("token-bob")) {
            // A forward message with an empty merged list, addressed to 10002 as a single chat.
            MsgBean sent = MsgBean.obtainForwardMessage("10002", MsgBean.CHAT_SINGLE, MergeForwardMessage.obtain(0, "notes", List.of()));
            alice.sendMessage(sent);
            // next skips and queues any pushes of other types until a "message" push arrives.
            JsonObject pushed = bob.next("message").getAsJsonObject();
            assertEquals(sent.getFp(), pushed.get("fp").getAsString());
            await(() -> !results.isEmpty());
            // Exactly one result is expected, STATUS_SENT.
            assertEquals(List.of(MsgBean.STATUS_SENT), results);
            // The server-assigned message id must be copied back into the object that was sent.
            assertEquals(pushed.get("sMsgId").getAsString(), sent.getsMsgId());

            // Bob replies to 10001 through a raw request; fp bob-1 lets later checks find this
            // message.
            bob.request("/message/send", "targetId", "10001", "chatType", "0", "messageType", "18", "fp", "bob-1", "content", "{}");
            await(() -> !got.isEmpty());
            assertFalse(got.get(0).isMeSend());
            // The sender's nickname comes from the server's profile of bob, not from the request.
            assertEquals("Bobby", got.get(0).getFromNickName());

            List<MsgBean> history = new ArrayList<>();
            alice.queryLatestMessages("10002", true, 0, (list, hasMore, latest) -> history.addAll(list));
            await(() -> !history.isEmpty());
            // Only the last two history entries are compared, so older messages already stored do
            // not matter.
            assertEquals(List.of(sent.getFp(), "bob-1"), List.of(history.get(history.size() - 2).getFp(), history.get(history.size() - 1).getFp()));

            List<ConversationEntity> recent = new ArrayList<>();
            alice.loadConversations(false, new ConversationListener() {
                @Override
                public void onLoaded(int countTotal, List<ConversationEntity> all, List<ConversationEntity> newest) {
                    recent.addAll(newest);
                }
            });
            await(() -> !recent.isEmpty());
            assertEquals("10002", recent.get(0).getPeerUid());
            // Bob's unread reply keeps the count above zero until the receipt below.
            assertTrue(recent.get(0).unreadCount > 0);

            List<ConversationEntity> read = new ArrayList<>();
            // The receipt names bob's message by its server id.
            alice.sendReadReceipt(got.get(0).getsMsgId(), "10002", new ConversationCallback() {
                @Override
                public void onSuccess(ConversationEntity conversation) {
                    read.add(conversation);
                }

                @Override
                public void onFail(int code, String message) {
                    fail(message);
                }
            });
            // Bob must receive a "read" push that names his fp.
            assertTrue(bob.next("read").toString().contains("\"fp\":\"bob-1\""));
            await(() -> !read.isEmpty());
            assertEquals(0, read.get(0).unreadCount);
            // After the receipt, the locally stored copy of bob's message is marked read.
            assertEquals(MsgBean.STATUS_READ, alice.findMessage("10002", "bob-1").getSendStatus());
        }
    }

    @Test
    public void groupsAndFriendsComeFromTheServer() throws Exception {
        signIn();
        List<Object> answers = new ArrayList<>();
        GroupInfoCallback info = new GroupInfoCallback() {
            @Override
            public void onGroupInfo(GroupEntity group) {
                answers.add(group.getGroupName() + " role " + group.getUserGroupRole() + " of " + group.getMemberCount());
            }

            @Override
            public void onGroupState(GroupEntity group, int groupStatus) {
                answers.add(group.getGroupName() + " state " + groupStatus);
            }

            @Override
            public void onFail(int code, String message) {
                answers.add(code);
            }
        };
        // Expected: 20002 gives info, 20003 gives a state callback, and 29999 fails with 404; the
        // list assertion assumes answers arrive in request order.
        AppSession.getInstance().getGroupInfo("20002", info);
        AppSession.getInstance().getGroupInfo("20003", info);
        AppSession.getInstance().getGroupInfo("29999", info);
        AppSession.getInstance().getGroupMembers("20001", new GroupMembersCallback() {
            @Override
            public void onSuccess(List<GroupMember> members) {
                StringBuilder roles = new StringBuilder();
                // Each member appends nickname then role, giving "Ally2Bobby1Caz0".
                members.forEach(m -> roles.append(m.getUserNickname()).append(m.getRole()));
                answers.add(roles.toString());
            }

            @Override
            public void onFail(int code, String message) {
                answers.add(code);
            }
        });
        // Also waits for friend 10003 to be stored, which no call in this test requests.
        await(() -> answers.size() == 4 && ContactDaoManager.getInstance().getFriend("10001", "10003") != null);
        assertEquals(List.of("Friends role 0 of 2", "Others state -1", 404, "Ally2Bobby1Caz0"), answers);
        // getGroupMembers also fills GroupMemberCache, where Bobby (10002) has role 1.
        assertEquals(1, GroupMemberCache.getInstance().getMember("20001", "10002").getRole());
        assertEquals("Caz", ContactDaoManager.getInstance().getFriend("10001", "10003").getNickNameOrUserName());
    }
}
