/*
 * Tests the contact subset manager screen against the stub server and the local contact database.
 * The account is seeded with three subsets, with Bob in Work, and signing in syncs them to the
 * device. The tests cover listing, adding, renaming, reordering by drag, deleting with the
 * subset's contacts moved to the default one, moving a contact to another subset, and refusing
 * empty names. Server state is read through serverNames and serverSubsetOfBob, local state through
 * ContactDaoManager.
 */
package com.pelsavia.imsdk.contact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelsavia.im.mine.activity.MineFixture;
import com.pelsavia.imsdk.contact.R;
import com.pelsavia.imsdk.contact.db.ContactDaoManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class SubsetManagerActivityTest extends MineFixture {
    private static final String BOB = "10002";
    private final ContactDaoManager dao = ContactDaoManager.getInstance();

    /** Alice has the default subset s1, "Work" s2 (holding Bob) and "Family" s3; sign-in syncs them. */
    @Before
    public void setUp() throws Exception {
        startServer();
        // The account is found from the stored token so its data can be seeded before sign-in.
        String alice = server.store.uidForToken(AppSettings.get("account.token"));
        synchronized (server.store) {
            server.store.table("subsets").add(alice, JsonParser.parseString("[{ugUuid:s1,ugName:'',ugOrder:0,ugDefault:1},"
                    + "{ugUuid:s2,ugName:Work,ugOrder:1,ugDefault:0},{ugUuid:s3,ugName:Family,ugOrder:2,ugDefault:0}]"));
            server.store.table("subsetOf").add(alice, JsonParser.parseString("{'" + BOB + "':s2}"));
        }
        // Local subsets are cleared so the three awaited below come from this sync, not from an
        // earlier test.
        dao.clearSubsets(alice);
        signInFully();
        settle();
        // Sign-in syncs in the background; this waits for all three subsets and for Bob's
        // membership in s2.
        await(() -> dao.getSubsets(uid).size() == 3 && dao.getFriend(uid, BOB) != null && "s2".equals(dao.getFriend(uid, BOB).ugUuid));
    }

    private SubsetManagerActivity open(Intent intent) {
        return Robolectric.buildActivity(SubsetManagerActivity.class, intent).setup().get();
    }

    private SubsetManagerActivity openForModify() {
        return open(new Intent().putExtra("isModify", true));
    }

    /**
     * Names come in the order the server holds the subsets, so the lists asserted below check
     * order as well as content.
     */
    private static List<String> serverNames() {
        List<String> names = new ArrayList<>();
        synchronized (server.store) {
            for (JsonElement s : server.store.table("subsets").getAsJsonArray(uid)) {
                names.add(s.getAsJsonObject().get("ugName").getAsString());
            }
        }
        return names;
    }

    private static String serverSubsetOfBob() {
        // Returns Bob's subset id, or null once the server holds no entry for him.
        JsonObject of = server.store.table("subsetOf").getAsJsonObject(uid);
        return of.has(BOB) ? of.get(BOB).getAsString() : null;
    }

    private static View row(SubsetManagerActivity screen, int i) {
        return screen.mBinding.rv.getChildAt(i);
    }

    private static String rowName(SubsetManagerActivity screen, int i) {
        return ((TextView) row(screen, i).findViewById(R.id.et_name)).getText().toString();
    }

    /**
     * Fills the latest dialog's input when text is given; null is for popups that only ask for
     * confirmation.
     */
    private static void confirmPopup(String input) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (input != null) {
            ((EditText) dialog.findViewById(R.id.et_input)).setText(input);
        }
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void listedThenAddedAndRenamed() throws Exception {
        SubsetManagerActivity screen = openForModify();
        Context c = screen;
        assertEquals(3, screen.mBinding.rv.getChildCount());
        // The default subset has an empty name and shows under a localized default label.
        assertEquals(c.getString(R.string.contact_subset_default_name), rowName(screen, 0));
        assertEquals("Work", rowName(screen, 1));
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.tv_delete).getVisibility());

        screen.mBinding.btAdd.performClick();
        confirmPopup("Friends from school");
        await(() -> screen.mBinding.rv.getChildCount() == 4);
        // The new subset is appended after the existing three.
        assertEquals(List.of("", "Work", "Family", "Friends from school"), serverNames());

        EditText name = row(screen, 1).findViewById(R.id.et_name);
        // A rename is committed on losing focus, so focus is given, the text changed and focus
        // cleared.
        name.requestFocus();
        name.setText("Office");
        name.clearFocus();
        await(() -> serverNames().contains("Office") && "Office".equals(dao.getSubsets(uid).get(1).getUgName()));
    }

    @Test
    public void reorderedByDraggingAHandle() throws Exception {
        SubsetManagerActivity screen = openForModify();
        // Drags row 2 (Family) by its handle; event coordinates are local to the handle.
        View handle = row(screen, 2).findViewById(R.id.tv_drag);
        int height = row(screen, 2).getHeight();
        long t = SystemClock.uptimeMillis();
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // With rows 100 px high, y goes 5, -95, -195, which is up by one and then two rows, to the
        // top.
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 5, 5 - height, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 5, 5 - 2 * height, 0));
        // Family moves first and the other two shift down a place.
        await(() -> serverNames().equals(List.of("Family", "", "Work")));
        await(() -> "Family".equals(rowName(screen, 0)) && dao.getSubsets(uid).get(0).getUgOrder() == 0
                && "Family".equals(dao.getSubsets(uid).get(0).getUgName()));
    }

    @Test
    public void deletedSubsetsContactsGoToTheDefaultOne() throws Exception {
        SubsetManagerActivity screen = openForModify();
        row(screen, 1).findViewById(R.id.tv_delete).performClick();
        // Deleting asks only for confirmation, so no text is typed.
        confirmPopup(null);
        // the list fetched after the delete numbers Family 1
        await(() -> screen.mBinding.rv.getChildCount() == 2 && dao.getSubsets(uid).get(1).getUgOrder() == 1);
        assertEquals(List.of("", "Family"), serverNames());
        assertNull(serverSubsetOfBob());
        // Bob's server entry is gone and locally he is back in the default subset s1.
        assertEquals("s1", dao.getFriend(uid, BOB).ugUuid);
    }

    @Test
    public void contactMovedToAnotherSubset() throws Exception {
        // With isModify false the screen picks a subset for contactId, and the selected subset's
        // row is marked.
        SubsetManagerActivity screen = open(new Intent().putExtra("isModify", false)
                .putExtra("contactId", BOB).putExtra("selectedSubsetId", "s2"));
        assertEquals(View.VISIBLE, row(screen, 1).findViewById(R.id.iv_check).getVisibility());
        // Clicking Family moves Bob there and closes the screen.
        row(screen, 2).performClick();
        await(screen::isFinishing);
        assertEquals("s3", serverSubsetOfBob());
        assertEquals("s3", dao.getFriend(uid, BOB).ugUuid);
        // The success toast is the string for business code 10000.
        assertEquals(screen.getString(R.string.business_code_10000), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyNamesAreRefused() throws Exception {
        SubsetManagerActivity screen = openForModify();
        screen.mBinding.btAdd.performClick();
        // A name of spaces only counts as empty.
        confirmPopup("  ");
        assertEquals(screen.getString(R.string.contact_subset_name_empty), ShadowToast.getTextOfLatestToast());

        EditText name = row(screen, 1).findViewById(R.id.et_name);
        name.requestFocus();
        name.setText("");
        name.clearFocus();
        // Clearing a name puts the old one back, and the server still holds three subsets, so the
        // refused popup added none.
        assertEquals("Work", name.getText().toString());
        JsonArray held = server.store.table("subsets").getAsJsonArray(uid);
        assertEquals(3, held.size());
    }
}
