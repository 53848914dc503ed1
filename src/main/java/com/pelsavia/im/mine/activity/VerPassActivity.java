/*
 * Confirms the user's password before closing the account. Next checks the password, fetches an
 * encryption key, combines key and password through LatM and posts both with the cached username
 * to the account-close endpoint. Success hands this activity to the session logout handler, and a
 * failure with result code 44016 closes the screen.
 */
package com.pelsavia.im.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.doo.lat.LatM;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.api.EncryptApi;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.base.http.exception.ResultException;
import com.pelsavia.im.mine.R;
import com.pelsavia.im.mine.api.AccountCloseApi;
import com.pelsavia.im.mine.databinding.ActivityVerPassBinding;

import unnamed.UserManager;
import unnamed.SessionManager;
import unnamed.PasswordInputFilter;
import unnamed.PasswordTextWatcher;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.ToastUtils;
import unnamed.RequestHolder;

public class VerPassActivity extends BaseActivity<ActivityVerPassBinding> {
    /**
     * Taken from the "userId" extra that start puts on the intent.
     */
    public String userId;


    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, VerPassActivity.class);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    public void initView() {
        userId = getIntent().getStringExtra("userId");
        setTitle(getString(R.string.mine_ver_pass));
        mBinding.verPwdEdt.setHint(getString(R.string.mine_ver_pass_hint));
        // Input is capped at 16 characters and also passed through PasswordInputFilter. setFilters
        // replaces any filters already on the EditText.
        mBinding.verPwdEdt.getEditText().setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(16),
                new PasswordInputFilter()});
    }


    @Override
    public void onEvent() {
        EditText editText = mBinding.verPwdEdt.getEditText();
        if (editText != null) {
            editText.addTextChangedListener(new PasswordTextWatcher(editText));
        }
        click(mBinding.btNext, view -> {
            onNextClick(view);
        });
    }

    private void onNextClick(View view) {
        String password = mBinding.verPwdEdt.getPassword();
        // An empty password shows a toast and sends no request.
        if (TextUtils.isEmpty(password)) {
            ToastUtils.show(R.string.mine_origin_pwd_label);
        } else {
            fetchEncryptKey(password);
        }
    }

    public final void fetchEncryptKey(String password) {
        // The key must come first, because closeAccount needs it both to build the encrypted
        // password and as a field of its own. No onFail override here, so a failed key fetch falls
        // to HttpCallback's default handling.
        HttpManager.requestAsync(this, new EncryptApi(), new HttpCallback<HttpData<String>>(new RequestHolder<>()) {

            @Override
            public void onSucceed(HttpData<String> data) {
                closeAccount(password, data.getData());
            }
        });
    }

    public final void closeAccount(String pwd, String encryptKey) {
        // The key is prepended to the raw password before the ep call; for example, key "k1" and
        // password "abc" pass "k1abc".
        String encryptedPassword = LatM.getInstance().ep(this, encryptKey + pwd);
        UserInfoApi.UserInfo userInfo = UserManager.getInstance().getUserInfo();
        HttpManager.postAsync(this, new AccountCloseApi()
                .setEncryptKey(encryptKey)
                .setUserPw(encryptedPassword)
                .setLoginType(1)
                .setLoginInfo(userInfo == null ? "" : userInfo.getUserName())
                , new HttpCallback<HttpData<Boolean>>(new RequestHolder<>()) {

                    @Override
                    public void onSucceed(HttpData<Boolean> result) {
                        SessionManager.getInstance().getLogoutHandler().logout(VerPassActivity.this);
                    }

                    @Override
                    public void onFail(Exception e) {
                        // The default failure handling runs first. After it, only a
                        // ResultException whose data has code 44016 closes the screen, and any
                        // other failure leaves it open for another try.
                        super.onFail(e);
                        if (e instanceof ResultException) {
                            HttpData data = ((ResultException) e).getHttpData();
                            if (data != null) {
                                if (data.getCode() == 44016) {
                                    finish();
                                }
                            }
                        }
                    }
                });
    }
}
