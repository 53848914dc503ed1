package com.pelsavia.im.chat.adapter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelsavia.base.http.api.GroupActiveConfigurationApi;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.viewholder.BaseMessageHolder;
import com.pelsavia.imsdk.netty.model.GroupMember;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSession;
import unnamed.GroupMembersCallback;
import unnamed.JsonUtil;
import unnamed.MessageHolderFactory;
import unnamed.MessageViewType;
import unnamed.SessionFixture;

@RunWith(RobolectricTestRunner.class)
public class ChatListAdapterTest extends SessionFixture {
    private final List<MsgBean> messages = new ArrayList<>();
    private final List<String> receipts = new ArrayList<>();
    private final List<Integer> counts = new ArrayList<>();

    private RecyclerView show(ChatListAdapter adapter) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        adapter.setReceiptListener(receipts::add);
        adapter.setOnMultiSelectCountChangeListener((count, red) -> counts.add(count));
        rv.setAdapter(adapter);
        activity.setContentView(rv);
        shadowOf(Looper.getMainLooper()).idle();
        return rv;
    }

    private static int avatarAt(RecyclerView rv, int row) {
        android.view.ViewGroup line = rv.getChildAt(row).findViewById(R.id.area_row);
        return line.indexOfChild(line.findViewById(R.id.item_message_text_avatar));
    }

    private static String text(RecyclerView rv, int row, int id) {
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static MsgBean message(int type, String content) {
        MsgBean msg = new MsgBean();
        msg.fp = "fp-" + System.nanoTime();
        msg.messageType = type;
        msg.content = content;
        return msg;
    }

    @Test
    public void eachKindShowsInItsRowAndSideAndReceivedOnesAreAcknowledged() throws Exception {
        signIn();
        List<GroupMember> members = new ArrayList<>();
        AppSession.getInstance().getGroupMembers("20001", new GroupMembersCallback() {
            @Override
            public void onSuccess(List<GroupMember> list) {
                members.addAll(list);
            }

            @Override
            public void onFail(int code, String message) {
            }
        });
        await(() -> !members.isEmpty());
        try (RawLink bob = new RawLink("token-bob")) {
            String[][] sent = {{"0", "{\"content\":\"hello\"}"}, {"4", "{\"duration\":3}"}, {"20", "{\"isVideo\":true,\"duration\":65}"},
                {"100", "{\"content\":\"Carol joined\"}"}, {"1", "{}"}};
            for (String[] m : sent) {
                bob.request("/message/send", "targetId", "20001", "chatType", "1", "messageType", m[0], "fp", "b" + System.nanoTime(), "content", m[1]);
            }
        }
        MsgBean mine = message(0, "{\"content\":\"hi all\"}");
        mine.targetId = "20001";
        mine.chatType = MsgBean.CHAT_GROUP;
        AppSession.getInstance().sendMessage(mine);
        await(() -> mine.getsMsgId() != null);
        AppSession.getInstance().queryLatestMessages("20001", true, 0, (list, more, latest) -> messages.addAll(list.subList(list.size() - 6, list.size())));
        await(() -> !messages.isEmpty());

        RecyclerView rv = show(new ChatListAdapter(messages, "20001", true, RuntimeEnvironment.getApplication()));
        assertEquals("hello", text(rv, 0, R.id.item_message_text_content_tv));
        assertEquals("Bobby", text(rv, 0, R.id.item_message_text_nickname_tv));
        assertEquals("Admin", text(rv, 0, R.id.item_message_text_role));
        assertEquals(1, avatarAt(rv, 0));
        assertEquals("3\"", text(rv, 1, R.id.tv_voice_length));
        assertEquals("Call duration 01:05", text(rv, 2, R.id.item_message_text_content_tv));
        assertEquals("Carol joined", text(rv, 3, R.id.item_message_text_content_tv));
        assertEquals(View.VISIBLE, rv.getChildAt(4).findViewById(R.id.iv_content).getVisibility());
        assertEquals("hi all", text(rv, 5, R.id.item_message_text_content_tv));
        assertEquals("my avatar on the other side", 2, avatarAt(rv, 5));
        assertEquals(View.GONE, rv.getChildAt(5).findViewById(R.id.item_message_text_nickname_tv).getVisibility());

        MsgBean hello = messages.get(0);
        assertTrue(receipts.contains(hello.getsMsgId() + "_10002_" + hello.getFp()));
        assertEquals("no receipt for my message or a voice message before it plays", 4, receipts.size());
    }

    @Test
    public void aLocatedRowFlashesOnce() {
        messages.add(message(0, "{\"content\":\"a\"}"));
        messages.add(message(0, "{\"content\":\"b\"}"));
        ChatListAdapter adapter = new ChatListAdapter(messages, "10002", false, RuntimeEnvironment.getApplication());
        RecyclerView rv = show(adapter);
        adapter.setHighlightPosition(1);
        adapter.notifyItemChanged(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, adapter.highlightPosition);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, rv.getChildAt(1).findViewById(R.id.bg_item).getAlpha(), 0f);
    }

    @Test
    public void multiSelectSkipsTheKindsThatCannotBeSelectedAndStopsAtAHundred() {
        for (int type : new int[] {0, 20, 100, 1, 18, 5}) {
            messages.add(message(type, "{}"));
        }
        ChatListAdapter adapter = new ChatListAdapter(messages, "10002", false, RuntimeEnvironment.getApplication());
        RecyclerView rv = show(adapter);
        adapter.enterMultiSelect(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1), counts);
        assertEquals(View.VISIBLE, rv.getChildAt(0).findViewById(R.id.checkBox).getVisibility());
        rv.getChildAt(0).findViewById(R.id.area_long_click).performClick();
        assertEquals(2, adapter.getSelectedMessages().size());

        adapter.selectMessagesFrom(0);
        assertEquals(List.of(messages.get(0), messages.get(3), messages.get(5)), adapter.getSelectedMessages());
        for (int i = 0; i < 120; i++) {
            messages.add(message(0, "{}"));
        }
        adapter.selectMessagesFrom(0);
        assertEquals(100, adapter.getSelectedMessages().size());
        assertEquals("You can select at most 100 messages", ShadowToast.getTextOfLatestToast());
        assertFalse(adapter.onSelectChange(true, 125));
        adapter.exitMultiSelect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, rv.getChildAt(0).findViewById(R.id.checkBox).getVisibility());
    }

    @Test
    public void rowTypesFollowKindQuoteCallNoticeAndSide() {
        MsgBean quote = message(0, "{}");
        quote.quoteID = "q1";
        MsgBean unquoted = message(0, "{}");
        unquoted.quoteID = "null";
        MsgBean callNotice = message(100, "{}");
        callNotice.displayType = 504;
        MsgBean mine = message(4, "{}");
        mine.isMeSend = true;
        messages.addAll(List.of(quote, unquoted, callNotice, mine));
        ChatListAdapter adapter = new ChatListAdapter(messages, "20001", true, RuntimeEnvironment.getApplication());
        int[] kinds = new int[4];
        for (int i = 0; i < 4; i++) {
            kinds[i] = MessageViewType.getMessageType(adapter.getItemViewType(i));
        }
        assertArrayEquals(new int[] {500, 0, 20, 4}, kinds);
        assertTrue(MessageViewType.isMeSend(adapter.getItemViewType(3)));

        BaseMessageHolder holder = MessageHolderFactory.create(new FrameLayout(RuntimeEnvironment.getApplication()), adapter.getItemViewType(1));
        holder.setShowRole(true);
        GroupActiveConfigurationApi.Result levels = JsonUtil.getGson().fromJson(
                "{levels:[{alias:Legend,minScore:1000},{alias:Regular,minScore:200},{alias:New,minScore:0}]}", GroupActiveConfigurationApi.Result.class);
        holder.bindRoleAlias(1, 500, true, levels);
        assertEquals("Regular Admin", holder.roleView.getText().toString());
        holder.bindRoleAlias(0, 1500, true, levels);
        assertEquals("Legend", holder.roleView.getText().toString());
        holder.bindRoleAlias(3, 1500, true, levels);
        assertEquals(View.GONE, holder.roleView.getVisibility());
    }
}
