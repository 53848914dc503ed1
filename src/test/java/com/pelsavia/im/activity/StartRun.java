/*
 * Builds and prints one text report of the main screen. The report has a header with the user's
 * name and UID, the labels of visible tabs, both badges and the titles of showing popups. It then
 * clicks each tab in turn, idles the looper and appends the text of every shown TextView in the
 * current fragment's view tree.
 */
package com.pelsavia.im.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import chat.cekrpqgi.yvaol830c9.R;

/**
 * The README's start command, not a test (run by name): starts the stand-in, runs the app from its
 * launcher as the account -Daccount.name/-Daccount.password name (else the settings' one) and prints
 * what the main screen shows on each tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun extends StartFixture {
    private static final String ACCOUNT = System.getProperty("account.name");
    private static final String PASSWORD = System.getProperty("account.password");

    @Test
    public void run() throws Exception {
        MainActivity main = MainActivityTest.start(ACCOUNT, PASSWORD);
        StringBuilder out = new StringBuilder("\n=== main screen of " + text(main, R.id.tv_user_name) + " (" + main.userUid + ")\n");
        out.append("tabs: ");
        for (int id : new int[] {R.id.rb_msg, R.id.rb_contact, R.id.rb_discovery, R.id.rb_mine}) {
            View tab = main.findViewById(id);
            // Hidden tabs, such as discovery with no entries, are left out of the list.
            out.append(tab.getVisibility() == View.VISIBLE ? ((TextView) tab).getText() + "  " : "");
        }
        out.append("| unread badge ").append(badge(main, R.id.tv_msg_badge)).append(", requests badge ").append(badge(main, R.id.tv_contact_badge)).append('\n');
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.isShowing() ? d.findViewById(com.pelsavia.base.R.id.tv_title) : null;
            // Dismissed dialogs remain in the shown list, so only showing ones are reported.
            out.append(title == null ? "" : "popup: " + title.getText() + "\n");
        }
        int[] tabs = {R.id.rb_msg, R.id.rb_contact, R.id.rb_discovery, R.id.rb_mine};
        for (int tab : tabs) {
            main.findViewById(tab).performClick();
            // Idling commits the fragment switch, so currentFragment is the tab just clicked.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            out.append("--- ").append(((TextView) main.findViewById(tab)).getText()).append('\n');
            rows(main.currentFragment.getView(), out);
        }
        System.out.println(out);
    }

    private static String badge(MainActivity main, int id) {
        // A hidden badge is reported as "none", not as 0.
        return main.findViewById(id).getVisibility() == View.VISIBLE ? text(main, id) : "none";
    }

    private static void rows(View view, StringBuilder out) {
        // Depth-first, so rows come out in layout order; a TextView that is not shown is skipped,
        // and since it is not a ViewGroup, nothing below it is read.
        if (view instanceof TextView && view.isShown()) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                rows(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
