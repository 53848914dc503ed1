/*
 * Runs the current-password and new-password screens against the fake server, with the stored
 * password reset to old-pass-1 before each test. origin and newPwd open a screen for the fixture's
 * uid with a given unBack flag. opened checks which screen was started next without consuming that
 * intent. The tests type into the bound fields, press the submit controls, and check toasts, the
 * screen that opens, whether the screen finishes, and the password held in the store.
 */
package com.pelsavia.im.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelsavia.im.mine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordScreensTest extends MineFixture {
    @Before
    public void setUp() throws Exception {
        signInFully();
        setPassword("old-pass-1");
    }

    private OriginPwdActivity origin(boolean unBack) {
        Intent intent = new Intent().putExtra("userId", uid).putExtra("unBack", unBack);
        return Robolectric.buildActivity(OriginPwdActivity.class, intent).setup().get();
    }

    private NewPwdActivity newPwd(boolean unBack) {
        Intent intent = new Intent().putExtra("userId", uid).putExtra("unBack", unBack);
        return Robolectric.buildActivity(NewPwdActivity.class, intent).setup().get();
    }

    private static boolean opened(Activity from, Class<?> screen) {
        // peek rather than get leaves the intent queued, so repeated checks inside await keep
        // seeing it.
        Intent next = shadowOf(from).peekNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(screen.getName());
    }

    @Test
    public void currentPasswordWrongIsRefusedRightOpensNewPwd() throws Exception {
        OriginPwdActivity screen = origin(false);
        // Submit starts disabled while the field is empty.
        assertFalse(screen.mTvRightSubTitle.isEnabled());
        screen.mBinding.originPwdEdt.getEditText().setText("not-it");
        screen.mTvRightSubTitle.performClick();
        awaitToast(screen.getString(R.string.mine_origin_pwd_error));
        // A wrong password shows the error toast and keeps the screen open. The correct one opens
        // NewPwdActivity and finishes this screen.
        assertFalse(screen.isFinishing());

        screen.mBinding.originPwdEdt.getEditText().setText("old-pass-1");
        screen.mTvRightSubTitle.performClick();
        await(() -> opened(screen, NewPwdActivity.class) && screen.isFinishing());
    }

    @Test
    public void newPasswordIsKeptAndAcceptedByTheNextCheck() throws Exception {
        NewPwdActivity screen = newPwd(false);
        screen.mBinding.newPwdEdt.getEditText().setText("brand-new-9");
        screen.mBinding.confirmPwdEdt.getEditText().setText("brand-new-9");
        screen.mBinding.btConfirm.performClick();
        await(screen::isFinishing);
        // The new password reaches the store, and the check screen then accepts it.
        assertEquals("brand-new-9", password());

        OriginPwdActivity check = origin(false);
        check.mBinding.originPwdEdt.getEditText().setText("brand-new-9");
        check.mTvRightSubTitle.performClick();
        await(() -> opened(check, NewPwdActivity.class));
    }

    @Test
    public void unBackScreensCantBeLeft() {
        OriginPwdActivity origin = origin(true);
        // With unBack, the back arrow is invisible, and neither a back press nor a click on the
        // arrow finishes the screen.
        assertEquals(View.INVISIBLE, origin.mIvLeftBack.getVisibility());
        origin.getOnBackPressedDispatcher().onBackPressed();
        origin.mIvLeftBack.performClick();
        assertFalse(origin.isFinishing());

        NewPwdActivity newPwd = newPwd(true);
        newPwd.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(newPwd.isFinishing());
    }

    @Test
    public void newPasswordRefusalsSendNothing() {
        NewPwdActivity screen = newPwd(false);
        screen.mBinding.newPwdEdt.getEditText().setText("short");
        screen.mBinding.confirmPwdEdt.getEditText().setText("short");
        screen.mBinding.btConfirm.performClick();
        assertEquals(screen.getString(R.string.mine_new_pwd_too_short), ShadowToast.getTextOfLatestToast());
        screen.mBinding.newPwdEdt.getEditText().setText("long-enough");
        // The confirmation differs only in the case of its last letter, which is enough to be
        // refused as a mismatch.
        screen.mBinding.confirmPwdEdt.getEditText().setText("long-enougH");
        screen.mBinding.btConfirm.performClick();
        assertEquals(screen.getString(R.string.mine_new_pwd_mismatch), ShadowToast.getTextOfLatestToast());
        // spaces never get into a password field
        screen.mBinding.newPwdEdt.getEditText().setText("a b\tc");
        assertEquals("abc", screen.mBinding.newPwdEdt.getPassword());
        // None of the refused attempts changed the stored password.
        assertEquals("old-pass-1", password());
    }
}
