// Stand-in for the app's server: groups as a member sees them (info, members, the caller's groups),
// computed from the table "groups" (name, avatar, owner, admins, members, and any settings the
// group-management handlers keep on the group under the entity's names); and what owners and admins
// change (settings, mutes, admins, names, quitting), robots, join applications and user profiles.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class GroupHandlers {
    /** Group settings copied to the entity as they are kept on the group. */
    static final String[] SETTINGS = {"privateChat", "netCall", "showQrCode", "needVerify", "activeEnabled", "showHistory",
        "messageInform", "groupInformStatus", "canMsgTime", "closeSearchUser", "groupNotice", "allShut"};

    private GroupHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.handlers.put("/group/info", call -> {
            JsonObject group = store.group(call.str("groupId"));
            if (group == null) {
                throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no such group");
            }
            JsonObject entity = entity(store, group, call.user());
            if (entity.get("groupStatus").getAsInt() == 0) {
                List<JsonObject> members = new ArrayList<>();
                for (JsonElement uid : store.list(group, "members")) {
                    members.add(member(store, group, uid.getAsString()));
                }
                entity.add("groupMemberList", server.gson.toJsonTree(members));
            }
            return entity;
        });
        server.handlers.put("/group/members", call -> {
            String groupId = call.str("groupId");
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement uid : MessageHandlers.members(store, groupId, call.user())) {
                list.add(member(store, store.group(groupId), uid.getAsString()));
            }
            return list;
        });
        server.handlers.put("/group/list", call -> {
            String uid = call.user();
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : store.table("groups").entrySet()) {
                JsonObject group = e.getValue().getAsJsonObject();
                if (store.list(group, "members").contains(new JsonPrimitive(uid))) {
                    list.add(entity(store, group, uid));
                }
            }
            return list;
        });
        registerManagement(server);
    }

    /** 2 owner, 1 admin, 0 member. */
    static int role(JsonObject group, String uid) {
        if (uid.equals(group.get("owner").getAsString())) {
            return 2;
        }
        return group.has("admins") && group.getAsJsonArray("admins").contains(new JsonPrimitive(uid)) ? 1 : 0;
    }

    /** The group as uid sees it; groupStatus -1 and no member-only fields when uid is not in it. */
    static JsonObject entity(Store store, JsonObject group, String uid) {
        JsonArray members = store.list(group, "members");
        JsonObject e = new JsonObject();
        e.addProperty("groupId", group.get("groupId").getAsString());
        e.addProperty("myId", uid);
        e.addProperty("groupName", group.get("name").getAsString());
        e.addProperty("groupAvatar", group.has("avatar") ? group.get("avatar").getAsString() : "");
        e.addProperty("memberCount", members.size());
        boolean member = members.contains(new JsonPrimitive(uid));
        e.addProperty("groupStatus", member ? 0 : -1);
        if (member) {
            e.addProperty("userGroupRole", role(group, uid));
            e.addProperty("nicknameInGroup", nickname(group, uid));
            ChatSettingHandlers.addTo(store, uid, group.get("groupId").getAsString(), e);
            for (String setting : SETTINGS) {
                if (group.has(setting)) {
                    e.add(setting, group.get(setting));
                }
            }
        }
        return e;
    }

    private static JsonObject member(Store store, JsonObject group, String uid) {
        JsonObject user = store.user(uid);
        JsonObject m = new JsonObject();
        m.addProperty("userUid", uid);
        m.addProperty("userNickname", user.get("nickname").getAsString());
        m.addProperty("userAvatar", user.get("avatar").getAsString());
        m.addProperty("nicknameInGroup", nickname(group, uid));
        m.addProperty("role", role(group, uid));
        return m;
    }

    /** The member's nickname in the group (the group's "nicknames" by uid), "" when none is set. */
    private static String nickname(JsonObject group, String uid) {
        JsonElement nicknames = group.get("nicknames");
        JsonElement nick = nicknames == null ? null : nicknames.getAsJsonObject().get(uid);
        return nick == null ? "" : nick.getAsString();
    }

    // ---- Group management: settings, mutes, admins, names, quitting, robots and join applications.

    static final int NOT_MANAGER = 403;
    /** The on/off settings owners and admins write through /group/setting. */
    private static final List<String> SWITCHES = List.of("allShut", "privateChat", "netCall", "messageInform", "showHistory", "showQrCode", "activeEnabled", "needVerify");

    static void registerManagement(StubServer server) {
        Store store = server.store;
        server.handlers.put("/group/allShut", call -> {
            JsonObject group = memberOf(store, call);
            JsonObject state = new JsonObject();
            state.addProperty("allShut", flag(group, "allShut"));
            state.addProperty("allShutTime", group.has("allShutTime") ? group.get("allShutTime").getAsLong() : 0);
            state.addProperty("serviceChatAllShut", flag(group, "serviceChatAllShut"));
            state.addProperty("serviceChatTime", group.has("serviceChatTime") ? group.get("serviceChatTime").getAsLong() : 0);
            return state;
        });
        server.handlers.put("/group/setting", call -> {
            JsonObject group = managed(store, call, 1);
            String name = call.str("name");
            if (!SWITCHES.contains(name)) {
                throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "no such setting");
            }
            group.addProperty(name, Boolean.parseBoolean(call.str("value")));
            if (name.equals("allShut")) {
                group.addProperty("allShutTime", System.currentTimeMillis());
                tellMembers(server, call, group, Boolean.parseBoolean(call.str("value")) ? 207 : 2071, null);
            }
            return true;
        });
        server.handlers.put("/group/joinVerify", call -> {
            managed(store, call, 1).addProperty("needVerify", Boolean.parseBoolean(call.str("status")));
            return true;
        });
        server.handlers.put("/group/forbid/list", call -> {
            JsonObject group = memberOf(store, call);
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : forbid(group).entrySet()) {
                long until = e.getValue().getAsLong();
                if (until < 0 || until > System.currentTimeMillis()) {
                    JsonObject dto = new JsonObject();
                    dto.addProperty("forbidUserUid", e.getKey());
                    dto.add("forbidUserNickname", store.user(e.getKey()).get("nickname"));
                    dto.add("forbidUserAvatar", store.user(e.getKey()).get("avatar"));
                    list.add(dto);
                }
            }
            return list;
        });
        server.handlers.put("/group/forbid", call -> {
            JsonObject group = managed(store, call, 1);
            boolean mute = call.integer("status", 0) == 1;
            long duration = Long.parseLong(call.str("duration"));
            for (JsonElement uid : array(call, "userUids")) {
                if (!store.list(group, "members").contains(uid) || role(group, uid.getAsString()) >= role(group, call.user())) {
                    throw new StubServer.Refused(NOT_MANAGER, "cannot mute " + uid.getAsString());
                }
                if (mute) {
                    forbid(group).addProperty(uid.getAsString(), duration < 0 ? -1 : System.currentTimeMillis() + duration * 1000);
                } else {
                    forbid(group).remove(uid.getAsString());
                }
            }
            tellMembers(server, call, group, mute ? 2212 : 2213, null);
            return true;
        });
        server.handlers.put("/group/quit", call -> {
            JsonObject group = memberOf(store, call);
            String uid = call.user();
            if (role(group, uid) == 2) {
                store.table("groups").remove(group.get("groupId").getAsString());
            } else {
                store.list(group, "members").remove(new JsonPrimitive(uid));
                store.list(group, "admins").remove(new JsonPrimitive(uid));
            }
            return true;
        });
        server.handlers.put("/group/update", call -> {
            String nickname = call.str("nickname");
            JsonObject group = nickname != null ? memberOf(store, call) : managed(store, call, 1);
            if (nickname != null) {
                if (!group.has("nicknames")) {
                    group.add("nicknames", new JsonObject());
                }
                group.getAsJsonObject("nicknames").addProperty(call.user(), nickname);
            }
            for (String field : new String[] {"name", "avatar"}) {
                String value = call.str(field);
                if (value != null && value.isEmpty() && field.equals("name")) {
                    throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "empty name");
                }
                if (value != null) {
                    group.addProperty(field, value);
                    tellMembers(server, call, group, field.equals("name") ? 210 : 231, value);
                }
            }
            return true;
        });
        server.handlers.put("/group/admins", call -> {
            JsonObject group = managed(store, call, 2);
            boolean add = Boolean.parseBoolean(call.str("add"));
            JsonArray admins = store.list(group, "admins");
            for (JsonElement uid : array(call, "userUids")) {
                if (!store.list(group, "members").contains(uid) || role(group, uid.getAsString()) == 2) {
                    throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "not a member: " + uid.getAsString());
                }
                admins.remove(uid);
                if (add) {
                    admins.add(uid);
                }
            }
            return true;
        });
        server.handlers.put("/group/transfer", call -> {
            JsonObject group = managed(store, call, 2);
            JsonPrimitive to = new JsonPrimitive(call.str("userUid"));
            if (!store.list(group, "members").contains(to) || to.getAsString().equals(call.user())) {
                throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "not another member");
            }
            store.list(group, "admins").remove(to);
            group.add("owner", to);
            return true;
        });
        server.handlers.put("/group/robot/list", call -> store.list(memberOf(store, call), "robots"));
        server.handlers.put("/group/apply/list", call -> applications(store, call));
        server.handlers.put("/group/apply/verify", call -> verify(store, call));
        server.handlers.put("/user/profile", call -> {
            JsonObject user = store.user(call.str("userId"));
            if (user == null) {
                throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no such user");
            }
            JsonObject profile = new JsonObject();
            profile.add("friendUserUID", user.get("uid"));
            profile.add("userName", user.get("account"));
            profile.add("nickname", user.get("nickname"));
            profile.add("avatar", user.get("avatar"));
            return profile;
        });
    }

    static boolean flag(JsonObject group, String name) {
        return group.has(name) && group.get(name).getAsBoolean();
    }

    /** The call's group (param groupId), which the caller is in. */
    private static JsonObject memberOf(Store store, StubServer.Call call) {
        MessageHandlers.members(store, call.str("groupId"), call.user());
        return store.group(call.str("groupId"));
    }

    /** The call's group, where the caller's role is at least minRole (1 admin, 2 owner). */
    private static JsonObject managed(Store store, StubServer.Call call, int minRole) {
        JsonObject group = memberOf(store, call);
        if (role(group, call.user()) < minRole) {
            throw new StubServer.Refused(NOT_MANAGER, minRole == 2 ? "only the group owner may do this" : "only the group owner and admins may do this");
        }
        return group;
    }

    /** Muted members: uid -> muted until (ms), -1 until lifted. */
    private static JsonObject forbid(JsonObject group) {
        if (!group.has("forbid")) {
            group.add("forbid", new JsonObject());
        }
        return group.getAsJsonObject("forbid");
    }

    /** A list param, sent as a JSON array or as its text. */
    private static JsonArray array(StubServer.Call call, String name) {
        JsonElement e = call.params.get(name);
        return e == null || e.isJsonNull() ? new JsonArray() : e.isJsonArray() ? e.getAsJsonArray() : com.google.gson.JsonParser.parseString(e.getAsString()).getAsJsonArray();
    }

    /**
     * The join applications (table "groupApplies": memreqUuid, groupId, beInviteUserId, applyDesc,
     * createTime, beStatus 0 waiting, 1 agreed, 2 refused) of the groups the caller manages, or of
     * groupId: the handled ones when beStatus is true, else the waiting ones; newest first, paged.
     */
    private static JsonObject applications(Store store, StubServer.Call call) {
        String uid = call.user();
        String groupId = call.str("groupId");
        boolean handled = Boolean.parseBoolean(call.str("beStatus"));
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : store.table("groupApplies").entrySet()) {
            JsonObject apply = e.getValue().getAsJsonObject();
            JsonObject group = store.group(apply.get("groupId").getAsString());
            if (group != null && role(group, uid) >= 1 && (groupId == null || groupId.isEmpty() || groupId.equals(apply.get("groupId").getAsString()))
                    && (apply.get("beStatus").getAsInt() != 0) == handled) {
                JsonObject record = apply.deepCopy();
                JsonObject user = store.user(apply.get("beInviteUserId").getAsString());
                record.addProperty("groupName", group.get("name").getAsString());
                record.add("nickname", user.get("nickname"));
                record.add("avatar", user.get("avatar"));
                all.add(record);
            }
        }
        all.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        int size = call.integer("pageSize", 15);
        int from = Math.min(all.size(), (call.integer("pageNumber", 1) - 1) * size);
        JsonObject page = new JsonObject();
        page.add("records", new com.google.gson.Gson().toJsonTree(all.subList(from, Math.min(all.size(), from + size))));
        page.addProperty("total", all.size());
        return page;
    }

    /** Agrees to (verfiyStatus true: the applicant joins) or refuses waiting applications of groups the caller manages. */
    private static List<JsonObject> verify(Store store, StubServer.Call call) {
        boolean agree = Boolean.parseBoolean(call.str("verfiyStatus"));
        List<JsonObject> results = new ArrayList<>();
        for (JsonElement req : array(call, "memreqParams")) {
            String uuid = req.getAsJsonObject().get("memreqUuid").getAsString();
            JsonElement found = store.table("groupApplies").get(uuid);
            JsonObject apply = found == null ? null : found.getAsJsonObject();
            JsonObject group = apply == null ? null : store.group(apply.get("groupId").getAsString());
            boolean ok = group != null && role(group, call.user()) >= 1 && apply.get("beStatus").getAsInt() == 0;
            if (ok) {
                apply.addProperty("beStatus", agree ? 1 : 2);
                JsonPrimitive applicant = new JsonPrimitive(apply.get("beInviteUserId").getAsString());
                if (agree && !store.list(group, "members").contains(applicant)) {
                    store.list(group, "members").add(applicant);
                }
            }
            JsonObject result = new JsonObject();
            result.addProperty(uuid, ok);
            result.addProperty("beStatus", apply == null ? "0" : apply.get("beStatus").getAsString());
            results.add(result);
        }
        return results;
    }

    // ---- Group notices ----

    /** The code for a notice that is gone. */
    static final int NOTICE_DELETED = 41034;

    /**
     * Notices (table "groupNotices"): a member reads them, paged with the pinned one first, then
     * the newest; admins and the owner publish, change and delete them. A pinned notice is the
     * group's "groupNotice" (one at a time); publishing or changing with notify pushes
     * ("groupNotice") it to the members.
     */
    static void registerNotices(StubServer server) {
        Store store = server.store;
        server.handlers.put("/group/notice/list", call -> {
            JsonObject group = memberGroup(store, call);
            List<JsonObject> all = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : store.table("groupNotices").entrySet()) {
                JsonObject notice = e.getValue().getAsJsonObject();
                if (notice.get("groupId").getAsString().equals(group.get("groupId").getAsString())) {
                    all.add(notice);
                }
            }
            all.sort((a, b) -> a.get("topStatus").getAsInt() != b.get("topStatus").getAsInt()
                    ? b.get("topStatus").getAsInt() - a.get("topStatus").getAsInt()
                    : Long.compare(b.get("noticeId").getAsLong(), a.get("noticeId").getAsLong()));
            int size = Math.max(1, call.integer("pageSize", 25));
            int from = Math.min(all.size(), Math.max(0, (call.integer("pageNumber", 1) - 1) * size));
            JsonArray rows = new JsonArray();
            for (JsonObject notice : all.subList(from, Math.min(all.size(), from + size))) {
                rows.add(shown(store, notice, call.user()));
            }
            JsonObject result = new JsonObject();
            result.addProperty("total", all.size());
            result.add("rows", rows);
            return result;
        });
        server.handlers.put("/group/notice/get", call -> {
            memberGroup(store, call);
            return shown(store, notice(store, call), call.user());
        });
        server.handlers.put("/group/notice/read", call -> {
            memberGroup(store, call);
            JsonArray readers = store.list(notice(store, call), "readBy");
            if (!readers.contains(new JsonPrimitive(call.user()))) {
                readers.add(call.user());
            }
            return true;
        });
        server.handlers.put("/group/notice/publish", call -> {
            JsonObject group = managedGroup(store, call);
            JsonObject notice = new JsonObject();
            String id = store.newId();
            notice.addProperty("noticeId", id);
            notice.addProperty("groupId", group.get("groupId").getAsString());
            notice.addProperty("creator", call.user());
            notice.addProperty("createTime", System.currentTimeMillis());
            notice.add("readBy", new JsonArray());
            write(server, group, notice, call);
            store.table("groupNotices").add(id, notice);
            return id;
        });
        server.handlers.put("/group/notice/update", call -> {
            JsonObject group = managedGroup(store, call);
            write(server, group, notice(store, call), call);
            return true;
        });
        server.handlers.put("/group/notice/delete", call -> {
            JsonObject group = managedGroup(store, call);
            JsonObject notice = notice(store, call);
            store.table("groupNotices").remove(notice.get("noticeId").getAsString());
            JsonElement pinned = group.get("groupNotice");
            if (pinned != null && pinned.isJsonObject() && notice.get("noticeId").equals(pinned.getAsJsonObject().get("noticeId"))) {
                group.remove("groupNotice");
            }
            return true;
        });
    }

    private static JsonObject memberGroup(Store store, StubServer.Call call) {
        JsonObject group = store.group(call.str("groupId"));
        if (group == null) {
            throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no such group");
        }
        if (!store.list(group, "members").contains(new JsonPrimitive(call.user()))) {
            throw new StubServer.Refused(MessageHandlers.NOT_MEMBER, "not a member");
        }
        return group;
    }

    private static JsonObject managedGroup(Store store, StubServer.Call call) {
        JsonObject group = memberGroup(store, call);
        if (role(group, call.user()) == 0) {
            throw new StubServer.Refused(MessageHandlers.NOT_MEMBER, "only admins edit notices");
        }
        return group;
    }

    private static JsonObject notice(Store store, StubServer.Call call) {
        JsonElement notice = store.table("groupNotices").get(String.valueOf(call.str("noticeId")));
        if (notice == null || !notice.getAsJsonObject().get("groupId").getAsString().equals(call.str("groupId"))) {
            throw new StubServer.Refused(NOTICE_DELETED, "the notice was deleted");
        }
        return notice.getAsJsonObject();
    }

    /** Writes the call's text, translations and pin into the notice; pins it as the group's notice, pushes it when asked. */
    private static void write(StubServer server, JsonObject group, JsonObject notice, StubServer.Call call) {
        Store store = server.store;
        String content = call.str("content");
        if (content == null || content.trim().isEmpty()) {
            throw new StubServer.Refused(GroupSendHandlers.EMPTY, "a notice needs text");
        }
        boolean top = Boolean.parseBoolean(call.str("top"));
        notice.addProperty("content", content);
        notice.addProperty("translateContent", call.str("translateContent") == null ? "" : call.str("translateContent"));
        notice.addProperty("topStatus", top ? 1 : 0);
        JsonElement pinned = group.get("groupNotice");
        boolean wasPinned = pinned != null && pinned.isJsonObject() && notice.get("noticeId").equals(pinned.getAsJsonObject().get("noticeId"));
        if (top) {
            for (Map.Entry<String, JsonElement> e : store.table("groupNotices").entrySet()) {
                JsonObject other = e.getValue().getAsJsonObject();
                if (other != notice && other.get("groupId").equals(notice.get("groupId"))) {
                    other.addProperty("topStatus", 0);
                }
            }
            group.add("groupNotice", shown(store, notice, null));
        } else if (wasPinned) {
            group.remove("groupNotice");
        }
        if (Boolean.parseBoolean(call.str("notify"))) {
            for (JsonElement member : store.list(group, "members")) {
                if (!member.getAsString().equals(call.user())) {
                    server.push(member.getAsString(), "groupNotice", shown(store, notice, member.getAsString()));
                }
            }
        }
    }

    /** The notice as a member sees it (GroupNoticeDTO): its creator's name and avatar, read by this user or not. */
    private static JsonObject shown(Store store, JsonObject notice, String uid) {
        JsonObject creator = store.user(notice.get("creator").getAsString());
        JsonObject dto = new JsonObject();
        for (String key : new String[] {"noticeId", "content", "translateContent", "createTime", "topStatus"}) {
            dto.add(key, notice.get(key));
        }
        dto.addProperty("noticeCreateNickName", creator.get("nickname").getAsString());
        dto.addProperty("userHeader", creator.get("avatar").getAsString());
        dto.addProperty("readStatus", uid != null && store.list(notice, "readBy").contains(new JsonPrimitive(uid)) ? 1 : 0);
        return dto;
    }

    /** A change to the group (mute state, name, avatar: the new value in extra), sent to it as a system message not shown as a row, which open chats follow. */
    private static void tellMembers(StubServer server, StubServer.Call call, JsonObject group, int displayType, String extra) {
        JsonObject content = new JsonObject();
        content.addProperty("needDisplay", false);
        content.addProperty("extra", extra);
        MessageHandlers.sendSystem(server, call, group.get("groupId").getAsString(), displayType, content);
    }
}
