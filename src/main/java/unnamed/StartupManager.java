package unnamed;

import android.content.Context;

import com.blankj.utilcode.util.ServiceUtils;
import com.pelsavia.imsdk.service.MsgPushService;

/** What runs once the user is signed in: the push service, and the recent-chat list loaded into memory. */
public class StartupManager {
    private static final StartupManager INSTANCE = new StartupManager();
    public Context context;
    public String userUid;

    public static StartupManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String userUid) {
        this.context = context;
        this.userUid = userUid;
    }

    public void startServices() {
        ServiceUtils.startService(MsgPushService.class);
    }

    public void loadData() {
        AppSession.getInstance().loadConversations(false, new ConversationListener() {
        });
    }
}
