/*
 * A Robolectric test of MediaMsgHistoryFragment for group 20001. Bob sends a picture (type 1) and
 * a text, Carol a video (type 2), over raw links; the tab lists only the picture and the video,
 * newest first, opens the preview at the clicked position, narrows to one sender picked in
 * ChatHisSelectUserActivity and shows everything again after reset. paths maps the tab's messages
 * to their file paths for the checks.
 */
package com.pelsavia.im.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.pelsavia.im.chat.FilesFixture;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.activity.ChatHisSelectUserActivity;
import com.pelsavia.im.chat.activity.MediaPreviewActivity;
import com.pelsavia.imsdk.netty.model.MsgBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaMsgHistoryFragmentTest extends FilesFixture {
    @Test
    public void theMediaTabListsPicturesAndVideosAndFiltersBySendersPicked() throws Exception {
        signInWithProfile();
        String picture = "/file/pic-" + System.nanoTime();
        String video = "/file/vid-" + System.nanoTime();
        try (RawLink bob = new RawLink("token-bob"); RawLink carol = new RawLink("token-carol")) {
            // The fp doubles as the file path, and the nanoTime suffix keeps both unique.
            bob.request("/message/send", "fp", picture, "chatType", "1", "targetId", "20001", "messageType", "1", "filePath", picture);
            carol.request("/message/send", "fp", video, "chatType", "1", "targetId", "20001", "messageType", "2", "filePath", video);
            bob.request("/message/send", "fp", "text" + picture, "chatType", "1", "targetId", "20001", "messageType", "0", "content", "hi");
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MediaMsgHistoryFragment tab = MediaMsgHistoryFragment.newInstance("20001", true, true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        // The video was sent after the picture, so it comes first; the text message is not listed.
        await(() -> paths(tab).indexOf(video) == 0 && paths(tab).indexOf(picture) == 1);
        View newest = tab.getView().<androidx.recyclerview.widget.RecyclerView>findViewById(R.id.chat_history_media_rv).getChildAt(0);
        // The month header is the current yyyy-MM because the messages were just sent.
        assertEquals(DateFormat.format("yyyy-MM", System.currentTimeMillis()).toString(), ((TextView) newest.findViewById(R.id.tv_month)).getText().toString());
        assertEquals(View.VISIBLE, newest.findViewById(R.id.iv_video_mark).getVisibility());

        newest.performClick();
        Intent preview = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The newest item opens the preview at position 0.
        assertEquals(0, preview.getIntExtra(MediaPreviewActivity.EXTRA_POSITION, -1));

        tab.getView().findViewById(R.id.ll_select_user).performClick();
        Intent pick = shadowOf(host).getNextStartedActivity();
        // The media tab opens the picker with hisType 1; the text tab uses 0.
        assertEquals(1, pick.getIntExtra("hisType", 0));
        ChatHisSelectUserActivity picker = Robolectric.buildActivity(ChatHisSelectUserActivity.class, pick).setup().get();
        // Waits for the picker's three candidates before clicking.
        await(() -> picker.inviteAdapter.getData().size() == 3);
        // Picks the second contact; the filter that follows keeps the picture and drops the video,
        // so this is the picture's sender.
        picker.mBinding.recList.getChildAt(picker.inviteAdapter.getData().indexOf(picker.contacts.get(1))).performClick();
        picker.doneTv.performClick();
        await(() -> paths(tab).contains(picture) && !paths(tab).contains(video));
        // While a sender filter is active, reset is visible.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.tv_reset).getVisibility());

        tab.getView().findViewById(R.id.tv_reset).performClick();
        // Reset brings the video back into the list.
        await(() -> paths(tab).contains(video));
    }

    private static List<String> paths(MediaMsgHistoryFragment tab) {
        // Mapped in list order, so indexOf gives each message's position in the tab.
        List<String> paths = new ArrayList<>();
        for (MsgBean msg : tab.messages) {
            paths.add(msg.getFilePath());
        }
        return paths;
    }
}
