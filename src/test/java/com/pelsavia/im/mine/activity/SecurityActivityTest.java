/*
 * Drives the security settings screen through its child screens: changing the login password,
 * setting, changing, unlocking and clearing a pattern lock, setting, changing and closing a device
 * security code, and inputs that are refused. A click's started intent is taken from Robolectric
 * and built into the child activity by hand. When a child screen finishes, its result is fed back
 * to the security screen by hand as well. Before each test the user's pattern is cleared and the
 * server's security code emptied, so both statuses start closed.
 */
package com.pelsavia.im.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.pelsavia.base.activity.PatternLockActivity;
import com.pelsavia.im.mine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import unnamed.PatternLockHelper;

@RunWith(RobolectricTestRunner.class)
public class SecurityActivityTest extends MineFixture {
    @Before
    public void setUp() throws Exception {
        signInFully();
        PatternLockHelper.clearPattern(uid);
        setUserField("securityCode", "");
    }

    private SecurityActivity open() {
        return Robolectric.buildActivity(SecurityActivity.class, new Intent().putExtra("userId", uid)).setup().get();
    }

    /** Opens the screen a click on row started, for a result when it was launched for one. */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so the next call sees the following start,
        // not this one again.
        Intent next = shadowOf(from).getNextStartedActivity();
        // The test fails here if the click started a different screen than the caller expects.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Returns what screen finished with to the screen that launched it. */
    private static void deliver(Activity from, Activity screen) {
        ShadowActivity shadow = shadowOf(screen);
        // Passes the finished screen's result code and data to the launcher's result handling, as
        // the system would after finish().
        shadowOf(from).receiveResult(screen.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }

    /**
     * The tests below use item 0 for the change route and item 1 for the clear or close route.
     */
    private static void pickFromBottomList(Activity screen, int item) {
        ViewGroup list = screen.findViewById(R.id.list);
        list.getChildAt(item).performClick();
    }

    /**
     * Cells are grid child indices clicked in order; Done then submits the pattern, so each call
     * is one full attempt.
     */
    private static void draw(PatternLockActivity lock, int... cells) {
        for (int cell : cells) {
            lock.mBinding.grid.getChildAt(cell).performClick();
        }
        lock.mBinding.btDone.performClick();
    }

    /**
     * Passing null for a field leaves that field empty, which is how the set screen's old code and
     * the close screen's new codes are typed.
     */
    private static void type(DeviceSecurityCodeActivity screen, String old, String code, String again) {
        screen.mBinding.etOldCode.setText(old);
        screen.mBinding.etCode.setText(code);
        screen.mBinding.etCodeAgain.setText(again);
        screen.mBinding.btConfirm.performClick();
    }

    @Test
    public void changeLoginPasswordOpensTheCurrentOrTheNewPasswordScreen() throws Exception {
        SecurityActivity screen = open();
        screen.mBinding.securitySettingModifyTv.performClick();
        // The screen is started only after an asynchronous step, so the start is polled without
        // consuming it.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        // With a password set, the click leads to OriginPwdActivity, opened with unBack false.
        assertFalse(follow(screen, OriginPwdActivity.class).unBack);

        // Once the password is emptied, the same click leads to NewPwdActivity instead.
        setPassword("");
        screen.mBinding.securitySettingModifyTv.performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        follow(screen, NewPwdActivity.class);
    }

    @Test
    public void patternLockSetCheckedChangedAndCleared() throws Exception {
        SecurityActivity screen = open();
        assertEquals(screen.getString(R.string.mine_pattern_lock_close), screen.mBinding.patternLockStatusTv.getText().toString());
        screen.mBinding.patternLockLl.performClick();
        PatternLockActivity set = follow(screen, PatternLockActivity.class);
        // Setting a pattern takes two matching draws: one entry and one confirmation.
        draw(set, 0, 1, 2, 5);
        draw(set, 0, 1, 2, 5);
        assertTrue(set.isFinishing());
        deliver(screen, set);
        assertEquals(screen.getString(R.string.mine_pattern_lock_open), screen.mBinding.patternLockStatusTv.getText().toString());

        screen.mBinding.patternLockLl.performClick();
        pickFromBottomList(screen, 0);
        // Changing the pattern first asks for the current pattern, then for the new one twice.
        PatternLockActivity change = follow(screen, PatternLockActivity.class);
        draw(change, 0, 1, 2, 5);
        draw(change, 6, 7, 8, 4);
        draw(change, 6, 7, 8, 4);
        assertTrue(change.isFinishing());

        // An unlock screen built directly shows that the new pattern is the one stored: drawing it
        // finishes the screen.
        PatternLockActivity unlock = Robolectric.buildActivity(PatternLockActivity.class,
                PatternLockActivity.createIntent(screen, PatternLockActivity.UNLOCK)).setup().get();
        draw(unlock, 6, 7, 8, 4);
        assertTrue(unlock.isFinishing());

        screen.mBinding.patternLockLl.performClick();
        pickFromBottomList(screen, 1);
        PatternLockActivity clear = follow(screen, PatternLockActivity.class);
        // Clearing needs only one draw of the current pattern.
        draw(clear, 6, 7, 8, 4);
        deliver(screen, clear);
        assertFalse(PatternLockHelper.hasPattern(uid));
        assertEquals(screen.getString(R.string.mine_pattern_lock_close), screen.mBinding.patternLockStatusTv.getText().toString());
    }

    @Test
    public void deviceSecurityCodeSetChangedAndClosed() throws Exception {
        SecurityActivity screen = open();
        screen.mBinding.deviceSecurityLl.performClick();
        DeviceSecurityCodeActivity set = follow(screen, DeviceSecurityCodeActivity.class);
        type(set, null, "123456", "123456");
        await(set::isFinishing);
        assertEquals("123456", userField("securityCode"));
        deliver(screen, set);
        // The device security status reuses the pattern lock's open and closed strings.
        await(() -> screen.getString(R.string.mine_pattern_lock_open).contentEquals(screen.mBinding.deviceSecurityTv.getText()));

        screen.mBinding.deviceSecurityLl.performClick();
        pickFromBottomList(screen, 0);
        // The change route opens ModifyDeviceSecurityActivity; it is assigned to a
        // DeviceSecurityCodeActivity variable, so it is a subclass of it.
        DeviceSecurityCodeActivity change = follow(screen, ModifyDeviceSecurityActivity.class);
        type(change, "123456", "654321", "654321");
        await(() -> "654321".equals(userField("securityCode")));

        screen.mBinding.deviceSecurityLl.performClick();
        pickFromBottomList(screen, 1);
        DeviceSecurityCodeActivity close = follow(screen, CloseDeviceSecurityCodeActivity.class);
        // Closing asks only for the current code.
        type(close, "654321", null, null);
        await(close::isFinishing);
        assertEquals("", userField("securityCode"));
        deliver(screen, close);
        await(() -> screen.getString(R.string.mine_pattern_lock_close).contentEquals(screen.mBinding.deviceSecurityTv.getText()));
    }

    @Test
    public void refusedPatternsAndCodes() throws Exception {
        PatternLockActivity set = Robolectric.buildActivity(PatternLockActivity.class,
                PatternLockActivity.createIntent(RuntimeEnvironment.getApplication(), PatternLockActivity.SET)).setup().get();
        // Three cells are refused as too short, while the four-cell patterns above were accepted.
        draw(set, 0, 1, 2);
        assertEquals(set.getString(R.string.pattern_lock_too_short), ShadowToast.getTextOfLatestToast());
        draw(set, 0, 1, 2, 3);
        // A confirmation that differs in its last cell is refused, and no pattern is stored.
        draw(set, 0, 1, 2, 4);
        assertEquals(set.getString(R.string.pattern_lock_mismatch), ShadowToast.getTextOfLatestToast());
        assertFalse(PatternLockHelper.hasPattern(uid));

        PatternLockHelper.setPattern(uid, "[0, 1, 2, 3]");
        PatternLockActivity unlock = Robolectric.buildActivity(PatternLockActivity.class,
                PatternLockActivity.createIntent(RuntimeEnvironment.getApplication(), PatternLockActivity.UNLOCK)).setup().get();
        // The same cells in reverse order count as wrong, so the order of the cells matters, not
        // only which cells are drawn.
        draw(unlock, 3, 2, 1, 0);
        assertEquals(set.getString(R.string.pattern_lock_wrong), ShadowToast.getTextOfLatestToast());
        // Back is swallowed on the unlock screen, so it stays open.
        unlock.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(unlock.isFinishing());

        DeviceSecurityCodeActivity code = Robolectric.buildActivity(DeviceSecurityCodeActivity.class).setup().get();
        // Five digits are refused for length, while the six-digit codes above were accepted.
        type(code, null, "12345", "12345");
        assertEquals(code.getString(R.string.mine_device_security_code_length), ShadowToast.getTextOfLatestToast());
        type(code, null, "123456", "123457");
        assertEquals(code.getString(R.string.mine_device_security_code_mismatch), ShadowToast.getTextOfLatestToast());
        setUserField("securityCode", "111111");
        DeviceSecurityCodeActivity close = Robolectric.buildActivity(CloseDeviceSecurityCodeActivity.class).setup().get();
        type(close, "222222", null, null);
        // The wrong-code message arrives with the server's answer, so it is polled; the stored
        // code stays 111111.
        await(() -> "wrong security code".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("111111", userField("securityCode"));
    }
}
