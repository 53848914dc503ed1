/*
 * Tests GroupApplyListActivity and its GroupApplyListFragment against applications written
 * straight into the server's store. It covers paging with load-more and refresh, agreeing to and
 * refusing single applications, the title bar's switch to handled ones, refusing all selected, an
 * empty list, and opening an applicant's profile. rows counts only list children that hold an
 * agree button, and status reads the last text of such a row. So most checks go through what the
 * screen shows rather than through fragment state.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.pelsavia.im.chat.fragment.GroupApplyListFragment;
import com.pelsavia.imsdk.contact.activity.ContactDetailActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import chat.cekrpqgi.yvaol830c9.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupApplyListActivityTest extends GroupFixture {
    /** n waiting applications to the group, from new users n0..; the newest first. */
    private static void applications(String groupId, int n) {
        // All writes happen inside the store's monitor, so code synchronizing on the store sees
        // each user together with its application.
        synchronized (server.store) {
            for (int i = 0; i < n; i++) {
                // The uid is the group id, then "0", then i; for a group id "7", i = 1 gives "701"
                // and the application key "m701". The tests reach the first two applicants as
                // groupId + "00" and groupId + "01".
                String uid = groupId + "0" + i;
                JsonObject user = new JsonObject();
                user.addProperty("uid", uid);
                user.addProperty("account", "a" + uid);
                user.addProperty("nickname", "N" + i);
                user.addProperty("avatar", "");
                user.addProperty("token", "t" + uid);
                server.store.table("users").add(uid, user);
                JsonObject apply = new JsonObject();
                apply.addProperty("memreqUuid", "m" + uid);
                apply.addProperty("groupId", groupId);
                apply.addProperty("beInviteUserId", uid);
                apply.addProperty("applyDesc", "please");
                // createTime 1000 - i makes i = 0 the newest, and the list shows N0 first;
                // beStatus 0 marks each application as waiting.
                apply.addProperty("createTime", 1000 - i);
                apply.addProperty("beStatus", 0);
                server.store.table("groupApplies").add("m" + uid, apply);
            }
        }
    }

    private static GroupApplyListFragment open(String groupId, int rows) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupApplyListActivity.class).putExtra("groupId", groupId);
        // Returns the activity's fragment once the shown rows reach the expected count.
        GroupApplyListFragment list = Robolectric.buildActivity(GroupApplyListActivity.class, intent).setup().get().fragment;
        await(() -> rows(list).size() == rows);
        return list;
    }

    private static List<View> rows(GroupApplyListFragment list) {
        List<View> rows = new ArrayList<>();
        ViewGroup rv = list.getView().findViewById(R.id.rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // Only rows with an agree button are counted, so any other child of the list is left
            // out.
            if (row.findViewById(R.id.agree_btn) != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    private static String status(View row) {
        // The last text is the status or the last button label: "Agree" while waiting, "Agreed" or
        // "Refused" once handled.
        return texts(row).get(texts(row).size() - 1);
    }

    /**
     * 17 applications load as a first page of 15. One load-more brings the other 2 (15 + 2 = 17),
     * a second load-more reports nothing more, and a refresh drops back to the first 15 with
     * load-more working again.
     */
    @Test
    public void pagesWithLoadMoreUntilTheEndAndRefreshes() throws Exception {
        signInAsAlice();
        String groupId = newGroup(ME, new String[0]);
        applications(groupId, 17);
        GroupApplyListFragment list = open(groupId, 15);
        SmartRefreshLayout refresh = list.getView().findViewById(R.id.refresh_layout);
        assertTrue(refresh.autoLoadMore());
        await(() -> rows(list).size() == 17);
        assertFalse("no more after the last page", refresh.autoLoadMore());
        refresh.autoRefresh();
        await(() -> rows(list).size() == 15);
        assertTrue(refresh.autoLoadMore());
    }

    /**
     * Agreeing to row 0 makes applicant groupId + "00" a member and turns its status to "Agreed",
     * while row 1 still offers "Agree"; refusing row 1 marks it "Refused". The title bar's
     * "Handled" then shows just those two, and a second tap goes back to the one still waiting.
     */
    @Test
    public void agreesToOneRefusesAnotherAndTheTitleBarSwitchesToTheHandledOnes() throws Exception {
        signInAsAlice();
        String groupId = newGroup(ME, new String[0]);
        applications(groupId, 3);
        GroupApplyListFragment list = open(groupId, 3);
        assertEquals(List.of("N0", "please", "Refuse", "Agree"), texts(rows(list).get(0)));
        rows(list).get(0).findViewById(R.id.agree_btn).performClick();
        GroupSetManagerActivityTest.confirmPopup();
        await(() -> isMember(groupId, groupId + "00"));
        await(() -> status(rows(list).get(0)).equals("Agreed"));
        assertEquals("Agree", status(rows(list).get(1)));
        rows(list).get(1).findViewById(R.id.refuse_btn).performClick();
        GroupSetManagerActivityTest.confirmPopup();
        await(() -> status(rows(list).get(1)).equals("Refused"));

        GroupApplyListActivity screen = (GroupApplyListActivity) list.getActivity();
        assertEquals("Handled", screen.mTvRightSubTitle.getText().toString());
        screen.mTvRightSubTitle.performClick();
        // Idling the main looper lets the work the click posted run before the rows are counted.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> rows(screen.fragment).size() == 2);
        assertEquals(List.of("N0", "N1"), List.of(texts(rows(screen.fragment).get(0)).get(0), texts(rows(screen.fragment).get(1)).get(0)));
        assertEquals("Refused", status(rows(screen.fragment).get(1)));
        screen.mTvRightSubTitle.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> rows(screen.fragment).size() == 1);
    }

    /**
     * With nothing ticked, the bottom refuse button only shows a toast. Ticking the bottom
     * checkbox selects all three. After the confirm every row reads "Refused", the server holds
     * beStatus 2, and the applicant did not join.
     */
    @Test
    public void refusesAllSelectedAndAsksForASelectionFirst() throws Exception {
        signInAsAlice();
        String groupId = newGroup(ME, new String[0]);
        applications(groupId, 3);
        GroupApplyListFragment list = open(groupId, 3);
        View bottom = list.getView().findViewById(R.id.bottom_ll);
        bottom.findViewById(R.id.refuse_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Select at least one", ShadowToast.getTextOfLatestToast());
        bottom.findViewById(R.id.checkbox_ll).performClick();
        bottom.findViewById(R.id.refuse_btn).performClick();
        GroupSetManagerActivityTest.confirmPopup();
        await(() -> rows(list).stream().allMatch(r -> status(r).equals("Refused")));
        assertEquals(2, server.store.table("groupApplies").get("m" + groupId + "01").getAsJsonObject().get("beStatus").getAsInt());
        assertFalse(isMember(groupId, groupId + "01"));
    }

    @Test
    public void aListWithoutRecordsShowsNoRowsAndNoBar() throws Exception {
        signInAsAlice();
        stubserver.StubServer.Handler applies = server.handlers.get("/group/apply/list");
        // The handler is swapped for one that answers an empty JSON object, and the finally block
        // puts it back so later tests get the real list even if this one fails.
        server.handlers.put("/group/apply/list", call -> new JsonObject());
        try {
            GroupApplyListFragment list = open(newGroup(ME, new String[0]), 0);
            // With no records, the bottom bar ends up hidden.
            await(() -> list.getView().findViewById(R.id.bottom_ll).getVisibility() == View.GONE);
        } finally {
            server.handlers.put("/group/apply/list", applies);
        }
    }

    @Test
    public void opensTheApplicantsProfile() throws Exception {
        signInAsAlice();
        String groupId = newGroup(ME, new String[0]);
        applications(groupId, 1);
        GroupApplyListFragment list = open(groupId, 1);
        // Tapping the avatar starts the applicant's profile, which shows the nickname N0 given in
        // applications.
        rows(list).get(0).findViewById(R.id.avatar).performClick();
        Intent started = shadowOf(list.getActivity()).getNextStartedActivity();
        ContactDetailActivity profile = Robolectric.buildActivity(ContactDetailActivity.class, started).setup().get();
        await(() -> profile.mBinding.detailNickname.getText().toString().equals("N0"));
    }
}
