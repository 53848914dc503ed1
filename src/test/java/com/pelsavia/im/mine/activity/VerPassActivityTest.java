/*
 * Tests closing the account behind password verification. With a known password set and user info
 * fetched, the right password closes the account on the server and revokes the token, then signs
 * out and finishes the screen. An empty password is refused on the screen and a wrong one by the
 * server; neither closes the account. After each test the closed mark is removed and the token
 * field restored, so the account is usable again.
 */
package com.pelsavia.im.mine.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.pelsavia.im.mine.R;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import unnamed.AppSettings;
import unnamed.UserManager;

@RunWith(RobolectricTestRunner.class)
public class VerPassActivityTest extends MineFixture {
    @Before
    public void setUp() throws Exception {
        signInFully();
        setPassword("close-me-1");
        fetchUserInfo();
    }

    @After
    public void reopenTheAccount() {
        synchronized (server.store) {
            server.store.user(uid).remove("closed");
        }
        // Closing revokes the token, so the stored token is written back onto the user record.
        setUserField("token", AppSettings.get("account.token"));
    }

    private VerPassActivity open(String password) {
        // Types the password and presses Next straight away; callers wait for any asynchronous
        // outcome themselves.
        VerPassActivity screen = Robolectric.buildActivity(VerPassActivity.class, new Intent().putExtra("userId", uid)).setup().get();
        screen.mBinding.verPwdEdt.getEditText().setText(password);
        screen.mBinding.btNext.performClick();
        return screen;
    }


    @Test
    public void closingTheAccountSignsOut() throws Exception {
        VerPassActivity screen = open("close-me-1");
        // A null login model means the client has signed out.
        await(() -> screen.isFinishing() && UserManager.getInstance().getLoginModel() == null);
        assertEquals("true", userField("closed"));
        assertNull(server.store.uidForToken(AppSettings.get("account.token")));
    }

    @Test
    public void aWrongOrMissingPasswordClosesNothing() throws Exception {
        VerPassActivity empty = open("");
        // An empty password is caught before any request, so the toast is there at once.
        assertEquals(empty.getString(R.string.mine_origin_pwd_label), ShadowToast.getTextOfLatestToast());

        AtomicInteger answered = new AtomicInteger();
        StubServer.Handler close = server.handlers.get("/user/close");
        // Wraps the real close handler and counts answered calls in finally, so the count rises
        // even if the handler throws.
        server.handlers.put("/user/close", call -> {
            try {
                return close.handle(call);
            } finally {
                answered.incrementAndGet();
            }
        });
        try {
            VerPassActivity wrong = open("not-it");
            // The server has answered the wrong password once, so the checks that follow see its
            // final outcome.
            await(() -> answered.get() == 1);
            assertNull(userField("closed"));
            assertFalse(wrong.isFinishing());
            await(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
            // Pending work is drained so a late extra toast would be counted: exactly two are
            // expected, the empty-password label and "wrong password".
            settle();
            assertEquals(2, ShadowToast.shownToastCount());
        } finally {
            // Puts the real handler back even when an assertion fails.
            server.handlers.put("/user/close", close);
        }
    }
}
