/*
 * Tests the launcher end to end. In the first test, a sign-in runs through to an intent for the
 * main screen and stores the login, the server URL and the IM port. In the second, the connect
 * cache is cleared and every navigation address is unreachable; the launcher then shows its
 * servers-down text and starts nothing.
 */
package com.pelsavia.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import chat.cekrpqgi.yvaol830c9.R;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest extends StartFixture {
    @Test
    public void findsTheServersSignsInAndOpensTheMainScreen() throws Exception {
        // launch sets the account properties, builds the launcher and blocks until it has started
        // an activity, then returns that intent.
        Intent main = launch("bob", "123456");
        assertEquals("com.pelsavia.im.activity.MainActivity", main.getComponent().getClassName());
        assertEquals("123456", main.getStringExtra("password"));
        assertEquals("10002", UserManager.getInstance().getLoginModel().getUserUID());
        assertEquals("token-bob", UserManager.getInstance().getLoginModel().getToken());
        assertEquals(server.httpUrl(), UserManager.getInstance().getBootInfo().getConfigInfo().getUrl());
        assertEquals(String.valueOf(server.imPort()), System.getProperty("im.port"));
    }

    @Test
    public void serversDownAreReportedAndTheStartStops() throws Exception {
        // Clearing the connect cache keeps addresses stored by earlier tests from being reused, so
        // only the lookups set below are tried.
        forgetServers();
        for (String type : NAV) {
            // Every lookup type is repointed from the fixture's server to this loopback address,
            // which the test expects to fail.
            System.setProperty("nav." + type, "http://127.0.0.1:1/nav/" + type);
        }
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        TextView status = launcher.findViewById(R.id.tv_status);
        String down = launcher.getString(R.string.launch_servers_down);
        await(() -> down.contentEquals(status.getText()));
        // No started activity shows the launcher stopped after reporting the failure instead of
        // moving on.
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
