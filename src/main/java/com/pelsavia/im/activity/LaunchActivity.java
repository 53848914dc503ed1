package com.pelsavia.im.activity;

import android.content.Intent;

import com.blankj.utilcode.util.ThreadUtils;
import com.ioik.network.entity.ConnectConfigEntity;
import com.ioik.network.exception.ConnectException;
import com.pelsavia.base.activity.BaseActivity;
import com.pelsavia.base.http.HttpData;
import com.pelsavia.base.http.api.BootConfigApi;
import com.pelsavia.base.http.api.LoginApi;
import com.pelsavia.base.http.model.LoginModel;
import com.pelsavia.base.racing.models.BootInfo;

import chat.cekrpqgi.yvaol830c9.R;
import cn.pelsavia.im.databinding.ActivityLaunchBinding;
import unnamed.ApiRequest;
import unnamed.AppSettings;
import unnamed.ConnectConfigManager;
import unnamed.HttpManager;
import unnamed.TypeReference;
import unnamed.UserManager;

/**
 * The app's start: finds the servers, fetches the boot config and signs in with the account the
 * settings name (account.name, account.password), over HTTP, on a background thread; then opens the
 * main screen with the password (for its weak-password check) and any push hand-off extras. When
 * the servers can't be found or sign-in is refused, it says so and goes no further.
 */
public class LaunchActivity extends BaseActivity<ActivityLaunchBinding> {
    @Override
    public boolean isShowActionBar() {
        return false;
    }

    @Override
    public void initView() {
        mBinding.tvStatus.setText(R.string.launch_starting);
        ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<String>() {
            @Override
            public String doInBackground() throws Exception {
                return signIn();
            }

            @Override
            public void onSuccess(String password) {
                Intent main = new Intent(LaunchActivity.this, MainActivity.class);
                if (getIntent().getExtras() != null) {
                    main.putExtras(getIntent().getExtras());
                }
                startActivity(main.putExtra("password", password));
                finish();
            }

            @Override
            public void onFail(Throwable t) {
                mBinding.tvStatus.setText(t instanceof ConnectException ? getString(R.string.launch_servers_down)
                        : getString(R.string.launch_sign_in_failed, t.getMessage()));
            }
        });
    }

    /** Returns the password signed in with. */
    private String signIn() throws Exception {
        ConnectConfigEntity servers = ConnectConfigManager.getInstance().getConnectConfig(AppSettings.get("app.id"), false);
        String im = servers.getRacTcpResult().getUrl();
        AppSettings.set("im.host", im.substring(0, im.lastIndexOf(':')));
        AppSettings.set("im.port", im.substring(im.lastIndexOf(':') + 1));
        AppSettings.set("http.url", servers.getRacHttpResult().getUrl());
        String password = AppSettings.get("account.password");
        // no IM link before sign-in: these two go over HTTP
        HttpManager.setTcpEnabled(false);
        try {
            HttpManager.init(this, UserManager.getInstance().getServerUrl());
            UserManager.getInstance().saveBootInfo(fetch(new BootConfigApi(), new TypeReference<HttpData<BootInfo>>() { }));
            UserManager.getInstance().saveLoginModel(fetch(new LoginApi().setAccount(AppSettings.get("account.name")).setPassword(password),
                    new TypeReference<HttpData<LoginModel>>() { }));
        } finally {
            HttpManager.setTcpEnabled(true);
        }
        HttpManager.initFromConfig();
        return password;
    }

    private <T> T fetch(ApiRequest request, TypeReference<HttpData<T>> type) throws Exception {
        HttpData<T> reply = HttpManager.postSync(this, request, type);
        if (!reply.isSucceed() || reply.getData() == null) {
            throw new IllegalStateException(reply.getMessage());
        }
        return reply.getData();
    }

    @Override
    public void onEvent() {
    }
}
