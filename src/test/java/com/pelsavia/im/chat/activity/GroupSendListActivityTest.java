/*
 * Tests the broadcast history list against the stub server. Before each test the user signs in and
 * the role rights are fetched and saved as the main screen does. Broadcasts are made through the
 * fixture, then the list is opened and the test waits for rows. The tests cover paging by
 * pull-down, asking again after a failed page, row actions that open the member and file screens
 * or delete tasks, and how the upload right hides the new and resend buttons. mine counts only
 * this user's tasks in the shared store.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelsavia.base.http.api.UserRoleAuthorityApi;
import com.pelsavia.im.chat.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppSettings;
import unnamed.JsonUtil;
import stubserver.StubServer;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class GroupSendListActivityTest extends NoticeSendFixture {
    @Before
    public void setUp() throws Exception {
        signInFully();
        // The rights are saved before any screen opens; the last test shows the list reads them to
        // show or hide its buttons.
        authority();
    }

    /** Fetches and keeps what the role allows, as the main screen does. */
    private static void authority() throws Exception {
        // The request goes out with the account's token over a separate link, and its data is
        // parsed into the bean that saveRoleAuthority keeps.
        JsonElement answer = as(AppSettings.get("account.token"), "/user/role/authority");
        UserManager.getInstance().saveRoleAuthority(JsonUtil.getGson().fromJson(answer, UserRoleAuthorityApi.UserRoleAuthorityBean.class));
    }

    private static int mine() {
        synchronized (server.store) {
            int n = 0;
            for (Map.Entry<String, JsonElement> e : server.store.table("groupSendTasks").entrySet()) {
                // A task counts only when its owner is this uid, so other accounts' tasks are left
                // out.
                n += uid.equals(e.getValue().getAsJsonObject().get("owner").getAsString()) ? 1 : 0;
            }
            return n;
        }
    }

    private static GroupSendListActivity open() throws Exception {
        GroupSendListActivity screen = Robolectric.buildActivity(GroupSendListActivity.class).setup().get();
        // The first page loads asynchronously, so every test creates a broadcast before opening
        // the list.
        await(() -> !screen.sendAdapter.getData().isEmpty());
        return screen;
    }

    private static View row(GroupSendListActivity screen, int position, int id) {
        // The child index is taken as the adapter position, which holds only for rows that are
        // laid out.
        return screen.mBinding.rv.getChildAt(position).findViewById(id);
    }

    private static void pullDown(View layout) {
        // Down at y 0, a move to y 600, then up: one long downward drag on the refresh layout. All
        // three events share one timestamp.
        long t = SystemClock.uptimeMillis();
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 600, 0));
        layout.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 600, 0));
    }

    @Test
    public void broadcastsAreListedNewestLastAndOlderPagesComeOnTop() throws Exception {
        // Sixteen tasks are one more than a first page of 15, so at least one older page exists.
        while (mine() < 16) {
            broadcast("note " + mine(), "[\"10002\"]", "[]");
        }
        // Users ["10002"] and groups ["20001"] make two recipients, shown as "To 2".
        broadcast("the newest", "[\"10002\"]", "[\"20001\"]");
        GroupSendListActivity screen = open();
        // The first page holds 15 rows, with the newest at the bottom.
        assertEquals(15, screen.sendAdapter.getData().size());
        int last = screen.sendAdapter.getItemCount() - 1;
        assertEquals("the newest", ((TextView) row(screen, last, R.id.tv_content)).getText().toString());
        assertEquals("To 2", ((TextView) row(screen, last, R.id.recipients_all_tv)).getText().toString());

        int total = mine();
        pullDown(screen.mBinding.refreshLayout);
        // A pull-down loads the older page on top, so the list holds every task up to two pages:
        // min(total, 30).
        await(() -> screen.sendAdapter.getData().size() == Math.min(total, 30));
        assertEquals("the newest", ((TextView) row(screen, screen.sendAdapter.getItemCount() - 1, R.id.tv_content)).getText().toString());
    }

    @Test
    public void aFailedPullIsAskedForAgainAndAPageWithoutRecordsAddsNone() throws Exception {
        while (mine() < 16) {
            broadcast("note " + mine(), "[\"10002\"]", "[]");
        }
        GroupSendListActivity screen = open();
        // The real handler is kept so that the replacement can pass one call through and the
        // finally block can put it back.
        StubServer.Handler messages = server.handlers.get("/groupSend/messages");
        List<Integer> pages = new CopyOnWriteArrayList<>();
        // Records each pageNumber asked for (1 when absent). The first call fails with 500, the
        // second goes to the real handler, and later calls get an object with no records.
        server.handlers.put("/groupSend/messages", call -> {
            pages.add(call.integer("pageNumber", 1));
            if (pages.size() == 1) {
                throw new StubServer.Refused(500, "offline");
            }
            return pages.size() == 2 ? messages.handle(call) : new JsonObject();
        });
        try {
            // Each poll pulls down again, until four page requests have arrived.
            await(() -> {
                pullDown(screen.mBinding.refreshLayout);
                return pages.size() >= 4;
            });
        } finally {
            server.handlers.put("/groupSend/messages", messages);
        }
        // Page 2 fails and is asked for again, and the retry succeeds. Pages 3 and 4 then return
        // no records, and the page number still moves on after an empty page.
        assertEquals(List.of(2, 2, 3, 4), pages.subList(0, 4));
        // The empty pages added no rows, so the count stays at the two-page bound.
        assertEquals(Math.min(mine(), 30), screen.sendAdapter.getData().size());
    }

    @Test
    public void aRowOpensItsRecipientsAndFileAndCanBeRemoved() throws Exception {
        broadcast("removed too", "[\"10003\"]", "[]");
        // mtype 5 with this file body makes the last row a file message, whose name, size and path
        // the file view passes on.
        String[] ids = broadcast(5, "{\"name\":\"plan.pdf\",\"path\":\"/file/9/plan.pdf\",\"size\":2048,\"type\":\"pdf\"}", "[\"10003\"]", "[]");
        GroupSendListActivity screen = open();
        int last = screen.sendAdapter.getItemCount() - 1;

        // The recipients label opens the member screen for this task with type 0, the full
        // recipient list.
        row(screen, last, R.id.recipients_all_tv).performClick();
        Intent members = shadowOf(screen).getNextStartedActivity();
        assertEquals(GroupSendMemberActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(ids[1], members.getStringExtra("taskId"));
        assertEquals(0, members.getIntExtra("type", -1));

        row(screen, last, R.id.file_view).performClick();
        Intent file = shadowOf(screen).getNextStartedActivity();
        assertEquals(CommonFileDetailActivity.class.getName(), file.getComponent().getClassName());
        assertEquals("plan.pdf", file.getStringExtra("name"));
        // The size from the body, 2048, arrives as a long extra.
        assertEquals(2048L, file.getLongExtra("size", 0));

        int before = mine();
        int rows = screen.sendAdapter.getData().size();
        // Remove is clicked on the two newest rows. The wait covers the server calls, and both
        // tasks leave the store.
        row(screen, last - 1, R.id.bt_remove).performClick();
        row(screen, last, R.id.bt_remove).performClick();
        await(() -> screen.sendAdapter.getData().size() == rows - 2);
        assertEquals(before - 2, mine());
    }

    @Test
    public void theNewButtonFollowsTheUploadRightAndASendReloads() throws Exception {
        broadcast("one more", "[\"10002\"]", "[]");
        GroupSendListActivity screen = open();
        assertEquals(View.VISIBLE, screen.mTvRightSubTitle.getVisibility());
        screen.mTvRightSubTitle.performClick();
        Intent compose = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(GroupSendActivity.class.getName(), compose.getComponent().getClassName());
        broadcast("sent from the composer", "[\"10002\"]", "[]");
        // The composer's RESULT_OK makes the list reload. The task stored just before must then be
        // the 15th row, at index 14.
        shadowOf(screen).receiveResult(compose, Activity.RESULT_OK, null);
        int last = 14;
        await(() -> screen.sendAdapter.getData().size() == 15 && "sent from the composer".equals(
                ((TextView) row(screen, last, R.id.tv_content)).getText().toString()));

        synchronized (server.store) {
            // With upFile "false", the rights fetched again hide the new button and each row's
            // resend button.
            server.store.user(uid).addProperty("upFile", "false");
        }
        try {
            authority();
            GroupSendListActivity refused = open();
            assertEquals(View.GONE, refused.mTvRightSubTitle.getVisibility());
            assertEquals(View.GONE, row(refused, 0, R.id.bt_resend).getVisibility());
        } finally {
            synchronized (server.store) {
                server.store.user(uid).remove("upFile");
            }
        }
    }
}
