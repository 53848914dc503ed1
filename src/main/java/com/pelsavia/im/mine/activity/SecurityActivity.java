/*
 * Security settings hub with rows for changing the password, the pattern lock and the device
 * security code. Pattern-lock state is read locally from PatternLockHelper. Device-code state
 * comes from the server through refreshSecurityStatus, which also saves the user info and updates
 * the session profile. Each row opens a setup page when its feature is off, or a bottom menu to
 * modify or turn it off when it is on. The set and turn-off flows go through result launchers
 * whose RESULT_OK callbacks re-read the state; the modify flows are started plainly and return no
 * result. A password change first asks the server whether the user already has a password.
 */
package com.pelsavia.im.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.blankj.utilcode.util.StringUtils;
import com.lxj.xpopup.interfaces.OnSelectListener;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.activity.PatternLockActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.base.http.api.UserPswExistApi;
import com.pelsavia.im.mine.R;
import com.pelsavia.im.mine.databinding.ActivitySecuritySettingBinding;

import unnamed.UserManager;
import unnamed.DialogBuilder;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.AppSession;
import unnamed.PatternLockHelper;
import unnamed.RequestHolder;

public class SecurityActivity extends BaseActivity<ActivitySecuritySettingBinding> {


    public String userId;
    public String userName;

    /**
     * A cached copy of PatternLockHelper's answer; it decides whether tapping the row opens the
     * menu or the set flow.
     */
    public boolean patternLockSet;
    /**
     * Stays false until refreshSecurityStatus succeeds, so a tap before then opens the setup page
     * instead of the menu.
     */
    public boolean deviceCodeSet;

    /**
     * Launchers are registered as field initializers, during construction, because
     * registerForActivityResult must be called before the activity is started.
     */
    public final ActivityResultLauncher<Intent> patternLockLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onPatternLockResult
    );
    /**
     * Setup and turn-off use separate launchers, but both callbacks refresh the state from the
     * server in the same way.
     */
    public final ActivityResultLauncher<Intent> deviceCodeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onDeviceCodeResult
    );
    public final ActivityResultLauncher<Intent> closeDeviceCodeLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onCloseDeviceCodeResult
    );

    public static void start(Context context, String userId) {
        Intent starter = new Intent(context, SecurityActivity.class);
        starter.putExtra("userId", userId);
        context.startActivity(starter);
    }

    @Override
    public void initView() {
        userId = getIntent().getStringExtra("userId");
        // The user name from the login model is later sent as the login info in the
        // password-exists check.
        userName = UserManager.getInstance().getLoginModel().getUserName();
        setTitle(getString(R.string.mine_security_setting_title));
        patternLockSet = PatternLockHelper.hasPattern(userId);
        // The pattern label is set at once from local state, while the device-code label waits for
        // the server reply below.
        mBinding.patternLockStatusTv.setText(getString(patternLockSet ? R.string.mine_pattern_lock_open : R.string.mine_pattern_lock_close));
        refreshSecurityStatus();
    }

    @Override
    public void onEvent() {
        click(mIvLeftBack, this::onBackClick);
        click(mBinding.securitySettingModifyTv, this::onModifyClick);
        click(mBinding.patternLockLl, this::onPatternLockClick);
        click(mBinding.deviceSecurityLl, this::onDeviceCodeClick);
    }

    private void onBackClick(View v) {
        finish();
    }

    private void onModifyClick(View v) {
        navigateToPasswordPage();
    }

    private void onPatternLockClick(View v) {
        if (patternLockSet) {
            showPatternLockMenu();
        } else {
            // SET is used only when no lock is set. CLEAR from the menu goes
            // through this same launcher, so both refresh the label on RESULT_OK.
            patternLockLauncher.launch(PatternLockActivity.createIntent(this, PatternLockActivity.SET));
        }
    }

    private void onDeviceCodeClick(View v) {
        if (deviceCodeSet) {
            showDeviceCodeMenu();
        } else {
            // Opens device-code setup; RESULT_OK from it triggers a server refresh of the label
            // and the flag.
            deviceCodeLauncher.launch(DeviceSecurityCodeActivity.createIntent(this));
        }
    }

    private void onPatternLockResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            // The state is re-read from PatternLockHelper rather than assumed, since this callback
            // serves both the SET and CLEAR launches.
            patternLockSet = PatternLockHelper.hasPattern(userId);
            mBinding.patternLockStatusTv.setText(getString(patternLockSet ? R.string.mine_pattern_lock_open : R.string.mine_pattern_lock_close));
        }
    }

    private void onDeviceCodeResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            refreshSecurityStatus();
        }
    }

    private void onCloseDeviceCodeResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            refreshSecurityStatus();
        }
    }

    // Opens the origin-password page if a password exists, otherwise the new-password page
    public final void navigateToPasswordPage() {
        // Sends the user name as login info with login type 1 and a null area code.
        HttpManager.postAsync(this,
                new UserPswExistApi()
                        .setLoginInfo(userName)
                        .setLoginType(1)
                        .setAreaCode(null),
                new HttpCallback<HttpData<UserPswExistApi.Response>>(new RequestHolder<>()) {
                    @Override
                    public void onFail(Exception e) {
                        super.onFail(e);
                        // After the default failure handling, the old-password page is still
                        // opened, so a failed check asks for the current password rather than
                        // skipping it.
                        OriginPwdActivity.start(SecurityActivity.this, userId, false);
                    }

                    @Override
                    public void onSucceed(HttpData<UserPswExistApi.Response> data) {
                        // A null response or a false flag opens the new-password page with no
                        // old-password check.
                        if (data.getData() != null && data.getData().isPwdExit()) {
                            OriginPwdActivity.start(SecurityActivity.this, userId, false);
                        } else {
                            NewPwdActivity.start(SecurityActivity.this, userId, false);
                        }
                    }
                }
        );
    }

    public final void refreshSecurityStatus() {
        HttpManager.postAsync(this, new UserInfoApi().setUserUid(userId), new HttpCallback<HttpData<UserInfoApi.UserInfo>>(new RequestHolder<>()) {
            @Override
            public void onFail(Exception e) {
            }

            @Override
            public void onSucceed(HttpData<UserInfoApi.UserInfo> data) {
                // The flag and label update together, and the flag sets which branch
                // onDeviceCodeClick takes next.
                deviceCodeSet = data.getData().isHasSecurityCode();
                mBinding.deviceSecurityTv.setText(getString(deviceCodeSet ? R.string.mine_pattern_lock_open : R.string.mine_pattern_lock_close));
                // Saved first and then read back from UserManager, so the session profile is taken
                // from the stored copy.
                UserManager.getInstance().saveUserInfo(data.getData());
                UserInfoApi.UserInfo userInfo = UserManager.getInstance().getUserInfo();
                if (userInfo != null) {
                    AppSession.getInstance().updateUserProfile(userInfo.getUserName(), userInfo.getNickname(), userInfo.getAvatar());
                }
            }
        });
    }

    public final void showDeviceCodeMenu() {
        new DialogBuilder.Builder(this)
                .setDestroyOnDismiss(true)
                .setShadowBackground(Boolean.TRUE)
                .setDismissOnTouchOutside(Boolean.FALSE)
                .setViewMode(Boolean.TRUE)
                .asBottomList("", new String[]{StringUtils.getString(R.string.mine_modify_device_security_code_tips), StringUtils.getString(R.string.mine_close_device_security_code_tips)}, null, -1,
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                if (position == 0) {
                                    // Started without a launcher, so coming back does not refresh
                                    // the label.
                                    ModifyDeviceSecurityActivity.start(SecurityActivity.this);
                                } else {
                                    // Turning off goes through the launcher, so RESULT_OK re-reads
                                    // the state from the server.
                                    closeDeviceCodeLauncher.launch(CloseDeviceSecurityCodeActivity.createIntent(SecurityActivity.this));
                                }
                            }
                        }, R.layout.pop_bottom_list, R.layout.pop_bottom_list_item).show();
    }

    public final void showPatternLockMenu() {
        new DialogBuilder.Builder(this)
                .setDestroyOnDismiss(true)
                .setShadowBackground(Boolean.TRUE)
                .setDismissOnTouchOutside(Boolean.FALSE)
                .setViewMode(Boolean.TRUE)
                .asBottomList("", getResources().getStringArray(R.array.mine_pattern_operation), null, -1,
                        new OnSelectListener() {
                            @Override
                            public void onSelect(int position, String text) {
                                if (position == 0) {
                                    // Started plainly: no result is awaited, so patternLockSet and
                                    // the label are not re-read afterwards.
                                    PatternLockActivity.start(SecurityActivity.this, PatternLockActivity.MODIFY);
                                } else {
                                    // Goes through the same launcher as SET, and
                                    // onPatternLockResult re-reads hasPattern to update the label.
                                    patternLockLauncher.launch(PatternLockActivity.createIntent(SecurityActivity.this, PatternLockActivity.CLEAR));
                                }
                            }
                        }, R.layout.pop_bottom_list, R.layout.pop_bottom_list_item).show();
    }
}
