/*
 * Robolectric tests for TextMsgHistoryFragment, the first tab of ChatHistoryActivity. The group
 * test opens the history the way the group's settings screen does, searches for a word padded with
 * spaces, narrows the hits to one sender through ChatHisSelectUserActivity and opens
 * GroupChatActivity at the hit. The one-to-one test searches a friend's chat, checks the sender's
 * nickname, then clears the chat on the server and checks the empty state. Both find the tab by
 * the tag a ViewPager fragment adapter gives page 0.
 */
package com.pelsavia.im.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelsavia.im.chat.FilesFixture;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.activity.ChatHisSelectUserActivity;
import com.pelsavia.im.chat.activity.ChatHistoryActivity;
import com.pelsavia.im.chat.activity.GroupChatActivity;
import com.pelsavia.im.chat.activity.GroupChatSettingActivity;
import com.pelsavia.imsdk.contact.model.ContactEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextMsgHistoryFragmentTest extends FilesFixture {
    @Test
    public void searchesTheGroupsTextsFiltersBySenderAndOpensTheChatAtOne() throws Exception {
        signInWithProfile();
        String word = "apple" + System.nanoTime();
        try (RawLink bob = new RawLink("token-bob"); RawLink carol = new RawLink("token-carol")) {
            // Bob's and Carol's messages contain the word and the banana message does not; the
            // content is JSON with a content field.
            bob.request("/message/send", "fp", "b-" + word, "chatType", "1", "targetId", "20001", "messageType", "0", "content", "{\"content\":\"an " + word + "\"}");
            carol.request("/message/send", "fp", "c-" + word, "chatType", "1", "targetId", "20001", "messageType", "0", "content", "{\"content\":\"" + word + " pie\"}");
            bob.request("/message/send", "fp", "n-" + word, "chatType", "1", "targetId", "20001", "messageType", "0", "content", "{\"content\":\"banana\"}");
        }
        // as the group's settings open it: the seeded group sets closeSearchUser
        GroupChatSettingActivity settings = Robolectric.buildActivity(GroupChatSettingActivity.class,
                GroupChatSettingActivity.createIntent(RuntimeEnvironment.getApplication(), "20001", "Team", "")).setup().get();
        // The setting row is clicked only after the group has loaded.
        await(() -> settings.group != null);
        settings.mBinding.groupSettingSearchHistory.performClick();
        // The history screen is built from the intent the settings screen started.
        ChatHistoryActivity screen = Robolectric.buildActivity(ChatHistoryActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        TextMsgHistoryFragment text = (TextMsgHistoryFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + screen.mBinding.chatHistoryVp.getId() + ":0");
        View tab = text.getView();
        ((EditText) tab.findViewById(R.id.chat_history_search_edt)).setText(" " + word + " ");
        tab.findViewById(R.id.search_iv).performClick();
        await(() -> text.msgList.size() == 2);
        // Carol's message was sent later and is listed first.
        assertEquals("c-" + word, text.msgList.get(0).getFp());
        // The first tv_content in the tab belongs to row 0 and shows the text without its JSON
        // wrapper.
        assertEquals(word + " pie", ((TextView) tab.findViewById(R.id.tv_content)).getText().toString());

        tab.findViewById(R.id.ll_select_user).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        // The text tab opens the picker with hisType 0.
        assertEquals(0, pick.getIntExtra("hisType", -1));
        ChatHisSelectUserActivity picker = Robolectric.buildActivity(ChatHisSelectUserActivity.class, pick).setup().get();
        await(() -> picker.inviteAdapter.getData().size() == 3);
        // Bob is picked by user id 10002 rather than by list position.
        ContactEntity bobby = picker.contacts.stream().filter(c -> c.getFriendUserUID().equals("10002")).findFirst().get();
        picker.mBinding.recList.getChildAt(picker.inviteAdapter.getData().indexOf(bobby)).performClick();
        picker.doneTv.performClick();
        // With Bob chosen only his hit remains.
        await(() -> text.msgList.size() == 1 && text.msgList.get(0).getFp().equals("b-" + word));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.tv_reset).getVisibility());

        ((ViewGroup) tab.findViewById(R.id.chat_history_text_rv)).getChildAt(0).performClick();
        // Clicking the hit starts GroupChatActivity with positionMsgFp set to its fp, so the chat
        // opens at that message.
        Intent chat = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("b-" + word, chat.getStringExtra("positionMsgFp"));
    }

    @Test
    public void aOneToOneSearchShowsTheFriendsNameAndNothingCleared() throws Exception {
        signInWithProfile();
        String word = "kiwi" + System.nanoTime();
        try (RawLink bob = new RawLink("token-bob")) {
            // chatType 0 and targetId ME send Bob's message directly to the signed-in user, as
            // plain text and not JSON.
            bob.request("/message/send", "fp", "k-" + word, "chatType", "0", "targetId", ME, "messageType", "0", "content", word);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatHistoryActivity.class).putExtra("chatId", "10002")
                .putExtra("isCloseSearchUser", true);
        ChatHistoryActivity screen = Robolectric.buildActivity(ChatHistoryActivity.class, intent).setup().get();
        TextMsgHistoryFragment text = (TextMsgHistoryFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + screen.mBinding.chatHistoryVp.getId() + ":0");
        EditText field = text.getView().findViewById(R.id.chat_history_search_edt);
        field.setText(word);
        text.getView().findViewById(R.id.search_iv).performClick();
        await(() -> text.msgList.size() == 1);
        // The hit carries the friend's nickname, Bobby.
        assertEquals("Bobby", text.msgList.get(0).getFromNickName());
        try (RawLink alice = new RawLink("token-alice")) {
            // Clears chat 10002 on the server through Alice's link.
            alice.request("/message/clear", "chatId", "10002");
        }
        // Searching again queries anew: no hits remain and noDataTv is shown.
        text.getView().findViewById(R.id.search_iv).performClick();
        await(() -> text.msgList.isEmpty() && text.noDataTv.getVisibility() == View.VISIBLE);
    }
}
