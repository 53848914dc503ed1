/*
 * Each test starts the main screen through MainActivityTest.start after editing the server's store
 * tables, and restores them in finally so other tests see the usual discoveries and applies. The
 * checks cover which fragment class sits at each tab index, how the discovery tab reacts to one or
 * zero entries, and the apply page counter and sync point.
 */
package com.pelsavia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelsavia.base.view.web.WebViewActivity;
import com.pelsavia.im.fragment.ConversationFragment;
import com.pelsavia.im.fragment.DiscoveryFragment;
import com.pelsavia.im.fragment.MineFragment;
import com.pelsavia.imsdk.contact.db.FriendApplyUtil;
import com.pelsavia.imsdk.contact.fragment.FriendFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import chat.cekrpqgi.yvaol830c9.R;

/** The rules the main screen keeps: the tab order, the discovery tab's branch and the friend-request paging. */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest extends StartFixture {
    @Test
    public void tabsKeepTheirOrder() throws Exception {
        MainActivity main = MainActivityTest.start(null, null);
        // Tab index and list index agree: currentTab n selects fragments.get(n), as the check on
        // tab 3 below shows.
        Class<?>[] order = {ConversationFragment.class, FriendFragment.class, DiscoveryFragment.class, MineFragment.class};
        for (int i = 0; i < order.length; i++) {
            assertEquals(order[i], main.fragments.get(i).getClass());
        }
        main.findViewById(R.id.rb_mine).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, main.currentTab);
        assertEquals(main.fragments.get(3), main.currentFragment);
    }

    @Test
    public void oneDiscoveryOpensDirectlyNoneHidesTheTab() throws Exception {
        // deepCopy keeps the original entries, since the removals below change the live table;
        // finally adds each entry back by key.
        JsonObject all = server.store.table("discoveries").deepCopy();
        try {
            server.store.table("discoveries").remove("d1");
            server.store.table("discoveries").remove("d2");
            MainActivity main = MainActivityTest.start(null, null);
            main.findViewById(R.id.rb_discovery).performClick();
            // With one discovery left, tapping the tab opens its page in WebViewActivity and does
            // not switch tabs.
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(0, main.currentTab);
            server.store.table("discoveries").remove("d3");
            // loadDiscovery refetches with no entries left; the tab button is hidden, and a click
            // then just switches to tab 2 without starting a page.
            main.loadDiscovery();
            settle();
            assertEquals(View.GONE, main.findViewById(R.id.rb_discovery).getVisibility());
            main.findViewById(R.id.rb_discovery).performClick();
            assertEquals(2, main.currentTab);
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            all.entrySet().forEach(e -> server.store.table("discoveries").add(e.getKey(), e.getValue()));
        }
    }

    @Test
    public void friendRequestsComeInPagesFromTheLastSyncPoint() throws Exception {
        JsonArray applies = server.store.list(server.store.table("friendApplies"), "10003");
        for (int i = 0; i < 150; i++) {
            JsonObject apply = new JsonObject();
            // 150 applies from UIDs "90" to "9149" with times 1000 to 1149.
            apply.addProperty("fromUid", "9" + i);
            apply.addProperty("time", 1000 + i);
            applies.add(apply);
        }
        try {
            MainActivity main = MainActivityTest.start("carol", "carol-pass-2024");
            settle();
            assertEquals(150, FriendApplyUtil.getInstance().getUnReadFriendApply());
            // After the sync, pageNumber ends at 2.
            assertEquals(1, main.pageNumber - 1);
            // The sync point is stored per UID and equals the newest apply's time, 1000 + 149 =
            // 1149.
            assertEquals("1149", SPUtils.getInstance().getString("/biz/friend/syncReqList10003", ""));
            main.resetApplyPaging();
            settle();
            // resetApplyPaging brings the page counter back to 1.
            assertEquals(1, main.pageNumber);
        } finally {
            server.store.table("friendApplies").remove("10003");
        }
    }
}
