/*
 * Lets the user turn on or off whether their offline status is shown. The switch starts from the
 * cached user info, and a user-info request then corrects both the cache and the switch if the
 * server holds a different value. Each toggle posts the show-offline-status request. On success, 1
 * or 0 is stored in the cache; on failure, the switch is flipped back. Whenever the code itself
 * changes the switch, the listener is removed before and reinstalled after, so only user taps send
 * requests.
 */
package com.pelsavia.im.mine.activity;

import android.content.Context;
import android.content.Intent;

import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.HttpExceptionHandler;
import com.pelsavia.base.http.api.UserInfoApi;
import com.pelsavia.base.view.custom.button.SwitchButton;
import com.pelsavia.im.mine.R;
import com.pelsavia.im.mine.api.ShowOffLineStatusApi;
import com.pelsavia.im.mine.databinding.ActivityPrivacySettingBinding;

import unnamed.UserManager;
import unnamed.HttpCallback;
import unnamed.HttpManager;
import unnamed.RequestHolder;

public class PrivacySettingActivity extends BaseActivity<ActivityPrivacySettingBinding> {

    public static void start(Context context) {
        Intent starter = new Intent(context, PrivacySettingActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void initView() {
        setTitle(getString(R.string.mine_privacy_setting_title));
        UserInfoApi.UserInfo userInfo = UserManager.getInstance().getUserInfo();
        final int currentStatus = userInfo.getShowOfflineStatus();
        // 1 means the status is shown and turns the switch on; any other value leaves it off.
        mBinding.mineOnlineSwitch.setChecked(currentStatus == 1);
        // Reuses the cached uid to fetch fresh info; a failure is ignored and the cached state
        // stays on screen.
        HttpManager.postAsync(this, new UserInfoApi().setUserUid(userInfo.getUserUid()), new HttpCallback<HttpData<UserInfoApi.UserInfo>>(new RequestHolder<>()) {
            @Override
            public void onFail(Exception e) {
            }

            @Override
            public void onSucceed(HttpData<UserInfoApi.UserInfo> data) {
                int serverStatus = data.getData().getShowOfflineStatus();
                // The cache and switch are rewritten only when the server differs from the value
                // this page opened with.
                if (currentStatus != serverStatus) {
                    userInfo.setShowOfflineStatus(serverStatus);
                    // The cached object itself is updated and saved, so the rest of the app reads
                    // the server value.
                    UserManager.getInstance().saveUserInfo(userInfo);
                    // Detached so the server value is not echoed back as a toggle request
                    removeSwitchListener();
                    mBinding.mineOnlineSwitch.setChecked(serverStatus == 1);
                    installSwitchListener();
                }
            }
        });
    }

    @Override
    public void onEvent() {
        // While attached, the listener sends one request for every change of the switch.
        installSwitchListener();
    }

    private void onSwitchChanged(SwitchButton btn, boolean checked) {
        updateOnlineStatus(checked);
    }


    public final void removeSwitchListener() {
        mBinding.mineOnlineSwitch.setOnCheckedChangeListener(null);
    }

    public final void installSwitchListener() {
        // Installing replaces any previous listener, so repeated calls do not stack handlers.
        mBinding.mineOnlineSwitch.setOnCheckedChangeListener(this::onSwitchChanged);
    }

    public final void updateOnlineStatus(final boolean checked) {
        ShowOffLineStatusApi showOffLineStatusApi = new ShowOffLineStatusApi();
        // The uid comes from the login model, not from the cached user info used in initView.
        showOffLineStatusApi.setUserUid(UserManager.getInstance().getLoginModel().getUserUID());
        HttpManager.postAsync(this, showOffLineStatusApi, new HttpCallback<HttpData<Boolean>>(new RequestHolder<>()) {
            @Override
            public void onFail(Exception e) {
                HttpExceptionHandler.resolveException(e);
                // Revert the switch without triggering another request
                removeSwitchListener();
                // Sets the switch to the opposite of the requested value, which is the state
                // before the tap.
                mBinding.mineOnlineSwitch.setChecked(!checked);
                installSwitchListener();
            }

            @Override
            public void onSucceed(HttpData<Boolean> data) {
                UserInfoApi.UserInfo userInfo = UserManager.getInstance().getUserInfo();
                // Stores 1 for shown and 0 for hidden, the same encoding initView reads into the
                // switch.
                userInfo.setShowOfflineStatus(checked ? 1 : 0);
                UserManager.getInstance().saveUserInfo(userInfo);
            }
        });
    }
}
