package com.pelsavia.base.quickweb;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import unnamed.JsonUtil;

/** The web pages the user opened in the app, most recent first, kept on the device. */
public class QuickWebManager {
    private static final QuickWebManager INSTANCE = new QuickWebManager();
    private static final int MAX_RECENT = 10;
    public final List<QuickWebEntity> recent = new ArrayList<>();

    public static QuickWebManager getInstance() {
        return INSTANCE;
    }

    /** Reads the recent pages back. */
    public synchronized void init(Context context) {
        List<QuickWebEntity> kept = JsonUtil.getGson().fromJson(SPUtils.getInstance("quick_web").getString("recent", "[]"),
                new TypeToken<List<QuickWebEntity>>() { }.getType());
        recent.clear();
        recent.addAll(kept);
    }

    /** Puts the page first among the recent ones. */
    public synchronized void opened(QuickWebEntity entity) {
        recent.removeIf(e -> e.qaUuid != null && e.qaUuid.equals(entity.qaUuid));
        recent.add(0, entity);
        while (recent.size() > MAX_RECENT) {
            recent.remove(recent.size() - 1);
        }
        SPUtils.getInstance("quick_web").put("recent", JsonUtil.getGson().toJson(recent));
    }
}
