package chat.cekrpqgi.yvaol830c9;

import android.app.Application;

import com.arialyy.aria.core.Aria;
import com.blankj.utilcode.util.Utils;
import com.tencent.mmkv.MMKV;

import unnamed.AppSettings;
import unnamed.DebugConfig;
import unnamed.HttpManager;
import unnamed.UserManager;

/** Sets up what every screen relies on: the settings, utilcode, MMKV, the account store, the HTTP layer and the downloader. */
public class ChatApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.load(this);
        DebugConfig.isDebug = Boolean.parseBoolean(AppSettings.get("debug"));
        Utils.init(this);
        MMKV.initialize(this);
        UserManager.getInstance().init(this);
        HttpManager.init(this, UserManager.getInstance().getServerUrl());
        Aria.init(this);
    }
}
