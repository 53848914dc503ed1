// Stand-in for the app's server: what the chat settings screens ask for (each user's pin and
// do-not-disturb of a chat, clearing and searching a chat's history, group
// membership from the settings, groups' shared codes and joining by them, complaints).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ChatSettingHandlers {
    static final int NOT_FRIEND = 41003;
    static final int PAGE_SIZE = 50;

    private ChatSettingHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.handlers.put("/conversation/setting", call -> {
            String uid = call.user();
            String chatId = call.str("chatId");
            messages(store, uid, chatId);
            JsonObject setting = setting(store, uid, chatId);
            boolean on = Boolean.parseBoolean(call.str("value"));
            if ("top".equals(call.str("name"))) {
                setting.addProperty("pinnedTime", on ? System.currentTimeMillis() : 0);
            } else if ("noPrompt".equals(call.str("name"))) {
                setting.addProperty("dnd", on);
            } else {
                throw new StubServer.Refused(CallHandlers.BAD_REQUEST, "no such setting");
            }
            return entry(store, chatId, setting);
        });
        server.handlers.put("/message/clear", call -> {
            String uid = call.user();
            JsonArray deleted = deleted(store, uid);
            for (JsonObject msg : messages(store, uid, call.str("chatId"))) {
                if (!deleted.contains(msg.get("sMsgId"))) {
                    deleted.add(msg.get("sMsgId"));
                }
            }
            return true;
        });
        server.handlers.put("/message/search", call -> search(store, call));
        server.handlers.put("/group/robot/count", call -> {
            JsonObject group = group(store, call.str("groupId"), call.user());
            return String.valueOf(store.list(group, "robots").size());
        });
        server.handlers.put("/group/members/remove", call -> {
            String uid = call.user();
            JsonObject group = group(store, call.str("groupId"), uid);
            for (JsonElement member : array(call.str("userUids"))) {
                if (!store.list(group, "members").contains(member) || GroupHandlers.role(group, member.getAsString()) >= GroupHandlers.role(group, uid)) {
                    throw new StubServer.Refused(GroupHandlers.NOT_MANAGER, "cannot remove " + member.getAsString());
                }
                store.list(group, "members").remove(member);
                store.list(group, "admins").remove(member);
            }
            return true;
        });
        server.handlers.put("/group/members/invite", call -> {
            String uid = call.user();
            JsonObject group = group(store, call.str("groupId"), uid);
            boolean apply = GroupHandlers.flag(group, "needVerify") && GroupHandlers.role(group, uid) == 0;
            for (JsonElement invited : array(call.str("userUids"))) {
                if (store.user(invited.getAsString()) == null) {
                    throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no such user");
                }
                if (apply) {
                    application(store, group, invited.getAsString(), uid, "");
                } else if (!store.list(group, "members").contains(invited)) {
                    store.list(group, "members").add(invited);
                }
            }
            return apply ? "waiting" : "joined";
        });
        server.handlers.put("/group/create", call -> {
            String uid = call.user();
            JsonArray members = new JsonArray();
            members.add(uid);
            StringBuilder name = new StringBuilder(store.user(uid).get("nickname").getAsString());
            for (JsonElement invited : array(call.str("userUids"))) {
                friend(store, uid, invited.getAsString());
                if (!members.contains(invited)) {
                    members.add(invited);
                    name.append(", ").append(store.user(invited.getAsString()).get("nickname").getAsString());
                }
            }
            JsonObject group = new JsonObject();
            String id = store.newId();
            group.addProperty("groupId", id);
            group.addProperty("name", name.toString());
            group.addProperty("owner", uid);
            group.add("admins", new JsonArray());
            group.add("members", members);
            store.table("groups").add(id, group);
            return GroupHandlers.entity(store, group, uid);
        });
        server.handlers.put("/group/qrcode", call -> {
            String uid = call.user();
            JsonObject group = group(store, call.str("groupId"), uid);
            if (group.has("showQrCode") && !group.get("showQrCode").getAsBoolean() && GroupHandlers.role(group, uid) == 0) {
                throw new StubServer.Refused(GroupHandlers.NOT_MANAGER, "the group's code is not shown to members");
            }
            String code = "G" + store.newId();
            JsonObject shared = new JsonObject();
            shared.add("groupId", group.get("groupId"));
            shared.addProperty("sharer", uid);
            store.table("groupCodes").add(code, shared);
            return code;
        });
        server.handlers.put("/group/qrcode/resolve", call -> resolve(store, call));
        server.handlers.put("/group/join", call -> join(store, call));
        server.handlers.put("/complain", call -> {
            JsonObject complaint = new JsonObject();
            complaint.addProperty("from", call.user());
            for (String key : new String[] {"targetId", "type", "content"}) {
                complaint.addProperty(key, call.str(key));
            }
            store.table("complaints").add(store.newId(), complaint);
            return true;
        });
    }

    /** The user's settings of the chat (table "chatSettings": uid -> chatId -> {pinnedTime, dnd}). */
    static JsonObject setting(Store store, String uid, String chatId) {
        JsonObject mine = store.table("chatSettings").getAsJsonObject(uid);
        if (mine == null) {
            mine = new JsonObject();
            store.table("chatSettings").add(uid, mine);
        }
        if (!mine.has(chatId)) {
            JsonObject setting = new JsonObject();
            setting.addProperty("pinnedTime", 0);
            setting.addProperty("dnd", false);
            mine.add(chatId, setting);
        }
        return mine.getAsJsonObject(chatId);
    }

    /** The group entity's msgTop and msgNoPromt as the user set them. */
    static void addTo(Store store, String uid, String chatId, JsonObject entity) {
        JsonObject setting = setting(store, uid, chatId);
        entity.addProperty("msgTop", setting.get("pinnedTime").getAsLong() > 0);
        entity.addProperty("msgNoPromt", setting.get("dnd").getAsBoolean());
    }

    /** The chat's recent-chat entry: its peer's or group's names and the user's settings. */
    private static JsonObject entry(Store store, String chatId, JsonObject setting) {
        JsonObject c = setting.deepCopy();
        c.addProperty("peerUid", chatId);
        JsonObject group = store.group(chatId);
        c.addProperty("dialogType", group != null ? 1 : 0);
        if (group != null) {
            c.add("groupName", group.get("name"));
        } else {
            c.add("nickname", store.user(chatId).get("nickname"));
            c.add("userName", store.user(chatId).get("account"));
        }
        return c;
    }

    /** The messages of the user's chat chatId (a group they are in, else the user chatId), oldest first. */
    private static List<JsonObject> messages(Store store, String uid, String chatId) {
        boolean isGroup = store.group(chatId) != null;
        if (isGroup) {
            MessageHandlers.members(store, chatId, uid);
        } else if (store.user(chatId) == null) {
            throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no such chat");
        }
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : store.table("messages").entrySet()) {
            JsonObject msg = e.getValue().getAsJsonObject();
            String from = msg.get("fromRealUid").getAsString();
            String to = msg.get("targetId").getAsString();
            boolean groupMsg = msg.get("chatType").getAsInt() == 1;
            if (isGroup ? groupMsg && to.equals(chatId) : !groupMsg && (from.equals(uid) && to.equals(chatId) || from.equals(chatId) && to.equals(uid))) {
                list.add(msg);
            }
        }
        list.sort((a, b) -> Long.compare(a.get("sMsgId").getAsLong(), b.get("sMsgId").getAsLong()));
        return list;
    }

    /** The ids the user deleted or cleared for themself (table "deleted", as /message/delete keeps it). */
    private static JsonArray deleted(Store store, String uid) {
        JsonObject table = store.table("deleted");
        if (!table.has(uid)) {
            table.add(uid, new JsonArray());
        }
        return table.getAsJsonArray(uid);
    }

    /** The chat's text messages (type 0) holding keyword (any case), from the senders (all when none), newest first, page by page. */
    private static List<JsonObject> search(Store store, StubServer.Call call) {
        String uid = call.user();
        String keyword = call.str("keyword") == null ? "" : call.str("keyword").toLowerCase(Locale.ROOT);
        JsonArray senders = array(call.str("senders"));
        JsonArray deleted = deleted(store, uid);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject msg : messages(store, uid, call.str("chatId"))) {
            String content = !msg.has("content") || msg.get("content").isJsonNull() ? "" : msg.get("content").getAsString();
            if (content.startsWith("{")) {
                // a text message's content is {"content": its text}
                JsonElement text = JsonParser.parseString(content).getAsJsonObject().get("content");
                content = text == null ? "" : text.getAsString();
            }
            if (msg.get("messageType").getAsInt() == 0 && !deleted.contains(msg.get("sMsgId"))
                    && content.toLowerCase(Locale.ROOT).contains(keyword) && (senders.isEmpty() || senders.contains(msg.get("fromRealUid")))) {
                JsonObject copy = msg.deepCopy();
                copy.remove("readBy");
                found.add(0, copy);
            }
        }
        int from = Math.min(found.size(), (call.integer("page", 1) - 1) * PAGE_SIZE);
        return found.subList(from, Math.min(found.size(), from + PAGE_SIZE));
    }

    /** A friend's detail (ContactEntity) takes the user's pin and do-not-disturb (1 on) of their chat. */
    static void addFriendSettings(Store store, String uid, String friendUid, JsonObject friend) {
        JsonObject setting = setting(store, uid, friendUid);
        friend.addProperty("msgTop", setting.get("pinnedTime").getAsLong() > 0 ? 1 : 0);
        friend.addProperty("msgNoPromt", setting.get("dnd").getAsBoolean() ? 1 : 0);
    }

    /** Refused unless friendUid is the user's friend. */
    private static void friend(Store store, String uid, String friendUid) {
        JsonElement mine = store.table("friends").get(uid);
        if (mine == null || !store.list(mine.getAsJsonObject(), "list").contains(new JsonPrimitive(friendUid))) {
            throw new StubServer.Refused(NOT_FRIEND, "not a friend");
        }
    }

    /** The group the user is in. */
    private static JsonObject group(Store store, String groupId, String uid) {
        MessageHandlers.members(store, groupId, uid);
        return store.group(groupId);
    }

    /** A waiting join application (as the group-management handlers list and verify them). */
    private static void application(Store store, JsonObject group, String applicant, String inviter, String reason) {
        JsonObject apply = new JsonObject();
        String id = store.newId();
        apply.addProperty("memreqUuid", id);
        apply.add("groupId", group.get("groupId"));
        apply.addProperty("beInviteUserId", applicant);
        apply.addProperty("inviteUserId", inviter);
        apply.addProperty("applyDesc", reason);
        apply.addProperty("createTime", System.currentTimeMillis());
        apply.addProperty("beStatus", 0);
        store.table("groupApplies").add(id, apply);
    }

    /** The group a shared code stands for, as someone outside it sees it. */
    private static JsonObject resolve(Store store, StubServer.Call call) {
        call.user();
        JsonElement shared = store.table("groupCodes").get(call.str("code"));
        JsonObject group = shared == null ? null : store.group(shared.getAsJsonObject().get("groupId").getAsString());
        if (group == null) {
            throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no such code");
        }
        JsonObject info = new JsonObject();
        info.add("gid", group.get("groupId"));
        info.add("gName", group.get("name"));
        info.addProperty("avatar", group.has("avatar") ? group.get("avatar").getAsString() : "");
        info.addProperty("groupMemberCount", store.list(group, "members").size());
        info.addProperty("isNeedVerify", GroupHandlers.flag(group, "needVerify") ? 1 : 0);
        JsonArray members = new JsonArray();
        for (JsonElement uid : store.list(group, "members")) {
            JsonObject user = store.user(uid.getAsString());
            JsonObject member = new JsonObject();
            member.add("userUid", uid);
            member.add("nickName", user.get("nickname"));
            member.add("userAvatarFileName", user.get("avatar"));
            members.add(member);
        }
        JsonObject data = new JsonObject();
        data.add("groupInfo", info);
        data.add("groupMemberList", members);
        data.add("shareUserUid", shared.getAsJsonObject().get("sharer"));
        data.addProperty("showGroupCountOfAdm", "0");
        return data;
    }

    /** Joins the caller to the group, or, when it asks for verification, files their application with its reason. */
    private static String join(Store store, StubServer.Call call) {
        String uid = call.user();
        JsonObject group = store.group(call.str("groupId"));
        if (group == null) {
            throw new StubServer.Refused(MessageHandlers.NOT_FOUND, "no such group");
        }
        if (store.list(group, "members").contains(new JsonPrimitive(uid))) {
            return "joined";
        }
        if (GroupHandlers.flag(group, "needVerify")) {
            application(store, group, uid, call.str("inviteUserId"), call.str("applyDesc") == null ? "" : call.str("applyDesc"));
            return "waiting";
        }
        store.list(group, "members").add(uid);
        JsonObject setting = setting(store, uid, call.str("groupId"));
        setting.addProperty("pinnedTime", call.integer("topStatus", 0) == 1 ? System.currentTimeMillis() : 0);
        setting.addProperty("dnd", call.integer("adviceStatus", 0) == 1);
        return "joined";
    }

    /** A list param sent as JSON text; empty when absent. */
    private static JsonArray array(String json) {
        return json == null || json.isEmpty() ? new JsonArray() : JsonParser.parseString(json).getAsJsonArray();
    }
}
