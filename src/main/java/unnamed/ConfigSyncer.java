package unnamed;

import com.pelsavia.base.racing.models.BootInfo;

/** Fetches the boot config again into UserManager (the server pushes "configChanged" when it changes). */
public final class ConfigSyncer {
    private ConfigSyncer() {
    }

    public static void sync() {
        AppSession.request("/boot/config", BootInfo.class, (BootInfo boot) -> UserManager.getInstance().saveBootInfo(boot),
                (code, message) -> LogUtil.d("boot config not synced: " + code + " " + message));
    }
}
