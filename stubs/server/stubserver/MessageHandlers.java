// Stand-in for the app's server: messages (send, history, read receipts) and the recent-chat list
// computed from them. A message sent is stored in the table "messages" (keyed by its server id),
// acknowledged with the stored copy and pushed ("message") to the other members' links; a receipt
// records the reader in the messages it covers and pushes ("read") their new counts to the senders.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MessageHandlers {
    static final int NOT_FOUND = 404;
    static final int NOT_MEMBER = 403;

    private MessageHandlers() {
    }

    static void register(StubServer server) {
        Store store = server.store;
        server.handlers.put("/message/send", call -> send(server, call));
        server.handlers.put("/message/history", call -> history(store, call));
        server.handlers.put("/message/read", call -> read(server, call));
        server.handlers.put("/conversation/list", call -> {
            String uid = call.user();
            List<JsonObject> list = new ArrayList<>();
            lastMessages(store, uid).forEach((chatId, last) -> list.add(conversation(store, uid, chatId, last)));
            return list;
        });
    }

    private static JsonObject send(StubServer server, StubServer.Call call) {
        Store store = server.store;
        String from = call.user();
        String targetId = call.str("targetId");
        boolean group = call.integer("chatType", 0) == 1;
        List<String> to = new ArrayList<>();
        if (group) {
            for (JsonElement member : members(store, targetId, from)) {
                if (!member.getAsString().equals(from)) {
                    to.add(member.getAsString());
                }
            }
            JsonObject g = store.group(targetId);
            if (call.integer("messageType", 0) != 100 && (GroupChatHandlers.muted(g, from)
                    || GroupHandlers.flag(g, "allShut") && GroupHandlers.role(g, from) == 0)) {
                throw new StubServer.Refused(NOT_MEMBER, "muted in this group");
            }
        } else if (store.user(targetId) == null) {
            throw new StubServer.Refused(NOT_FOUND, "no such user");
        } else if (!targetId.equals(from)) {
            to.add(targetId);
        }
        JsonObject sender = store.user(from);
        JsonObject msg = new JsonObject();
        String id = store.newId();
        msg.addProperty("sMsgId", id);
        for (String key : new String[] {"fp", "targetId", "content", "quoteID", "noticeID", "filePath", "thumbPath"}) {
            msg.addProperty(key, call.str(key));
        }
        msg.addProperty("chatType", group ? 1 : 0);
        msg.addProperty("messageType", call.integer("messageType", 0));
        msg.addProperty("displayType", call.integer("displayType", 0));
        msg.addProperty("fromRealUid", from);
        msg.addProperty("fromNickName", sender.get("nickname").getAsString());
        msg.addProperty("fromRealName", sender.get("name").getAsString());
        msg.addProperty("fromAvatar", sender.get("avatar").getAsString());
        msg.addProperty("localSendTime", System.currentTimeMillis());
        msg.addProperty("sendStatus", 2);
        msg.addProperty("sendTotalCount", to.size());
        msg.addProperty("sendReadCount", 0);
        msg.add("readBy", new JsonArray());
        store.table("messages").add(id, msg);
        JsonObject copy = shown(msg);
        for (String uid : to) {
            server.push(uid, "message", copy);
        }
        return copy;
    }

    /**
     * A page of a chat, oldest first: every message since the time "since" when it is given, else
     * the "count" (20) newest before the id "before" (or the newest); hasMore when older remain.
     */
    private static JsonObject history(Store store, StubServer.Call call) {
        String uid = call.user();
        String chatId = call.str("chatId");
        List<JsonObject> all = chat(store, uid, chatId);
        all.removeIf(msg -> deleted(store, uid).contains(msg.get("sMsgId")));
        String before = call.str("before");
        long since = Long.parseLong(call.str("since") == null ? "0" : call.str("since"));
        int end = all.size();
        while (before != null && !before.isEmpty() && end > 0 && id(all.get(end - 1)) >= Long.parseLong(before)) {
            end--;
        }
        int start = Math.max(0, end - call.integer("count", 20));
        if (since > 0) {
            start = end;
            while (start > 0 && all.get(start - 1).get("localSendTime").getAsLong() >= since) {
                start--;
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject msg : all.subList(start, end)) {
            list.add(shown(msg));
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("hasMore", start > 0);
        return page;
    }

    /** Marks the chat read up to the message sMsgId (all when it is not given). */
    private static JsonObject read(StubServer server, StubServer.Call call) {
        Store store = server.store;
        String uid = call.user();
        String chatId = call.str("chatId");
        String upTo = call.str("sMsgId");
        long mark = upTo == null || upTo.isEmpty() ? Long.MAX_VALUE : Long.parseLong(upTo);
        Map<String, JsonArray> bySender = new LinkedHashMap<>();
        JsonObject last = null;
        for (JsonObject msg : chat(store, uid, chatId)) {
            last = msg;
            JsonArray readBy = msg.getAsJsonArray("readBy");
            String from = msg.get("fromRealUid").getAsString();
            if (id(msg) > mark || from.equals(uid) || readBy.contains(new JsonPrimitive(uid))) {
                continue;
            }
            readBy.add(uid);
            msg.addProperty("sendReadCount", readBy.size());
            msg.addProperty("sendStatus", 4);
            bySender.computeIfAbsent(from, k -> new JsonArray()).add(shown(msg));
        }
        JsonObject reads = store.table("reads");
        if (!reads.has(uid)) {
            reads.add(uid, new JsonObject());
        }
        long before = marked(store, uid, chatId);
        reads.getAsJsonObject(uid).addProperty(chatId, Math.max(before, Math.min(mark, last == null ? 0 : id(last))));
        bySender.forEach((sender, changed) -> server.push(sender, "read", changed));
        return conversation(store, uid, chatId, last);
    }

    /** The members of a group the caller is in; refused when there is no such group or the caller is not in it. */
    static JsonArray members(Store store, String groupId, String uid) {
        JsonObject group = store.group(groupId);
        if (group == null) {
            throw new StubServer.Refused(NOT_FOUND, "no such group");
        }
        JsonArray members = store.list(group, "members");
        if (!members.contains(new JsonPrimitive(uid))) {
            throw new StubServer.Refused(NOT_MEMBER, "not a member of the group");
        }
        return members;
    }

    /** The messages of the caller's chat chatId (a group the caller is in, else the user chatId), oldest first. */
    private static List<JsonObject> chat(Store store, String uid, String chatId) {
        boolean group = store.group(chatId) != null;
        if (group) {
            members(store, chatId, uid);
        } else if (store.user(chatId) == null) {
            throw new StubServer.Refused(NOT_FOUND, "no such chat");
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject msg : sorted(store)) {
            String from = msg.get("fromRealUid").getAsString();
            String to = msg.get("targetId").getAsString();
            boolean isGroupMsg = msg.get("chatType").getAsInt() == 1;
            if (group ? isGroupMsg && to.equals(chatId)
                    : !isGroupMsg && (from.equals(uid) && to.equals(chatId) || from.equals(chatId) && to.equals(uid))) {
                list.add(msg);
            }
        }
        return list;
    }

    /** The last message of each of the caller's chats, keyed by the chat's id as the caller sees it. */
    private static Map<String, JsonObject> lastMessages(Store store, String uid) {
        Map<String, JsonObject> last = new LinkedHashMap<>();
        for (JsonObject msg : sorted(store)) {
            String from = msg.get("fromRealUid").getAsString();
            String to = msg.get("targetId").getAsString();
            if (msg.get("chatType").getAsInt() == 1) {
                JsonObject group = store.group(to);
                if (group != null && store.list(group, "members").contains(new JsonPrimitive(uid))) {
                    last.put(to, msg);
                }
            } else if (from.equals(uid) || to.equals(uid)) {
                last.put(from.equals(uid) ? to : from, msg);
            }
        }
        return last;
    }

    /** The caller's entry for the chat: the peer's or group's names, its last message and its unread count. */
    private static JsonObject conversation(Store store, String uid, String chatId, JsonObject last) {
        JsonObject c = new JsonObject();
        c.addProperty("peerUid", chatId);
        JsonObject group = store.group(chatId);
        if (group != null) {
            c.addProperty("dialogType", 1);
            c.addProperty("groupName", group.get("name").getAsString());
            c.addProperty("avatar", group.has("avatar") ? group.get("avatar").getAsString() : "");
        } else {
            JsonObject peer = store.user(chatId);
            c.addProperty("dialogType", 0);
            c.addProperty("userName", peer.get("account").getAsString());
            c.addProperty("nickname", peer.get("nickname").getAsString());
            c.addProperty("avatar", peer.get("avatar").getAsString());
        }
        long mark = marked(store, uid, chatId);
        int unread = 0;
        for (JsonObject msg : chat(store, uid, chatId)) {
            if (id(msg) > mark && !msg.get("fromRealUid").getAsString().equals(uid)) {
                unread++;
            }
        }
        c.addProperty("unreadCount", unread);
        c.addProperty("lastTime", last == null ? 0 : last.get("localSendTime").getAsLong());
        JsonObject setting = ChatSettingHandlers.setting(store, uid, chatId);
        c.add("pinnedTime", setting.get("pinnedTime"));
        c.add("dnd", setting.get("dnd"));
        return c;
    }

    private static long marked(Store store, String uid, String chatId) {
        JsonElement reads = store.table("reads").get(uid);
        JsonElement mark = reads == null ? null : reads.getAsJsonObject().get(chatId);
        return mark == null ? 0 : mark.getAsLong();
    }

    private static List<JsonObject> sorted(Store store) {
        List<JsonObject> all = new ArrayList<>();
        for (Map.Entry<String, JsonElement> e : store.table("messages").entrySet()) {
            all.add(e.getValue().getAsJsonObject());
        }
        all.sort((a, b) -> Long.compare(id(a), id(b)));
        return all;
    }

    private static long id(JsonObject msg) {
        return msg.get("sMsgId").getAsLong();
    }

    /** A message as clients get it: without the list of its readers. */
    private static JsonObject shown(JsonObject msg) {
        JsonObject copy = msg.deepCopy();
        copy.remove("readBy");
        return copy;
    }

    // ---- Files, forwarding, the history filter and system notices ----

    /** The account that sends system notices (seed.json). */
    static final String SYSTEM_UID = "10000";
    static final int TYPE_SYSTEM_NOTICE = 22;

    static void registerForwarding(StubServer server) {
        Store store = server.store;
        server.handlers.put("/message/delete", call -> {
            JsonArray mine = deleted(store, call.user());
            for (JsonElement id : JsonParser.parseString(call.str("ids")).getAsJsonArray()) {
                if (!mine.contains(id)) {
                    mine.add(id);
                }
            }
            return mine.size();
        });
        server.handlers.put("/message/media", call -> new ArrayList<>(media(store, call)));
        server.handlers.put("/message/forward/precheck", call -> {
            String uid = call.user();
            List<JsonObject> refused = new ArrayList<>();
            for (JsonElement e : JsonParser.parseString(call.str("dialogs")).getAsJsonArray()) {
                JsonObject dialog = e.getAsJsonObject();
                String id = dialog.get("dialogId").getAsString();
                StubServer.Refused why = refusal(store, uid, id, dialog.get("dialogType").getAsInt() == 1, call.integer("count", 1));
                if (why != null) {
                    JsonObject reason = new JsonObject();
                    reason.addProperty("code", why.code);
                    reason.addProperty("message", why.getMessage());
                    reason.addProperty("codeMsg", why.getMessage());
                    JsonObject response = new JsonObject();
                    response.add("dialogInfo", dialog);
                    response.add("exceptionInfo", reason);
                    refused.add(response);
                }
            }
            return refused;
        });
        server.handlers.put("/message/forward", call -> {
            JsonArray msgs = JsonParser.parseString(call.str("msgs")).getAsJsonArray();
            List<JsonObject> copies = new ArrayList<>();
            for (JsonElement target : checkedTargets(store, call, "group", msgs.size())) {
                for (JsonElement msg : msgs) {
                    copies.add(sendCopy(server, call, target.getAsJsonObject().get("targetId").getAsString(),
                            target.getAsJsonObject().get("group").getAsBoolean(), msg.getAsJsonObject()));
                }
            }
            return copies;
        });
        server.handlers.put("/contact/recommend", call -> {
            JsonObject user = store.user(call.str("recommendUid"));
            if (user == null) {
                throw new StubServer.Refused(NOT_FOUND, "no such user");
            }
            JsonObject card = new JsonObject();
            card.addProperty("messageType", TYPE_CARD);
            JsonObject content = new JsonObject();
            content.addProperty("uid", call.str("recommendUid"));
            content.addProperty("nickname", user.get("nickname").getAsString());
            content.addProperty("avatar", user.get("avatar").getAsString());
            card.addProperty("content", content.toString());
            List<JsonObject> cards = new ArrayList<>();
            for (JsonElement target : checkedTargets(store, call, "isGroup", 1)) {
                cards.add(sendCopy(server, call, target.getAsJsonObject().get("targetId").getAsString(),
                        target.getAsJsonObject().get("isGroup").getAsBoolean(), card));
            }
            return cards;
        });
        // The operator's path: a system notice {title, notice, images} from the system account to the user "to".
        server.handlers.put("/system/notice/publish", call -> {
            call.user();
            JsonObject notice = new JsonObject();
            for (String key : new String[] {"title", "notice", "images"}) {
                notice.addProperty(key, call.str(key));
            }
            JsonObject params = new JsonObject();
            params.addProperty("fp", store.newId() + "-notice");
            params.addProperty("targetId", call.str("to"));
            params.addProperty("chatType", 0);
            params.addProperty("messageType", TYPE_SYSTEM_NOTICE);
            params.addProperty("content", notice.toString());
            return send(server, new StubServer.Call(call.path, params, call.headers, null, SYSTEM_UID));
        });
    }

    /** The caller's chat's pictures and videos (types 1, 2) from the senders (all when none), oldest first, but the offset newest. */
    private static List<JsonObject> media(Store store, StubServer.Call call) {
        String uid = call.user();
        JsonArray senders = call.str("senders") == null ? new JsonArray() : JsonParser.parseString(call.str("senders")).getAsJsonArray();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject msg : chat(store, uid, call.str("chatId"))) {
            int type = msg.get("messageType").getAsInt();
            if ((type == 1 || type == 2) && !deleted(store, uid).contains(msg.get("sMsgId"))
                    && (senders.isEmpty() || senders.contains(msg.get("fromRealUid")))) {
                list.add(shown(msg));
            }
        }
        return list.subList(0, Math.max(0, list.size() - call.integer("offset", 0)));
    }

    static final int TYPE_CARD = 3;
    static final int MAX_FORWARD = 100;

    /**
     * Why the caller can't send count messages to the chat, or null: 41002 a group they are not in,
     * 41003 a user who is not their friend, 41046 more than MAX_FORWARD messages at once.
     */
    private static StubServer.Refused refusal(Store store, String uid, String chatId, boolean group, int count) {
        if (group) {
            JsonObject g = store.group(chatId);
            if (g == null || !store.list(g, "members").contains(new JsonPrimitive(uid))) {
                return new StubServer.Refused(41002, "not a member of this group");
            }
        } else {
            JsonElement mine = store.table("friends").get(uid);
            if (!uid.equals(chatId) && (mine == null || !store.list(mine.getAsJsonObject(), "list").contains(new JsonPrimitive(chatId)))) {
                return new StubServer.Refused(ChatSettingHandlers.NOT_FRIEND, "not a friend");
            }
        }
        return count > MAX_FORWARD ? new StubServer.Refused(41046, "at most " + MAX_FORWARD + " messages at once") : null;
    }

    /** The call's targets ({targetId, groupKey}), refused as a whole when one of them is. */
    private static JsonArray checkedTargets(Store store, StubServer.Call call, String groupKey, int count) {
        JsonArray targets = JsonParser.parseString(call.str("targets")).getAsJsonArray();
        for (JsonElement target : targets) {
            JsonObject t = target.getAsJsonObject();
            StubServer.Refused why = refusal(store, call.user(), t.get("targetId").getAsString(), t.get(groupKey).getAsBoolean(), count);
            if (why != null) {
                throw why;
            }
        }
        return targets;
    }

    /** Sends a copy of msg (its type, display type, content and files) from the caller to the chat. */
    private static JsonObject sendCopy(StubServer server, StubServer.Call call, String targetId, boolean group, JsonObject msg) {
        JsonObject params = new JsonObject();
        params.addProperty("fp", server.store.newId() + "-copy");
        params.addProperty("targetId", targetId);
        params.addProperty("chatType", group ? 1 : 0);
        for (String key : new String[] {"messageType", "displayType", "content", "filePath", "thumbPath"}) {
            if (msg.has(key) && !msg.get(key).isJsonNull()) {
                params.add(key, msg.get(key));
            }
        }
        return send(server, new StubServer.Call(call.path, params, call.headers, call.link, call.user()));
    }

    /** Sends a system message (type 100) of the given display type from the caller to every member's links, the caller's own included. */
    static void sendSystem(StubServer server, StubServer.Call call, String groupId, int displayType, JsonObject content) {
        JsonObject msg = new JsonObject();
        msg.addProperty("messageType", 100);
        msg.addProperty("displayType", displayType);
        msg.addProperty("content", content.toString());
        server.push(call.user(), "message", sendCopy(server, call, groupId, true, msg));
    }

    /** The server ids of the messages uid deleted for themself (table "deleted": uid -> ids). */
    private static JsonArray deleted(Store store, String uid) {
        JsonObject table = store.table("deleted");
        if (!table.has(uid)) {
            table.add(uid, new JsonArray());
        }
        return table.getAsJsonArray(uid);
    }
}
