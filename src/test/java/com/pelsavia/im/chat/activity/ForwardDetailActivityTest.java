/*
 * Tests ForwardDetailActivity on a merged forward that holds a text and a nested merged forward,
 * which itself holds a file. The first layer shows the outer title and both rows. Tapping the
 * nested row opens a second layer, and tapping the file there opens FileDetailActivity. Past the
 * configured maximum layer, a nested row opens nothing.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.pelsavia.im.chat.FilesFixture;
import com.pelsavia.im.chat.viewholder.BaseMessageHolder;
import com.pelsavia.imsdk.netty.model.MergeForwardMessage;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppSession;

@RunWith(RobolectricTestRunner.class)
public class ForwardDetailActivityTest extends FilesFixture {

    /**
     * Builds a bare MsgBean with only the fp, type, content JSON and file path set.
     */
    private static MsgBean message(String fp, int type, String content, String filePath) {
        MsgBean msg = new MsgBean();
        msg.fp = fp;
        msg.messageType = type;
        msg.content = content;
        msg.filePath = filePath;
        return msg;
    }

    /**
     * Waits for mergeMessage, since the page fills it only after setup returns.
     */
    private static ForwardDetailActivity open(Intent intent) throws InterruptedException {
        ForwardDetailActivity page = Robolectric.buildActivity(ForwardDetailActivity.class, intent).setup().get();
        await(() -> page.mergeMessage != null);
        return page;
    }

    /**
     * Creates and binds a holder for the row at position, then fires its action listener as a tap
     * of the given type. It returns the next started activity, or null when the tap started none.
     */
    private static Intent tap(ForwardDetailActivity page, int position, int type) {
        BaseMessageHolder row = page.adapter.createViewHolder(page.mBinding.rv, page.adapter.getItemViewType(position));
        page.adapter.bindViewHolder(row, position);
        row.actionListener.onAction(position, type, 0, false, null);
        return shadowOf(page).getNextStartedActivity();
    }

    @Test
    public void aMergedForwardShowsItsMessagesAndOpensTheNestedForwardAndItsFile() throws Exception {
        signInWithProfile();
        MergeForwardMessage inner = MergeForwardMessage.obtain(0, "inner", List.of(message("file-1", MsgBean.TYPE_FILE, "{\"name\":\"a.pdf\",\"size\":3}", "/file/a.pdf")));
        // A nested forward's content is the Gson JSON of the inner MergeForwardMessage.
        MsgBean nested = message("nested-1", MsgBean.TYPE_MERGE_FORWARD, new com.google.gson.Gson().toJson(inner), null);
        MsgBean sent = MsgBean.obtainForwardMessage("10002", MsgBean.CHAT_SINGLE,
                MergeForwardMessage.obtain(0, "notes", List.of(message("text-1", 0, "{\"content\":\"hi\"}", null), nested)));
        // The forward is sent through the session and awaited until the session holds it under
        // chat 10002 with its fp.
        AppSession.getInstance().sendMessage(sent);
        await(() -> AppSession.getInstance().findMessage("10002", sent.getFp()) != null);

        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        ForwardDetailActivity.startFirstLayer(chat, "10002", sent.getFp(), false);
        ForwardDetailActivity outer = open(shadowOf(chat).getNextStartedActivity());
        assertEquals("notes", outer.mTvCenterTitle.getText().toString());
        assertEquals(2, outer.adapter.getItemCount());

        // Row 1 is the nested forward; its intent carries that message's fp as curMsgFp and a
        // layer count of 2.
        Intent deeper = tap(outer, 1, MsgBean.TYPE_MERGE_FORWARD);
        assertEquals("nested-1", deeper.getStringExtra("curMsgFp"));
        assertEquals(2, deeper.getIntExtra("layers", 0));
        ForwardDetailActivity second = open(deeper);
        assertEquals("inner", second.mTvCenterTitle.getText().toString());

        Intent file = tap(second, 0, MsgBean.TYPE_FILE);
        assertEquals(FileDetailActivity.class.getName(), file.getComponent().getClassName());
        assertEquals("file-1", file.getStringExtra("msgFp"));

        // Past the deepest layer a nested forward no longer opens.
        int max = AppSession.getInstance().getConfig().getMaxForwardLayers();
        // Copies the first layer's intent with layers set to max + 1, so tapping the same nested
        // row now returns null.
        Intent tooDeep = new Intent(outer.getIntent()).putExtra("layers", max + 1);
        assertNull(tap(open(tooDeep), 1, MsgBean.TYPE_MERGE_FORWARD));
    }
}
