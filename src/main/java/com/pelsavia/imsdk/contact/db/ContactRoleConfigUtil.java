package com.pelsavia.imsdk.contact.db;

import android.content.Context;

import com.blankj.utilcode.util.Utils;

/** Keeps the role configs (a JSON array) on the device, for the next start before the sync answers. */
public class ContactRoleConfigUtil {
    private static final ContactRoleConfigUtil INSTANCE = new ContactRoleConfigUtil();

    public static ContactRoleConfigUtil getInstance() {
        return INSTANCE;
    }

    public void insertAll(String json) {
        Utils.getApp().getSharedPreferences("role_config", Context.MODE_PRIVATE).edit().putString("roles", json).apply();
    }
}
