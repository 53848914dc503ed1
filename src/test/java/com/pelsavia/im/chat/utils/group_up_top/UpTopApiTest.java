/*
 * Exercises the group pin helpers in ApiKt against the fake server from SessionFixture, under
 * Robolectric. groupMessage posts a real group message. change opens the pin dialog, taps its
 * first choice and waits for the completion callback. state and list read the result back through
 * callbacks. Each test calls signIn and builds an activity before any helper runs, because every
 * ApiKt call takes that activity.
 */
package com.pelsavia.im.chat.utils.group_up_top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.api.GroupUpTopListApi;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.SessionFixture;

@RunWith(RobolectricTestRunner.class)
public class UpTopApiTest extends SessionFixture {
    private FragmentActivity activity;
    /**
     * Completion callbacks append here, and change compares the size before and after, so one list
     * serves several calls in a test.
     */
    private final List<String> done = new ArrayList<>();

    private String groupMessage(String groupId) throws Exception {
        try (RawLink bob = new RawLink("token-bob")) {
            // Posted over a separate raw link under token-bob rather than the signed-in session.
            // The nanoTime suffix gives each fp a distinct value. The link is closed by
            // try-with-resources once sMsgId has been read from the reply.
            return bob.request("/message/send", "targetId", groupId, "chatType", "1", "messageType", "0", "fp", "up-" + System.nanoTime(), "content", "{}")
                    .getAsJsonObject().get("sMsgId").getAsString();
        }
    }

    /** Offers the pin change for the current state, takes the first choice and waits for the server. */
    private void change(int current, boolean manager, String groupId, String sMsgId) throws Exception {
        int before = done.size();
        ApiKt.showGroupUpPop(activity, current, manager, groupId, "10001", sMsgId, () -> { done.add("ok"); return Unit.INSTANCE; });
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup list = dialog.findViewById(R.id.list);
        (list != null ? list.getChildAt(0) : dialog.findViewById(R.id.tv_confirm)).performClick();
        await(() -> done.size() > before);
    }

    private int state(String groupId, String sMsgId) throws Exception {
        List<Integer> got = new ArrayList<>();
        ApiKt.checkMsgUpTopState(activity, sMsgId, groupId, "10001", type -> { got.add(type); return Unit.INSTANCE; });
        await(() -> !got.isEmpty());
        return got.get(0);
    }

    private List<MsgBean> list(boolean floating) throws Exception {
        List<MsgBean> got = new ArrayList<>();
        // A separate answered flag is needed because an empty reply adds nothing to got, so
        // waiting on got alone would never end.
        List<Boolean> answered = new ArrayList<>();
        kotlin.jvm.functions.Function1<List<MsgBean>, Unit> into = l -> { got.addAll(l); answered.add(true); return Unit.INSTANCE; };
        if (floating) {
            ApiKt.requestGroupUpTopFloatList(activity, "20001", "10001", into);
        } else {
            ApiKt.requestGroupUpTopList(activity, "20001", "10001", into);
        }
        await(() -> !answered.isEmpty());
        return got;
    }

    @Test
    public void aMessageIsPinnedForAllAndForMeListedAndUnpinned() throws Exception {
        signIn();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String m = groupMessage("20001");
        // A fresh message reads 0. A manager change from 0 moves it to 1, and it then appears as
        // the last floating entry with status 1.
        assertEquals(0, state("20001", m));

        change(0, true, "20001", m);
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals(1, state("20001", m));
        MsgBean pinned = list(true).get(list(true).size() - 1);
        assertEquals(m, pinned.getsMsgId());
        assertEquals(1, pinned.getCurrentGroupUpTopStatus());

        // A change from 1 without manager rights leaves status 3 on the last row of the full list.
        // Manager changes then go from 3 to 2 and from 2 to 0, and at 0 the message drops out of
        // the full list.
        change(1, false, "20001", m);
        assertEquals(3, list(false).get(list(false).size() - 1).getCurrentGroupUpTopStatus());
        change(3, true, "20001", m);
        assertEquals(2, state("20001", m));
        change(2, true, "20001", m);
        assertEquals(0, state("20001", m));
        assertTrue(list(false).stream().noneMatch(msg -> m.equals(msg.getsMsgId())));
    }

    @Test
    public void onlyManagersPinForAllAndEmptyEntriesAreDropped() throws Exception {
        signIn();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        String m = groupMessage("20002");
        done.clear();
        // Both requests are fired without waiting. When the first callback arrives, "mine" is the
        // only entry, so the type-1 call has not reported completion, and the stored state ends as
        // 2.
        ApiKt.setGroupUpTop(activity, "20002", "10001", m, 1, () -> { done.add("ok"); return Unit.INSTANCE; });
        ApiKt.setGroupUpTop(activity, "20002", "10001", m, 2, () -> { done.add("mine"); return Unit.INSTANCE; });
        await(() -> !done.isEmpty());
        assertEquals(List.of("mine"), done);
        assertEquals(2, state("20002", m));

        GroupUpTopListApi.MsgModel kept = new GroupUpTopListApi.MsgModel();
        kept.sMsgId = m;
        // Only the entry with an sMsgId is kept. The null and the blank model are left out, so the
        // result has a size of 1.
        assertEquals(1, ApiKt.convertList(Arrays.asList(null, new GroupUpTopListApi.MsgModel(), kept)).size());
    }
}
