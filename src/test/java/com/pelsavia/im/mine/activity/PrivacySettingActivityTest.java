/*
 * Checks the privacy screen's online switch against the showOfflineStatus field that the stub
 * server holds. Each test starts with that field set to 1 and fetched into UserManager. The first
 * test toggles the switch and checks that the server, the local user info and a reopened screen
 * all follow. The second changes the server value after the fetch and checks that opening the
 * screen replaces the cached value.
 */
package com.pelsavia.im.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingActivityTest extends MineFixture {
    @Before
    public void setUp() throws Exception {
        signInFully();
        setUserField("showOfflineStatus", 1);
        // The fetch makes the local user info hold 1 as well, so the switch starts checked.
        fetchUserInfo();
    }

    private PrivacySettingActivity open() {
        return Robolectric.buildActivity(PrivacySettingActivity.class).setup().get();
    }

    @Test
    public void offlineStatusShownChangedAndKeptOnReopening() throws Exception {
        PrivacySettingActivity screen = open();
        assertTrue(screen.mBinding.mineOnlineSwitch.isChecked());
        screen.mBinding.mineOnlineSwitch.performClick();
        // The server keeps the field as the string "0", while the user info holds the int 0.
        await(() -> "0".equals(userField("showOfflineStatus"))
                && UserManager.getInstance().getUserInfo().getShowOfflineStatus() == 0);
        assertFalse(open().mBinding.mineOnlineSwitch.isChecked());
    }

    @Test
    public void theServersValueReplacesAStaleOne() throws Exception {
        // Only the server changes here; the local copy fetched in setUp still says 1.
        setUserField("showOfflineStatus", 0);
        PrivacySettingActivity screen = open();
        await(() -> !screen.mBinding.mineOnlineSwitch.isChecked());
        assertEquals(0, UserManager.getInstance().getUserInfo().getShowOfflineStatus());
        assertEquals("0", userField("showOfflineStatus"));
    }
}
