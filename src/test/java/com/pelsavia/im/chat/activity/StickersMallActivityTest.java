/*
 * Tests the sticker mall and sticker package screens against the fixture's server. It covers two
 * paged tabs with pull-up load-more, opening a package by row or by one of its stickers, and
 * adding a package. It also checks that an added package reads as added on reopening, that a long
 * press saves a featured sticker, and how a package that is not found is shown. The @Before step
 * fixes the user as UID, so the per-user server lists read by addedOnServer and the
 * stickersCollected check belong to that user. page switches tabs and finds the fragment, list and
 * addButton reach its rows, and pullUp fakes the drag that loads the next page.
 */
package com.pelsavia.im.chat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonPrimitive;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.im.chat.R;
import com.pelsavia.im.chat.fragment.StickersMallFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.EmojiManager;
import unnamed.SessionFixture;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class StickersMallActivityTest extends SessionFixture {
    static final String UID = "10001";

    @Before
    public void signedIn() throws Exception {
        signIn();
        // The login model and the saved profile both get UID, so whichever one the screens read,
        // it matches the key of the server lists checked below.
        UserManager.getInstance().getLoginModel().userUID = UID;
        UserInfoApi.UserInfo profile = new UserInfoApi.UserInfo();
        profile.userUid = UID;
        UserManager.getInstance().saveUserInfo(profile);
    }

    static StickersMallActivity openMall() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickersMallActivity.class).putExtra("chatId", "20001");
        return Robolectric.buildActivity(StickersMallActivity.class, intent).setup().get();
    }

    static StickersMallFragment page(StickersMallActivity a, int position) {
        // The tab is clicked first so the pager creates that page. The fragment is then looked up
        // by the "android:switcher:<pagerId>:<position>" tag that FragmentPagerAdapter gives its
        // pages, and the lookup is null if the page was never made.
        a.mBinding.tb.getChildAt(position).performClick();
        return (StickersMallFragment) a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + a.mBinding.vp.getId() + ":" + position);
    }

    static RecyclerView list(StickersMallFragment f) {
        // getView() is null until the fragment's view exists, so this only works after page has
        // shown the tab.
        return f.getView().findViewById(R.id.rv);
    }

    /** Pulls the page's list up past the load-more threshold and lets go. */
    static void pullUp(StickersMallFragment f) {
        View srl = f.getView().findViewById(R.id.srl);
        long t = SystemClock.uptimeMillis();
        // Down at y=900, move to y=100, up at y=100: an 800-pixel upward drag, every event with
        // the same timestamp t and x of 0.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 900}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_UP, 100}}) {
            // The events go straight to srl's onTouchEvent rather than being dispatched from the
            // window, so only that view's drag handling sees them.
            srl.onTouchEvent(MotionEvent.obtain(t, t, e[0], 0, e[1], 0));
        }
    }

    static StickersPackageActivity openPackage(Intent intent) throws InterruptedException {
        StickersPackageActivity p = Robolectric.buildActivity(StickersPackageActivity.class, intent).setup().get();
        // packageBean is set once the package detail has loaded; opening a package that never
        // loads would time out here.
        await(() -> p.packageBean != null);
        return p;
    }

    static TextView addButton(StickersMallFragment f, int row) {
        // row is a child index among the laid-out views, which equals the adapter position only
        // while the list is unscrolled.
        return list(f).getChildAt(row).findViewById(R.id.bt_add);
    }

    static boolean addedOnServer(String packageId) {
        // Ids are compared as JsonPrimitive, so the server list must hold the package id as a JSON
        // string.
        return server.store.list(server.store.table("stickerPackagesAdded"), UID).contains(new JsonPrimitive(packageId));
    }

    @Test
    public void showsFeaturedPackagesAndStickersInTwoTabsPagedWithLoadMore() throws Exception {
        StickersMallActivity a = openMall();
        assertEquals(2, a.mBinding.tb.getChildCount());
        // Tab 1 is the featured-stickers tab; tab 0 holds the packages.
        assertEquals(a.getString(R.string.chat_stickers_featured), ((TextView) a.mBinding.tb.getChildAt(1)).getText().toString());
        StickersMallFragment packages = page(a, 0);
        // The first page holds 15 packages and one pull-up loads 2 more, so 17 rows in all, and
        // row 16, the last, is "Summer".
        await(() -> packages.packageAdapter.getData().size() == 15);
        pullUp(packages);
        await(() -> packages.packageAdapter.getData().size() == 17);
        assertEquals("Summer", ((TextView) list(packages).getChildAt(16).findViewById(R.id.tv_package_name)).getText().toString());

        StickersMallFragment stickers = page(a, 1);
        // Featured stickers load 32 first and 34 after a pull-up, and all 34 must be laid out as
        // children.
        await(() -> stickers.featuredAdapter.getData().size() == 32);
        pullUp(stickers);
        await(() -> stickers.featuredAdapter.getData().size() == 34);
        assertEquals(34, list(stickers).getChildCount());
    }

    @Test
    public void aPackageOpensShowsItsStickersAndIsAddedForTheUser() throws Exception {
        StickersMallActivity a = openMall();
        StickersMallFragment packages = page(a, 0);
        await(() -> packages.packageAdapter.getData().size() == 15);
        list(packages).getChildAt(2).performClick();
        // Row 2 is "Dogs" (package id "p3"), started for a result so the mall can refresh that row
        // afterwards.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        StickersPackageActivity p = openPackage(started.intent);
        assertEquals("Dogs", p.mBinding.tvPackageName.getText().toString());
        assertEquals(2, p.mBinding.rv.getChildCount());
        assertTrue(p.mBinding.btAdd.isEnabled());

        p.mBinding.btAdd.performClick();
        // The add button turns disabled once the add succeeds, and its text switches to the added
        // label.
        await(() -> !p.mBinding.btAdd.isEnabled());
        assertEquals(p.getString(R.string.chat_emoji_added), p.mBinding.btAdd.getText().toString());
        assertTrue(addedOnServer("p3"));
        // Besides the server list, the package must also appear among EmojiManager's big emoji
        // packages.
        assertTrue(EmojiManager.getInstance().getBigEmojiPackages().stream().anyMatch(e -> "p3".equals(e.id)));
        p.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
        // The package screen's result intent is handed back to the mall, and the main looper is
        // idled so the row rebinds and shows row 2 as added.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(p).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(a.getString(R.string.chat_emoji_added), addButton(packages, 2).getText().toString());
    }

    @Test
    public void aPackageOpensByOneOfItsStickers() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // startByStickersId opens a package from one of its sticker ids; "s5-2" belongs to the
        // "Food" package, which has 2 stickers.
        StickersPackageActivity.startByStickersId(from, "20001", "s5-2");
        StickersPackageActivity p = openPackage(shadowOf(from).getNextStartedActivity());
        assertEquals("Food", p.mBinding.tvPackageName.getText().toString());
        assertEquals(2, p.mBinding.rv.getChildCount());
    }

    @Test
    public void anAddedPackageShowsAsAddedWhenTheMallIsOpenedAgain() throws Exception {
        StickersMallFragment packages = page(openMall(), 0);
        await(() -> packages.packageAdapter.getData().size() == 15);
        addButton(packages, 0).performClick();
        // Row 0 is package "p1"; the wait needs both the server record and the disabled button.
        await(() -> addedOnServer("p1") && !addButton(packages, 0).isEnabled());

        // A second mall opened from scratch must mark p1 as added and disabled while row 1 stays
        // enabled.
        StickersMallFragment again = page(openMall(), 0);
        await(() -> again.packageAdapter.getData().size() == 15);
        assertEquals(again.getString(R.string.chat_emoji_added), addButton(again, 0).getText().toString());
        assertFalse(addButton(again, 0).isEnabled());
        assertTrue(addButton(again, 1).isEnabled());
    }

    @Test
    public void aFeaturedStickerIsSavedByLongPress() throws Exception {
        StickersMallFragment stickers = page(openMall(), 1);
        await(() -> stickers.featuredAdapter.getData().size() == 32);
        // Long-pressing the fourth featured sticker opens a dialog whose tv_message entry saves
        // it.
        list(stickers).getChildAt(3).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_message).performClick();
        await(() -> stickers.getString(R.string.chat_link_toast_add_success).equals(ShadowToast.getTextOfLatestToast()));
        // The check runs on the list's JSON text, so the quoted id "s2-2" has to appear as a whole
        // string.
        assertTrue(server.store.list(server.store.table("stickersCollected"), UID).toString().contains("\"s2-2\""));
    }

    @Test
    public void aPackageThatCannotBeFoundShowsNothingToAdd() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        StickersPackageActivity.startByStickersId(from, "20001", "no-such-sticker");
        // openPackage is not used here because packageBean never gets set for a sticker id the
        // server does not know.
        StickersPackageActivity p = Robolectric.buildActivity(StickersPackageActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        // With nothing found, the add button ends disabled, keeps its "add to" text and the
        // package name stays empty.
        await(() -> !p.mBinding.btAdd.isEnabled());
        assertEquals(p.getString(R.string.chat_emoji_add_to), p.mBinding.btAdd.getText().toString());
        assertEquals("", p.mBinding.tvPackageName.getText().toString());
    }
}
