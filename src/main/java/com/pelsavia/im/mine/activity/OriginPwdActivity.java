/*
 * Asks the user to re-enter their current password before they can set a new one. The "next"
 * button in the title bar stays disabled while the input is empty. Tapping it first fetches an
 * encrypt key from the server. verifyPassword then joins that key to the typed password, passes
 * the result through LatM's ep, and posts it with the key and user id to the check-password API.
 * On a true answer it opens NewPwdActivity with the same user id and back-lock flag and closes
 * itself; otherwise it shows an error toast.
 */
package com.pelsavia.im.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.doo.lat.LatM;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.HttpExceptionHandler;
import com.pelsavia.base.http.api.CheckPwdApi;
import com.pelsavia.base.http.api.EncryptApi;
import com.pelsavia.im.mine.R;
import com.pelsavia.im.mine.databinding.ActivityOriginPwdBinding;

import unnamed.PasswordInputFilter;
import unnamed.PasswordTextWatcher;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.ToastHelper;
import unnamed.RequestHolder;

public class OriginPwdActivity extends BaseActivity<ActivityOriginPwdBinding> {

    public String userId;
    // When set, the user cannot leave this page by going back
    public boolean unBack = false;

    /**
     * Puts the user id and back-lock flag in the intent under "userId" and "unBack". initView
     * reads them back with these same keys, so a renamed key must be changed in both places.
     */
    public static void start(Context context, String userId, boolean unBack) {
        Intent starter = new Intent(context, OriginPwdActivity.class);
        starter.putExtra("userId", userId);
        starter.putExtra("unBack", unBack);
        context.startActivity(starter);
    }

    @Override
    public void initView() {
        userId = getIntent().getStringExtra("userId");
        unBack = getIntent().getBooleanExtra("unBack", false);

        setTitle(getString(R.string.mine_origin_pwd_title));
        // With unBack set, the arrow is hidden, onBackClick ignores clicks and
        // onHandleOnBackPressed returns true.
        if (unBack) {
            mIvLeftBack.setVisibility(View.INVISIBLE);
        }
        showRightTv(true);
        mTvRightSubTitle.setBackgroundResource(R.drawable.selector_title_right_btn);
        mTvRightSubTitle.setTextColor(ContextCompat.getColor(this, R.color.text_color_white));
        setRightTvText(getString(R.string.mine_next));
        setRightTvTextSize(14);
        // The button starts disabled because the field is empty; updateNextEnabled enables it once
        // text appears.
        mTvRightSubTitle.setEnabled(false);
        mBinding.originPwdEdt.setFollowInput(true);
        mBinding.originPwdEdt.showClear(false);
        mBinding.originPwdEdt.setHint(getString(R.string.mine_origin_pwd_hint));
        // Input is capped at 16 characters, and PasswordInputFilter further restricts what can be
        // typed.
        mBinding.originPwdEdt.getEditText().setFilters(new InputFilter[]
                {new InputFilter.LengthFilter(16), new PasswordInputFilter()});
        // Replaces the white text color set above with the disabled color, since the button starts
        // disabled.
        updateRightButtonColor();
    }

    @Override
    public void onEvent() {
        click(mIvLeftBack, this::onBackClick);
        click(mTvRightSubTitle, this::onNextClick);
        // Each change to the input re-checks the button, so clearing the field disables "next"
        // again.
        mBinding.originPwdEdt.setInputChangeListener(this::updateNextEnabled);
        EditText editText = mBinding.originPwdEdt.getEditText();
        if (editText != null) {
            editText.addTextChangedListener(new PasswordTextWatcher(editText));
        }
    }

    @Override
    public boolean onHandleOnBackPressed() {
        return unBack;
    }

    private void updateNextEnabled(String text) {
        // Enabling must happen before recoloring, because updateRightButtonColor picks the color
        // from isEnabled.
        mTvRightSubTitle.setEnabled(!TextUtils.isEmpty(text));
        updateRightButtonColor();
    }


    private void onBackClick(View v) {
        if (!unBack) {
            finish();
        }
    }

    /**
     * 下一步
     */
    private void onNextClick(View view) {
        // Starts a two-step check: the key is fetched first, and verifyPassword runs only from
        // that request's success callback.
        fetchEncryptKey(mBinding.originPwdEdt.getPassword());
    }

    /**
     * Picks the text color from the button's current enabled state, so call it after every
     * setEnabled change.
     */
    public final void updateRightButtonColor() {
        if (mTvRightSubTitle.isEnabled()) {
            mTvRightSubTitle.setTextColor(ContextCompat.getColor(this, R.color.color_ffffff_ffffff));
        } else {
            mTvRightSubTitle.setTextColor(ContextCompat.getColor(this, R.color.color_ffffff_666666));
        }
    }

    public final void verifyPassword(String password, String encryptKey) {
        // The key goes in front of the plain password before ep is applied: key "k1" and password
        // "abc" give ep of "k1abc". The same key is also sent on its own in the request.
        String encryptedPassword = LatM.getInstance().ep(this, encryptKey + password);
        HttpManager.postAsync(this, new CheckPwdApi()
                        .setEncryptKey(encryptKey)
                        .setPassword(encryptedPassword)
                        .setUserUid(userId),
                new HttpCallback<HttpData<Boolean>>(new RequestHolder<>()) {
                    @Override
                    public void onFail(Exception e) {
                        // After a failure the user stays on this page with the input unchanged and
                        // can try again.
                        HttpExceptionHandler.resolveException(e);
                    }

                    @Override
                    public void onSucceed(HttpData<Boolean> data) {
                        // A null result is treated like false and shows the wrong-password toast.
                        if (data.getData() != null && data.getData()) {
                            NewPwdActivity.start(OriginPwdActivity.this, userId, unBack);
                            // This page closes after NewPwdActivity starts, so going back from
                            // there does not return to this check.
                            finish();
                        } else {
                            ToastHelper.show(R.string.mine_origin_pwd_error);
                        }
                    }
                });


    }

    public final void fetchEncryptKey(final String password) {
        // onFail is not overridden, so if the key fetch fails only HttpCallback's default handling
        // runs and verifyPassword is never called.
        HttpManager.requestAsync(this, new EncryptApi(), new HttpCallback<HttpData<String>>(new RequestHolder<>()) {
            @Override
            public void onSucceed(HttpData<String> data) {
                verifyPassword(password, data.getData());
            }
        });
    }

}
