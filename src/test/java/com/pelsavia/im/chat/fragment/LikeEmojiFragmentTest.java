/*
 * Robolectric tests for LikeEmojiFragment, the grid of collected stickers. Stickers are seeded
 * into user 10001's stickersCollected list in the fixture's server store. open signs in and adds
 * one sticker, and host adds the newest, attaches a fresh fragment inside a ForwardErrorActivity
 * and waits until the grid's data holds the newest id. picked receives every sticker the fragment
 * hands to its pick callback. Tests click or long-press grid cells and check the server list, the
 * adapter data and the latest toast; patiently is used where uploads and compression run on worker
 * threads.
 */
package com.pelsavia.im.chat.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.activity.ForwardErrorActivity;
import com.pelsavia.im.chat.adapter.MyLikeEmojiAdapter;
import com.pelsavia.im.chat.bean.StickersBean;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.SessionFixture;
import unnamed.StickersManager;

@RunWith(RobolectricTestRunner.class)
public class LikeEmojiFragmentTest extends SessionFixture {
    private final List<StickersBean> picked = new ArrayList<>();
    private LikeEmojiFragment fragment;

    private JsonArray collected() {
        // Returns the server's live list, so adding to it changes what the next fetch returns.
        return server.store.list(server.store.table("stickersCollected"), "10001");
    }

    /** Signed in with two collected stickers, the page hosted as the emoji panel hosts it. */
    private void open() throws Exception {
        signIn();
        collected().add(sticker("k-old"));
        host();
    }

    /** Collects one more and hosts the page on a screen of the app (a BaseActivity: its loading dialog shows). */
    private void host() throws Exception {
        JsonObject newest = sticker("k-new");
        collected().add(newest);
        // The activity is started with an empty JSON array for "responses" and only hosts the
        // page.
        AppCompatActivity activity = Robolectric.buildActivity(ForwardErrorActivity.class, new Intent().putExtra("responses", "[]")).setup().get();
        FrameLayout page = new FrameLayout(activity);
        // The container gets the id the fragment transaction adds into.
        page.setId(R.id.emoji_collect_page);
        activity.setContentView(page);
        fragment = LikeEmojiFragment.newInstance(1, picked::add);
        activity.getSupportFragmentManager().beginTransaction().add(R.id.emoji_collect_page, fragment).commit();
        // Waiting for the newest id confirms the fragment loaded its list after that sticker was
        // added.
        await(() -> cells().contains(newest.get("id").getAsString()));
    }

    /** Uploads and compression run on worker threads: waits up to 15 s. */
    private static void patiently(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 300 rounds of 50 ms give the 15 s; each round idles the main looper so results posted
        // back from workers are delivered, and the assertion after the loop fails the test on
        // timeout.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static JsonObject sticker(String key) {
        JsonObject s = new JsonObject();
        // The nanoTime suffix keeps ids distinct even when the same key is collected more than
        // once.
        s.addProperty("id", key + System.nanoTime());
        s.addProperty("stickersKey", key);
        s.addProperty("contentUrl", "/file/" + key);
        s.addProperty("thumbUrl", "/file/" + key);
        return s;
    }

    private List<String> cells() {
        List<String> ids = new ArrayList<>();
        // Before the fragment has a view this yields an empty list, so await can poll safely from
        // the start.
        if (fragment.getView() != null) {
            ((MyLikeEmojiAdapter) grid().getAdapter()).getData().forEach(s -> ids.add(s.getId()));
        }
        return ids;
    }

    private RecyclerView grid() {
        return fragment.getView().findViewById(R.id.rv);
    }

    private View cell(int position) {
        // Idles first so pending adapter changes are laid out before a child is read.
        shadowOf(Looper.getMainLooper()).idle();
        return grid().getChildAt(position);
    }

    @Test
    public void collectedStickersShowNewestFirstBetweenTheAddCellAndTheGameCellsAndArePicked() throws Exception {
        open();
        List<String> ids = cells();
        // The first cell, called the add cell in the test name, has id -99.
        assertEquals("-99", ids.get(0));
        // Next comes the last sticker in the server list, so the grid shows the newest first.
        assertEquals(collected().get(collected().size() - 1).getAsJsonObject().get("id").getAsString(), ids.get(1));
        // The grid ends with two fixed cells whose ids are -10001 and -10002.
        assertEquals(List.of("-10001", "-10002"), ids.subList(ids.size() - 2, ids.size()));
        cell(1).performClick();
        // Clicking the first of those two cells hands the callback an item of type 1 whose result
        // parses to a number from 1 to 6.
        cell(ids.size() - 2).performClick();
        assertEquals(ids.get(1), picked.get(0).getId());
        assertEquals(1, picked.get(1).type);
        int dice = Integer.parseInt(picked.get(1).result);
        assertTrue(dice >= 1 && dice <= 6);
    }

    @Test
    public void anImageFromTheGalleryIsUploadedAndCollected() throws Exception {
        open();
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(pictures, "sticker.png"))) {
            // A 48 by 40 PNG in the public pictures folder; the collected entry later reports a
            // width of 48.
            Bitmap.createBitmap(48, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int before = collected().size();
        cell(0).performClick();
        patiently(() -> collected().size() > before);
        JsonObject added = collected().get(collected().size() - 1).getAsJsonObject();
        // The uploaded content is stored under the fixture server's own file URL.
        assertTrue(added.get("contentUrl").getAsString().startsWith(server.httpUrl() + "/file/"));
        assertEquals("48", added.get("width").getAsString());
        await(() -> "Added".equals(ShadowToast.getTextOfLatestToast()));
        // 300 ms of looper time lets the grid refresh after the Added toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        await(() -> ((MyLikeEmojiAdapter) grid().getAdapter()).getData().stream()
                .anyMatch(c -> added.get("stickersKey").getAsString().equals(c.getStickersKey())));
    }

    @Test
    public void aLongPressAsksTwiceThenDeletesTheSticker() throws Exception {
        open();
        String id = cells().get(1);
        cell(1).performLongClick();
        View question = ShadowDialog.getLatestDialog().findViewById(R.id.tv_message);
        // The first click on the dialog's message view does not delete: the server still holds the
        // id afterwards.
        question.performClick();
        assertTrue(collected().toString().contains(id));
        // The second click deletes the sticker from the grid and the server and shows the Deleted
        // toast.
        question.performClick();
        await(() -> !cells().contains(id));
        assertTrue(!collected().toString().contains(id));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aListChangedElsewhereReachesTheGridOnTheMainThreadAndNoClosedPage() throws Exception {
        open();
        // Keeps the data list of the page that is about to close; hosting a new page must not
        // change its size.
        List<StickersBean> closed = ((MyLikeEmojiAdapter) grid().getAdapter()).getData();
        int before = closed.size();
        finishOpenScreens();
        host();
        assertEquals(before, closed.size());
        StickersBean live = new StickersBean();
        live.setId("k-live");
        live.setStickersKey("k-live");
        shadowOf(Looper.getMainLooper()).idle();
        // A sticker added through the manager, followed by a 500 ms sleep without idling the main
        // looper: the cell must not appear yet, so the update is delivered on the main thread and
        // not applied on the caller's thread.
        StickersManager.getInstance().addLocal(live);
        Thread.sleep(500);
        assertFalse(cells().contains("k-live"));
        // Once the test waits, the cell appears on the live page.
        await(() -> cells().contains("k-live"));
    }

    @Test
    public void aPickedImageThatIsGoneEndsTheLoadingWithAFailure() throws Exception {
        open();
        LocalMedia gone = new LocalMedia();
        // The path points to a file that does not exist.
        gone.setPath(new File("gone.png").getAbsolutePath());
        gone.setMimeType("image/png");
        fragment.uploadSelectedMedia(new ArrayList<>(List.of(gone)));
        // The upload of the missing file ends with the operate-fail toast, and the loading dialog
        // is no longer showing.
        await(() -> fragment.getString(R.string.common_operate_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutTheUploadRightNoGalleryOpens() throws Exception {
        open();
        // Turns off upFile for user 10001 on the server, so clicking the add cell only toasts the
        // authority failure and nothing is collected.
        server.store.user("10001").addProperty("upFile", "false");
        try {
            int before = collected().size();
            cell(0).performClick();
            await(() -> fragment.getString(R.string.get_user_authority_fail).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(before, collected().size());
        } finally {
            // Removes the flag even when an assertion above fails.
            server.store.user("10001").remove("upFile");
        }
    }
}
