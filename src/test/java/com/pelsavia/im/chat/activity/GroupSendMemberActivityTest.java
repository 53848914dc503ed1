/*
 * Opens the broadcast member screen with a label id, a task id and a type, and checks both of its
 * lists. Type 0 lists the recipients under "Recipients". Type 1 lists only the targets the message
 * did not reach, under "Not delivered to".
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelsavia.im.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupSendMemberActivityTest extends NoticeSendFixture {
    @Before
    public void setUp() throws Exception {
        signInFully();
    }

    private GroupSendMemberActivity open(int type, String[] ids) {
        // ids is the {labelId, taskId} pair that broadcast returns.
        Intent intent = new Intent().putExtra("type", type).putExtra("labelId", ids[0]).putExtra("taskId", ids[1]);
        return Robolectric.buildActivity(GroupSendMemberActivity.class, intent).setup().get();
    }

    private static String name(GroupSendMemberActivity screen, int row) {
        return ((TextView) screen.mBinding.rv.getChildAt(row).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void recipientsAndThoseNotReachedAreListed() throws Exception {
        // alice is muted in "Friends", so the server refuses her message there
        synchronized (server.store) {
            // The forbid entry maps this uid to -1 in group 20002, which is Friends.
            server.store.group("20002").add("forbid", new JsonObject());
            server.store.group("20002").getAsJsonObject("forbid").addProperty(uid, -1);
        }
        String[] ids = broadcast("hello all", "[\"10002\",\"10003\"]", "[\"20001\",\"20002\"]");

        GroupSendMemberActivity all = open(0, ids);
        // Four targets are named but three rows are expected: Friends, where the send was refused,
        // is not among the recipients.
        await(() -> all.memberAdapter.getData().size() == 3);
        assertEquals("Recipients", all.mTvCenterTitle.getText().toString());
        assertEquals("Bobby", name(all, 0));
        assertEquals("Team", name(all, 2));

        GroupSendMemberActivity failed = open(1, ids);
        // The refused group is the single row of the type 1 list.
        await(() -> failed.memberAdapter.getData().size() == 1);
        assertEquals("Not delivered to", failed.mTvCenterTitle.getText().toString());
        assertEquals("Friends", name(failed, 0));
        // Removes the mute so that later tests find group 20002 as it was.
        synchronized (server.store) {
            server.store.group("20002").remove("forbid");
        }
    }
}
