/*
 * Exercises the group notice screens against the server: the paged list, its row actions, the
 * editor with its notify dialog, and the detail view. Notices come from ownGroup and publish after
 * signInFully. Results are checked either by reading the groupNotices table directly through
 * notice or by calling the list route through as. The groupRole extra decides what each screen
 * offers: with 2 the add, edit and delete controls appear, and with 0 they are hidden or disabled.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelsavia.im.chat.R;
import com.pelsavia.imsdk.db.greendao.GroupEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.JsonUtil;

@RunWith(RobolectricTestRunner.class)
public class GroupNoticeScreensTest extends NoticeSendFixture {
    @Before
    public void setUp() throws Exception {
        signInFully();
    }

    /**
     * Gives null once a notice has been deleted; the read happens under the store's lock.
     */
    static JsonObject notice(String id) {
        synchronized (server.store) {
            return (JsonObject) server.store.table("groupNotices").get(id);
        }
    }

    /**
     * The wait ends when rows have arrived or when the refresh layout is no longer shown, so an
     * empty result does not leave it hanging.
     */
    private static GroupNoticeListActivity list(String groupId, int role) throws Exception {
        GroupNoticeListActivity screen = Robolectric.buildActivity(GroupNoticeListActivity.class,
                new Intent().putExtra("chatId", groupId).putExtra("groupRole", role)).setup().get();
        await(() -> !screen.mBinding.srl.isShown() || screen.adapter.getItemCount() > 0);
        return screen;
    }

    /**
     * row is the index among the list's laid-out children, not an adapter position.
     */
    private static String text(android.view.ViewGroup root, int row, int id) {
        return ((TextView) root.getChildAt(row).findViewById(id)).getText().toString();
    }

    /**
     * Polls until the latest dialog exists and holds the wanted view, since the dialog may appear
     * only after asynchronous work.
     */
    static void clickInDialog(int id) throws Exception {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    @Test
    public void theListPagesNewestFirstAndEndsWithNoMoreData() throws Exception {
        String group = ownGroup();
        // Twenty-seven notices against a first page of 25: newest first, the first load runs from
        // notice 26 down to notice 2, and loading more brings in the last 2.
        for (int i = 0; i < 27; i++) {
            publish(group, "notice " + i, false);
        }
        GroupNoticeListActivity screen = list(group, 2);
        await(() -> screen.adapter.getData().size() == 25);
        assertEquals("notice 26", text(screen.mBinding.rv, 0, R.id.tv_content));
        assertEquals(View.VISIBLE, screen.rightView.getVisibility());

        // A drag from y=600 up to y=0 on the refresh layout triggers load-more; all three events
        // share one timestamp.
        long t = SystemClock.uptimeMillis();
        screen.mBinding.srl.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 600, 0));
        screen.mBinding.srl.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, 0, 0));
        screen.mBinding.srl.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        await(() -> screen.adapter.getData().size() == 27);
        // The second page loaded leaves pageNumber at 2.
        assertEquals(2, screen.pageNumber);
    }

    @Test
    public void anEmptyListShowsItsMessageAndMembersGetNoAddButton() throws Exception {
        GroupNoticeListActivity screen = list(ownGroup(), 0);
        // An empty list shows the empty view as its only child.
        await(() -> screen.mBinding.rv.getChildCount() == 1);
        assertEquals("No notices yet", ((TextView) screen.emptyView.findViewById(R.id.no_data_tv)).getText().toString());
        assertEquals(View.GONE, screen.rightView.getVisibility());
    }

    @Test
    public void rowActionsFetchTheNoticeFirstAndADeletedOneIsReported() throws Exception {
        String group = ownGroup();
        String kept = publish(group, "keep me", false);
        // gone is published last, so newest-first ordering puts it at row 0 and kept at row 1.
        String gone = publish(group, "delete me", true);
        GroupNoticeListActivity screen = list(group, 2);
        await(() -> screen.adapter.getData().size() == 2);

        // Edit fetches the notice and then starts the editor with its id and the notice as JSON.
        screen.mBinding.rv.getChildAt(1).findViewById(R.id.bt_modify).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent edit = shadowOf(screen).getNextStartedActivity();
        assertEquals(kept, edit.getStringExtra("noticeId"));
        assertEquals("keep me", JsonUtil.getGson().fromJson(edit.getStringExtra("groupNotice"), GroupEntity.GroupNoticeDTO.class).getContent());

        screen.mBinding.rv.getChildAt(1).findViewById(R.id.area).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(GroupNoticeDetailActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        // The notice is deleted on the server while the screen still shows it, so tapping its
        // delete button finds it gone, shows a toast and drops the row.
        as("token-alice", "/group/notice/delete", "groupId", group, "noticeId", gone);
        screen.mBinding.rv.getChildAt(0).findViewById(R.id.bt_delete).performClick();
        awaitToast("This notice has been deleted");
        await(() -> screen.adapter.getData().size() == 1);

        // Only kept is left, now at row 0; deleting it removes it from the store and empties the
        // adapter.
        screen.mBinding.rv.getChildAt(0).findViewById(R.id.bt_delete).performClick();
        await(() -> notice(kept) == null && screen.adapter.getData().isEmpty());
    }

    @Test
    public void theEditorPublishesEditsAndRefusesEmptyText() throws Exception {
        String group = ownGroup();
        GroupNoticeActivity editor = Robolectric.buildActivity(GroupNoticeActivity.class, new Intent()
                .putExtra("chatId", group).putExtra("groupRole", 2).putExtra("groupNotice", "").putExtra("noticeId", "")).setup().get();
        // Text made only of spaces counts as empty.
        editor.mBinding.noticeInput.setText("   ");
        editor.mBinding.tvPublishOriginal.performClick();
        awaitToast("A notice needs text");
        editor.mBinding.noticeInput.setText("Picnic on Sunday");
        editor.mBinding.tvPublishOriginal.performClick();
        // Choosing to notify and pin stores the notice with topStatus 1.
        clickInDialog(R.id.tv_notify_pin);
        await(editor::isFinishing);
        awaitToast("Published");
        GroupEntity.GroupNoticeDTO made = JsonUtil.getGson().fromJson(as("token-alice", "/group/notice/list", "groupId", group)
                .getAsJsonObject().getAsJsonArray("rows").get(0), GroupEntity.GroupNoticeDTO.class);
        assertEquals(1, made.getTopStatus());

        // Reopened in edit mode with the stored notice as JSON and its id, the editor pre-fills
        // the text.
        GroupNoticeActivity change = Robolectric.buildActivity(GroupNoticeActivity.class, new Intent().putExtra("chatId", group)
                .putExtra("groupRole", 2).putExtra("groupNotice", JsonUtil.getGson().toJson(made)).putExtra("noticeId", made.getNoticeId())).setup().get();
        assertEquals("Picnic on Sunday", change.mBinding.noticeInput.getText().toString());
        change.mBinding.noticeInput.setText("Picnic moved to Monday");
        change.mBinding.tvPublishOriginal.performClick();
        // Notify-only on the edit clears the pin, so topStatus drops to 0.
        clickInDialog(R.id.tv_notify_only);
        await(change::isFinishing);
        assertEquals("Picnic moved to Monday", notice(made.getNoticeId()).get("content").getAsString());
        assertEquals(0, notice(made.getNoticeId()).get("topStatus").getAsInt());

        made.translateContent = "{\"fr\":\"Pique-nique\"}"; // neither the device's language nor English: the original shows
        GroupNoticeActivity member = Robolectric.buildActivity(GroupNoticeActivity.class, new Intent().putExtra("chatId", group)
                .putExtra("groupRole", 0).putExtra("groupNotice", JsonUtil.getGson().toJson(made)).putExtra("noticeId", made.getNoticeId())).setup().get();
        // made was read before the edit, so its JSON still carries the first text, and that is
        // what the member sees.
        assertEquals("Picnic on Sunday", member.mBinding.noticeInput.getText().toString());
        // With role 0 the editor is read-only and offers no publish button.
        assertFalse(member.mBinding.noticeInput.isEnabled());
        assertEquals(View.GONE, member.mBinding.tvPublishOriginal.getVisibility());
    }

    @Test
    public void theDetailShowsTheNoticeAndAnAdminDeletesIt() throws Exception {
        String group = ownGroup();
        String id = publish(group, "Office closed Friday", true);
        GroupNoticeDetailActivity detail = Robolectric.buildActivity(GroupNoticeDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupNoticeDetailActivity.class).putExtra("chatId", group)
                        .putExtra("noticeId", id).putExtra("groupRole", 2)).setup().get();
        // notice is set once the fetch returns.
        await(() -> detail.notice != null);
        assertEquals("Office closed Friday", detail.mBinding.tvContent.getText().toString());
        // The author shown is the signed-in user's nickname.
        assertEquals("Ally", detail.mBinding.tvName.getText().toString());
        assertEquals(View.VISIBLE, detail.mBinding.tvTop.getVisibility());

        detail.mBinding.btModify.performClick();
        assertEquals(GroupNoticeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        detail.mBinding.btDelete.performClick();
        // The screen finishes once the deletion is done, and after that the store no longer holds
        // the notice.
        await(detail::isFinishing);
        assertNull(notice(id));

        // A member opening a fresh notice finds edit and delete INVISIBLE, which keeps their
        // space, not GONE.
        GroupNoticeDetailActivity member = Robolectric.buildActivity(GroupNoticeDetailActivity.class, new Intent()
                .putExtra("chatId", group).putExtra("noticeId", publish(group, "x", false)).putExtra("groupRole", 0)).setup().get();
        assertEquals(View.INVISIBLE, member.mBinding.btDelete.getVisibility());
        assertTrue(member.mBinding.btModify.getVisibility() == View.INVISIBLE);
    }
}
