/*
 * Base for the activity tests. Before each test, it points every navigation lookup and the region
 * URL, as system properties, at the fixture server's /nav paths and clears the account properties.
 * launch drives LaunchActivity until it starts the next screen. popup, text and forgetServers let
 * tests read dialogs and views and clear stored connect addresses.
 */
package com.pelsavia.im.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Before;
import org.robolectric.Robolectric;

import unnamed.ConnectConfigManager;
import unnamed.SessionFixture;

/** Points the start's server lookup at the stand-in and runs the app from its launcher. */
public abstract class StartFixture extends SessionFixture {
    /**
     * Each entry becomes a property nav.<type>; LaunchActivityTest reuses the list to repoint
     * every lookup at an unreachable address.
     */
    static final String[] NAV = {"dns_ali_4a", "dns_ali_txt", "dns_tenc_4a", "dns_cf_txt", "dns_cf_4a", "default"};

    @Before
    public void pointNavigation() {
        for (String type : NAV) {
            System.setProperty("nav." + type, server.httpUrl() + "/nav/" + type);
        }
        System.setProperty("region.url", server.httpUrl() + "/nav/region");
        // Cleared so an account set by an earlier test's launch does not carry into this one.
        System.clearProperty("account.name");
        System.clearProperty("account.password");
    }

    /** Runs the launcher as account (null: the settings' one) until it opens the next screen; returns that intent. */
    static Intent launch(String account, String password) throws InterruptedException {
        return launch(account, password, new Intent());
    }

    static Intent launch(String account, String password, Intent start) throws InterruptedException {
        // A null account clears the properties, so the launcher falls back to the settings'
        // account.
        if (account != null) {
            System.setProperty("account.name", account);
            // System.setProperty throws NullPointerException for a null value, so a non-null
            // account needs a non-null password.
            System.setProperty("account.password", password);
        } else {
            System.clearProperty("account.name");
            System.clearProperty("account.password");
        }
        // setClass retargets the caller's intent at the launcher while keeping any extras it
        // already holds.
        start.setClass(org.robolectric.RuntimeEnvironment.getApplication(), LaunchActivity.class);
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, start).setup().get();
        // peek does not consume the recorded intent, so the get below returns that same one.
        await(() -> shadowOf(launcher).peekNextStartedActivity() != null);
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** The shown popup with this title, or null. */
    static android.app.Dialog popup(String title) {
        for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs stay in the shown list, so only those still showing are searched.
            android.widget.TextView t = d.isShowing() ? d.findViewById(com.pelsavia.base.R.id.tv_title) : null;
            // contentEquals compares directly with the CharSequence title; the first matching
            // dialog is returned.
            if (t != null && title.contentEquals(t.getText())) {
                return d;
            }
        }
        return null;
    }

    static String text(android.app.Activity screen, int id) {
        return ((android.widget.TextView) screen.findViewById(id)).getText().toString();
    }

    static void forgetServers() {
        ConnectConfigManager.getInstance().clearAllConnectCache();
    }
}
