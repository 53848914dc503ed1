/*
 * Checks ChatBottomBar inside a real view tree: typing with mentions, quotes, emoji and sticker
 * panels, voice recording by touch, and the role-based menu. open must run first in each test. It
 * builds a vertical layout whose weighted content area holds the chat RecyclerView, with the bar
 * below it, and hands that content area to the bar. Every ChatBottomBarListener callback writes a
 * short line into told, and menu clicks write their ids into menus, so the assertions read what
 * the bar reported in the order it reported it. Tests that need packages from the server call
 * signIn before open.
 */
package com.pelsavia.im.chat.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonPrimitive;
import com.pelsavia.base.http.api.UserRoleAuthorityApi;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.activity.StickersMallActivity;
import com.pelsavia.im.chat.adapter.ChatLinkRvAdapter;
import com.pelsavia.im.chat.bean.StickersBean;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.SessionFixture;
import unnamed.TextEmojiFilter;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class ChatBottomBarTest extends SessionFixture {
    /**
     * Each listener callback appends one short line here, and assertions index into it by
     * position, so the order of events matters.
     */
    private final List<String> told = new ArrayList<>();
    private final List<Integer> menus = new ArrayList<>();
    private AppCompatActivity activity;
    private ChatBottomBar bar;

    private void open() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout content = new FrameLayout(activity);
        RecyclerView list = new RecyclerView(activity);
        list.setId(R.id.chat_rv);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ChatLinkRvAdapter(new ArrayList<>()));
        content.addView(list);
        // Height 0 with weight 1 lets the content area take the space the bar leaves over.
        root.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        bar = new ChatBottomBar(activity, null);
        root.addView(bar);
        activity.setContentView(root);
        // Called after the activity's own setContentView, once both content and bar are in the
        // same attached tree.
        bar.setContentView(content);
        bar.setOnChatBottomMenuClickListener(menus::add);
        bar.setChatListener(new ChatBottomBar.ChatBottomBarListener() {
            @Override
            public void onSendMessage(String text, ArrayList<HashMap<String, Object>> atInfo) {
                told.add("send " + text + " " + atInfo.get(0).get("uid") + " " + atInfo.get(0).get("start") + "-" + atInfo.get(0).get("end"));
            }

            @Override
            public void onAudioSend(String path) {
                told.add("voice");
            }

            @Override
            public void onStickerSend(StickersBean sticker) {
                told.add("sticker " + sticker.getId());
            }

            @Override
            public void onQuoteDelete() {
                told.add("quote deleted");
            }

            @Override
            public void onQuoteCleared() {
                told.add("quote cleared");
            }

            @Override
            public void onMentionTrigger() {
                told.add("@");
            }
        });
    }

    private void idle(long ms) {
        // Runs the main looper forward by the given time, so posted and delayed work such as panel
        // animations and recording timers gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void typedTextGoesWithItsMentionsAndAQuoteShowsUntilClosed() {
        open();
        bar.getInput().append("@");
        // Typing "@" on its own calls onMentionTrigger.
        assertEquals(List.of("@"), told);
        bar.insertAtMention("10002", "Bobby", false);
        bar.getInput().append("hi");
        bar.sendIcon.performClick();
        // The sent text is "@Bobby hi". The range 0-7 covers "@Bobby " with its trailing space,
        // which is seven characters, and the typed "@" is not doubled.
        assertEquals("send @Bobby hi 10002 0-7", told.get(1));

        bar.showQuote("Bobby", "hello");
        assertEquals(View.VISIBLE, bar.quoteLayout.getVisibility());
        assertEquals("Reply to Bobby:", bar.quoteNameText.getText().toString());
        bar.quoteDeleteIcon.performClick();
        assertEquals(View.GONE, bar.quoteLayout.getVisibility());
        // The close icon reports onQuoteCleared rather than onQuoteDelete, as the third entry in
        // told.
        assertEquals("quote cleared", told.get(2));
    }

    @Test
    public void emojiAndQuickEmojiGoIntoTheTextAndAStickerIsSent() throws Exception {
        signIn();
        // Adds package p1 to the signed-in user's added-packages list in the fake server's store
        // before the bar loads its packages.
        server.store.list(server.store.table("stickerPackagesAdded"), "10001").add(new JsonPrimitive("p1"));
        open();
        bar.quickEmojiRecycler.getChildAt(0).performClick();
        // The first quick-emoji cell inserts emojiTexts[1], not index 0.
        assertEquals(TextEmojiFilter.emojiTexts[1], bar.getInput().getText().toString());

        bar.emojiIcon.performClick();
        // Packages load asynchronously, so the test waits until p1 is present, then idles briefly
        // so the pager lays out its pages.
        await(() -> bar.emojiPackages.stream().anyMatch(p -> "p1".equals(p.id)));
        idle(10);
        assertEquals(View.VISIBLE, bar.emojiPanel.getVisibility());
        RecyclerView emojiGrid = (RecyclerView) ((ViewGroup) bar.emojiPager.getChildAt(0)).getChildAt(0);
        emojiGrid.getChildAt(2).performClick();
        assertEquals(TextEmojiFilter.emojiTexts[1] + TextEmojiFilter.emojiTexts[2], bar.getInput().getText().toString());
        // The last cell of the emoji grid removes the last emoji, which leaves only the quick
        // emoji from before.
        emojiGrid.getChildAt(emojiGrid.getChildCount() - 1).performClick();
        assertEquals(TextEmojiFilter.emojiTexts[1], bar.getInput().getText().toString());

        // The sticker page is found by its position in emojiPackages rather than at a fixed index,
        // because the packages ahead of p1 come from the bar.
        int page = bar.emojiPackages.indexOf(bar.emojiPackages.stream().filter(p -> "p1".equals(p.id)).findFirst().get());
        bar.emojiPager.setCurrentItem(page);
        idle(10);
        RecyclerView stickers = (RecyclerView) ((ViewGroup) bar.emojiPager.getChildAt(page)).getChildAt(0);
        stickers.getChildAt(0).performClick();
        assertEquals("sticker s1-1", told.get(told.size() - 1));
        bar.emojiSearchIcon.performClick();
        assertEquals(StickersMallActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPanelOfTheDefaultPackagesKeepsToThemWhenThePackagesRefresh() throws Exception {
        signIn();
        server.store.list(server.store.table("stickerPackagesAdded"), "10001").add(new JsonPrimitive("p9"));
        open();
        // Set before the panel is opened, so the load that follows sees it. The result holds p9
        // but no "collect" package.
        bar.useDefaultEmojiPackages = false;
        bar.emojiIcon.performClick();
        await(() -> bar.emojiPackages.stream().anyMatch(p -> "p9".equals(p.id)));
        assertTrue(bar.emojiPackages.stream().noneMatch(p -> "collect".equals(p.id)));
    }

    private void press(int action, float y) {
        // Sends an event at x 10 and the given y straight to the recorder, then idles 1 ms so
        // handlers posted by the touch run.
        bar.audioRecorder.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0));
        idle(1);
    }

    @Test
    public void aVoiceMessageIsSentOnReleaseCancelledAboveAndRefusedWhenShort() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        open();
        bar.sendAudioIcon.performClick();
        // The 300 ms idle lets the audio panel finish showing before it is checked.
        idle(300);
        assertEquals(View.VISIBLE, bar.audioPanel.getVisibility());
        press(MotionEvent.ACTION_DOWN, 10);
        assertEquals(View.GONE, bar.chatLayout.getVisibility());
        idle(1500);
        // After 1.5 s of holding, a move far above the button shows the cancel hint. The release
        // at y 10, back inside, still sends.
        press(MotionEvent.ACTION_MOVE, -200);
        assertEquals("Release to cancel", bar.tipsText.getText().toString());
        press(MotionEvent.ACTION_UP, 10);
        assertEquals(List.of("voice"), told);
        assertEquals(View.VISIBLE, bar.chatLayout.getVisibility());

        press(MotionEvent.ACTION_DOWN, 10);
        idle(1500);
        press(MotionEvent.ACTION_UP, -200);
        assertEquals("Recording cancelled", ShadowToast.getTextOfLatestToast());
        press(MotionEvent.ACTION_DOWN, 10);
        idle(200);
        press(MotionEvent.ACTION_UP, 10);
        assertEquals("Too short to send", ShadowToast.getTextOfLatestToast());
        // The cancelled release and the 200 ms press send nothing; each only shows a toast, so
        // told still holds the single voice entry.
        assertEquals(1, told.size());
    }

    @Test
    public void theMenuShowsWhatTheRoleAllowsAndTellsWhichWasTapped() {
        UserRoleAuthorityApi.UserRoleAuthorityBean rights = new UserRoleAuthorityApi.UserRoleAuthorityBean();
        rights.upFile = new UserRoleAuthorityApi.ConfigItem();
        rights.upFile.configValue = "true";
        UserManager.getInstance().saveRoleAuthority(rights);
        // translateSwitch is a static setting, so it is put back to false at the end to keep other
        // tests from seeing it.
        AppConfig.translateSwitch = true;
        open();
        assertEquals(View.VISIBLE, bar.fileMenuIcon.getVisibility());
        assertEquals(View.GONE, bar.imageMenuIcon.getVisibility());
        assertEquals(View.VISIBLE, bar.translateMenuIcon.getVisibility());
        assertEquals(View.GONE, bar.envelopeMenuIcon.getVisibility());
        bar.videoMenuIcon.performClick();
        bar.fileMenuIcon.performClick();
        bar.setMenuItemVisible(1001, false);
        // Clicks are reported in the order they happen, 1001 for the video item and 1003 for the
        // file item. Hiding 1001 hides the video call widget.
        assertEquals(List.of(1001, 1003), menus);
        assertEquals(View.GONE, bar.getVideoCallMenuWidget().getVisibility());
        AppConfig.translateSwitch = false;
    }
}
