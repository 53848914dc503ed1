/*
 * Gives group tests their shared setup: signing in as user 10001 with a fixed nickname, writing
 * group records straight into the server's store, reading them back, and collecting the visible
 * text of a view tree. newGroup builds the JSON record that group and isMember later read, so a
 * test signs in and creates its groups before opening any screen that loads them.
 */
package com.pelsavia.im.chat.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

import unnamed.SessionFixture;
import unnamed.UserManager;

/** Signs in as alice (10001) and makes groups of its own for each test on the server stand-in. */
public abstract class GroupFixture extends SessionFixture {
    protected static final String ME = "10001";

    protected static void signInAsAlice() throws InterruptedException {
        signIn();
        // Set after signIn so that screens reading the login nickname show a value the tests can
        // compare against.
        UserManager.getInstance().getLoginModel().nickname = "Ally";
    }

    /** A new group owned by owner, with these admins and members (owner and admins are members too). */
    protected static String newGroup(String owner, String[] admins, String... members) {
        String id = server.store.newId();
        JsonObject group = new JsonObject();
        group.addProperty("groupId", id);
        group.addProperty("name", "G" + id);
        group.addProperty("owner", owner);
        JsonArray adminList = new JsonArray();
        JsonArray memberList = new JsonArray();
        // Members are the owner first, then the admins, then the members, with no de-duplication:
        // newGroup("10001", {"10003"}, "10003") lists 10003 twice.
        memberList.add(owner);
        for (String a : admins) {
            adminList.add(a);
            memberList.add(a);
        }
        for (String m : members) {
            memberList.add(m);
        }
        group.add("admins", adminList);
        group.add("members", memberList);
        // Holds the store's lock, as the other code in these tests does whenever it touches a
        // table.
        synchronized (server.store) {
            server.store.table("groups").add(id, group);
        }
        return id;
    }

    protected static JsonObject group(String id) {
        return server.store.group(id);
    }

    protected static boolean isMember(String groupId, String uid) {
        // Looks the group up twice and gives false for an unknown id rather than throwing on a
        // null record.
        return group(groupId) != null && group(groupId).getAsJsonArray("members").contains(new JsonPrimitive(uid));
    }

    /** The texts of the shown TextViews under view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A hidden view cuts off its whole subtree, so the children of an INVISIBLE or GONE parent
        // are skipped even when they are VISIBLE themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        // TextView subclasses such as EditText or Button are collected too, and the depth-first
        // walk keeps the order in which children are laid out.
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
