/*
 * Screen that sets a new login password for userId, which arrives through start's extras.
 * onConfirm checks that the first entry has at least 6 characters and equals the second. It then
 * fetches an encryption key from EncryptApi and, only once that succeeds, posts SetPwdApi with the
 * key and the encrypted password. With unBack true, the back icon is hidden and back presses are
 * handled here.
 */
package com.pelsavia.im.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;

import com.doo.lat.LatM;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.HttpExceptionHandler;
import com.pelsavia.base.http.api.EncryptApi;
import com.pelsavia.base.view.custom.edit.PasswordEditView;
import com.pelsavia.im.mine.R;
import com.pelsavia.im.mine.api.SetPwdApi;
import com.pelsavia.im.mine.databinding.ActivityNewPwdBinding;

import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.PasswordInputFilter;
import unnamed.PasswordTextWatcher;
import unnamed.RequestHolder;
import unnamed.ToastUtils;

/** Sets a new login password, typed twice; with unBack the screen can't be left until it is set. */
public class NewPwdActivity extends BaseActivity<ActivityNewPwdBinding> {
    static final int MIN_LENGTH = 6;

    public String userId;
    public boolean unBack;

    public static void start(Context context, String userId, boolean unBack) {
        Intent starter = new Intent(context, NewPwdActivity.class);
        starter.putExtra("userId", userId);
        starter.putExtra("unBack", unBack);
        context.startActivity(starter);
    }

    @Override
    public void initView() {
        // Read from the extras that start puts in; unBack defaults to false when absent.
        userId = getIntent().getStringExtra("userId");
        unBack = getIntent().getBooleanExtra("unBack", false);
        setTitle(getString(R.string.mine_new_pwd_title));
        if (unBack) {
            mIvLeftBack.setVisibility(View.INVISIBLE);
        }
        setUp(mBinding.newPwdEdt, R.string.mine_new_pwd_hint);
        setUp(mBinding.confirmPwdEdt, R.string.mine_new_pwd_confirm_hint);
    }

    private void setUp(PasswordEditView field, int hint) {
        field.setHint(getString(hint));
        // Each field takes at most 16 characters, so together with MIN_LENGTH a valid password is
        // 6 to 16 characters long. PasswordInputFilter also limits what can be typed.
        field.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(16), new PasswordInputFilter()});
        field.getEditText().addTextChangedListener(new PasswordTextWatcher(field.getEditText()));
    }

    @Override
    public void onEvent() {
        click(mBinding.btConfirm, v -> onConfirm());
    }

    @Override
    public boolean onHandleOnBackPressed() {
        // Returns unBack, the same flag that hid the back icon in initView.
        return unBack;
    }

    private void onConfirm() {
        String password = mBinding.newPwdEdt.getPassword();
        // Length is checked before the match, so abc12 in both fields shows the too-short message.
        if (password.length() < MIN_LENGTH) {
            ToastUtils.show(R.string.mine_new_pwd_too_short);
        } else if (!password.equals(mBinding.confirmPwdEdt.getPassword())) {
            ToastUtils.show(R.string.mine_new_pwd_mismatch);
        } else {
            // The key request must succeed first, and its reply data is the key handed to save.
            HttpManager.requestAsync(this, new EncryptApi(), new HttpCallback<HttpData<String>>(new RequestHolder<>()) {
                @Override
                public void onSucceed(HttpData<String> data) {
                    save(password, data.getData());
                }

                @Override
                public void onFail(Exception e) {
                    HttpExceptionHandler.resolveException(e);
                }
            });
        }
    }

    private void save(String password, String encryptKey) {
        HttpManager.postAsync(this, new SetPwdApi()
                        .setEncryptKey(encryptKey)
                        .setPassword(LatM.getInstance().ep(this, encryptKey + password))
                        .setUserUid(userId),
                new HttpCallback<HttpData<Boolean>>(new RequestHolder<>()) {
                    @Override
                    public void onSucceed(HttpData<Boolean> data) {
                        ToastUtils.show(R.string.mine_new_pwd_success);
                        // Finishing here is the only way out when unBack is set, and no result is
                        // set for the caller.
                        finish();
                    }

                    @Override
                    public void onFail(Exception e) {
                        HttpExceptionHandler.resolveException(e);
                    }
                });
    }
}
