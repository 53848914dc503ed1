/*
 * Runs the lock-pattern screen as a small state machine driven by the mode extra and two fields.
 * Taps on the grid's cells append each cell's index to drawn and number the cell. Done turns that
 * list into a string such as "[0, 3, 4, 7]" and passes it to PatternLockHelper: while checking is
 * true it is compared with the stored pattern, and after that first collects the new one so a
 * second drawing can confirm it. Each Done clears the grid before judging, so every attempt starts
 * empty.
 */
package com.pelsavia.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelsavia.base.R;
import com.pelsavia.base.databinding.ActivityPatternLockBinding;

import java.util.ArrayList;
import java.util.List;

import unnamed.PatternLockHelper;
import unnamed.ToastUtils;
import unnamed.UserManager;

/**
 * The signed-in user's unlock pattern: cells tapped in order, then Done. The request code is the
 * mode: SET draws a new pattern twice; MODIFY first checks the current one, then sets a new one;
 * UNLOCK checks it and can't be left otherwise; CLEAR checks it, then removes it. RESULT_OK when done.
 */
public class PatternLockActivity extends BaseActivity<ActivityPatternLockBinding> {
    public static final int SET = 100;
    public static final int MODIFY = 101;
    public static final int UNLOCK = 102;
    public static final int CLEAR = 104;
    /**
     * A new pattern needs at least this many distinct cells; the check of the current pattern is
     * not held to it.
     */
    static final int MIN_CELLS = 4;

    /**
     * Cell indexes in tap order, with no duplicates; its toString form, e.g. "[2, 5, 8, 6]", is
     * what is stored and compared, so the order matters.
     */
    private final List<Integer> drawn = new ArrayList<>();
    private int mode;
    private String uid;
    /** Checking the current pattern (MODIFY, UNLOCK, CLEAR) before anything else. */
    private boolean checking;
    /** The first drawing of a new pattern, waiting for the second. */
    private String first;

    public static Intent createIntent(Context context, int requestCode) {
        return new Intent(context, PatternLockActivity.class).putExtra("mode", requestCode);
    }

    public static void start(Activity activity, int requestCode) {
        activity.startActivity(createIntent(activity, requestCode));
    }

    @Override
    public void initView() {
        // A missing extra falls back to SET, which skips the check.
        mode = getIntent().getIntExtra("mode", SET);
        uid = UserManager.getInstance().getLoginModel().getUserUID();
        checking = mode != SET;
        setTitle(getString(R.string.pattern_lock_title));
        if (mode == UNLOCK) {
            // In UNLOCK the arrow is hidden, and the system back is consumed by
            // onHandleOnBackPressed, so the screen can only be left by drawing the right pattern.
            mIvLeftBack.setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < mBinding.grid.getChildCount(); i++) {
            // Copied into an effectively final local so each listener captures its own index.
            int cell = i;
            click(mBinding.grid.getChildAt(i), v -> tap(cell));
        }
        prompt(checking ? R.string.pattern_lock_draw_current : R.string.pattern_lock_draw);
    }

    @Override
    public void onEvent() {
        click(mBinding.btDone, v -> done());
        click(mBinding.btRedraw, v -> redraw());
    }

    @Override
    public boolean onHandleOnBackPressed() {
        return mode == UNLOCK;
    }

    private void tap(int cell) {
        // A second tap on a cell is ignored, so it keeps its first number.
        if (!drawn.contains(cell)) {
            drawn.add(cell);
            ((TextView) mBinding.grid.getChildAt(cell)).setText(String.valueOf(drawn.size()));
        }
    }

    private void redraw() {
        drawn.clear();
        for (int i = 0; i < mBinding.grid.getChildCount(); i++) {
            ((TextView) mBinding.grid.getChildAt(i)).setText("");
        }
    }

    private void prompt(int text) {
        mBinding.tvTips.setText(text);
    }

    private void done() {
        // Read before redraw clears the list.
        String pattern = drawn.toString();
        int cells = drawn.size();
        redraw();
        if (checking) {
            // A wrong pattern leaves checking set, so the user simply draws again.
            if (!PatternLockHelper.checkPattern(uid, pattern)) {
                ToastUtils.show(R.string.pattern_lock_wrong);
            } else if (mode == MODIFY) {
                // In MODIFY a right pattern moves on to drawing the new one; SET's two-step entry
                // follows.
                checking = false;
                prompt(R.string.pattern_lock_draw);
            } else {
                if (mode == CLEAR) {
                    PatternLockHelper.clearPattern(uid);
                    ToastUtils.show(R.string.pattern_lock_cleared);
                }
                finishOk();
            }
        } else if (cells < MIN_CELLS) {
            ToastUtils.show(R.string.pattern_lock_too_short);
        } else if (first == null) {
            // The first acceptable drawing is held; the next must give the same string.
            first = pattern;
            prompt(R.string.pattern_lock_draw_again);
        } else if (!first.equals(pattern)) {
            // A mismatch drops the first drawing, so the two-step entry starts over.
            first = null;
            ToastUtils.show(R.string.pattern_lock_mismatch);
            prompt(R.string.pattern_lock_draw);
        } else {
            PatternLockHelper.setPattern(uid, pattern);
            ToastUtils.show(R.string.pattern_lock_set_success);
            finishOk();
        }
    }

    private void finishOk() {
        setResult(RESULT_OK);
        finish();
    }
}
