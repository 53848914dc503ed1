/*
 * Tests the system notice list and detail screens. An operator link publishes notices to user
 * 10001, and the list opened for the system id must show them, including ones that arrive while it
 * is open. Tapping a row must start the detail screen with the notice's text and images. A
 * destroyed list must stop taking new notices, and select mode must delete notices both on screen
 * and on the server. titles reads the visible row titles, and the tests use them both to wait on
 * and to find which child to tap.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelsavia.im.chat.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.SessionFixture;

@RunWith(RobolectricTestRunner.class)
public class SystemNoticeTest extends SessionFixture {
    /**
     * Passed as the list's "id" extra; this is the account the system notices come from.
     */
    private static final String SYSTEM = "10000";

    @Test
    public void theListShowsTheNoticesTakesNewOnesLiveAndOpensOne() throws Exception {
        signIn();
        // A raw link with Bob's token publishes the notices; try-with-resources closes it when the
        // block ends.
        try (RawLink operator = new RawLink("token-bob")) {
            publish(operator, "Maintenance", "Down at ten.", "/file/1");
            SystemNoticeListActivity list = openList();
            await(() -> titles(list).contains("Maintenance"));

            publish(operator, "Back up", "All fine.", "");
            await(() -> titles(list).contains("Back up"));
            // A notice that arrives later is added at the bottom of the list.
            assertEquals("Back up", titles(list).get(titles(list).size() - 1));

            // titles reads the children in order, so its index is also the child index to tap.
            list.mBinding.rv.getChildAt(titles(list).indexOf("Maintenance")).performClick();
            Intent detail = shadowOf(list).getNextStartedActivity();
            assertEquals(SystemNoticeDetailActivity.class.getName(), detail.getComponent().getClassName());
            // The detail intent carries the notice's content and images strings unchanged.
            assertEquals("Down at ten.", detail.getStringExtra("content"));
            assertEquals("/file/1", detail.getStringExtra("images"));

            // The number of messages the first list holds is saved before that list is destroyed.
            int held = list.messages.size();
            new Instrumentation().callActivityOnDestroy(list);
            SystemNoticeListActivity again = openList();
            publish(operator, "Later", "z", "");
            // Waiting until the new list shows "Later" makes sure the notice was delivered before
            // the old list's count is compared.
            await(() -> titles(again).contains("Later"));
            assertEquals(held, list.messages.size()); // the left list hears no more
        }
    }

    @Test
    public void selectedNoticesAreDeletedHereAndOnTheServer() throws Exception {
        signIn();
        try (RawLink operator = new RawLink("token-bob")) {
            publish(operator, "Old news", "x", "");
            publish(operator, "Still news", "y", "");
        }
        SystemNoticeListActivity list = openList();
        await(() -> titles(list).contains("Still news"));
        // The first click on the right title turns on select mode. After a row is picked the title
        // reads "done", and the second click asks for confirmation.
        list.mTvRightSubTitle.performClick();
        assertTrue(list.adapter.isSelectMode());
        list.mBinding.rv.getChildAt(titles(list).indexOf("Old news")).performClick();
        assertEquals(list.getString(R.string.chat_contacts_select_done), list.mTvRightSubTitle.getText().toString());
        list.mTvRightSubTitle.performClick();
        // The confirm button's id comes from the base module's resources, not from the chat
        // module's R.
        ShadowDialog.getLatestDialog().findViewById(com.pelsavia.base.R.id.tv_confirm).performClick();
        await(() -> !titles(list).contains("Old news"));
        // Once the delete finishes, select mode is switched off again.
        assertFalse(list.adapter.isSelectMode());

        // Signing in again and opening a new list checks that the deletion holds after a fresh
        // load, not only on the old screen.
        signIn();
        SystemNoticeListActivity reopened = openList();
        await(() -> titles(reopened).contains("Still news"));
        assertFalse(titles(reopened).contains("Old news"));
    }

    @Test
    public void theDetailShowsTheTextAndOnlyAnImageWhenThereIsOne() {
        SystemNoticeDetailActivity detail = open("Upgrade", "Tonight at ten.", "");
        assertEquals("Upgrade", detail.mTvCenterTitle.getText().toString());
        assertEquals("Tonight at ten.", detail.mBinding.contentTv.getText().toString());
        assertEquals(View.GONE, detail.mBinding.detailIv.getVisibility());

        // A comma-separated images string with two paths is enough to show the image view.
        assertEquals(View.VISIBLE, open("Upgrade", "x", "/file/1,/file/2").mBinding.detailIv.getVisibility());
    }

    private static void publish(RawLink operator, String title, String notice, String images) throws Exception {
        // Every notice is addressed to user 10001 with the title, text and images given.
        operator.request("/system/notice/publish", "to", "10001", "title", title, "notice", notice, "images", images);
    }

    private static SystemNoticeListActivity openList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemNoticeListActivity.class).putExtra("id", SYSTEM);
        return Robolectric.buildActivity(SystemNoticeListActivity.class, intent).setup().get();
    }

    /** The titles the list shows, top to bottom. */
    private static List<String> titles(SystemNoticeListActivity list) {
        List<String> titles = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled out of view are not included.
        for (int i = 0; i < list.mBinding.rv.getChildCount(); i++) {
            titles.add(((TextView) list.mBinding.rv.getChildAt(i).findViewById(R.id.tv_title)).getText().toString());
        }
        return titles;
    }

    private static SystemNoticeDetailActivity open(String title, String content, String images) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemNoticeDetailActivity.class)
                .putExtra("title", title).putExtra("content", content).putExtra("images", images);
        return Robolectric.buildActivity(SystemNoticeDetailActivity.class, intent).setup().get();
    }
}
