// Stand-in gateway (the app's API gateway can't be had): the talk space's groups, their members and messages.
package standin.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.link.LinkServer;

/**
 * The talk space's groups ({@link #group}), the messages of each ({@link #message}) and what their members send
 * ({@link #send}); space group.getUserGroupList pages the signed-in user's groups, newest message first: those whose
 * last message id is below the request's msgId, at most pageSize of them; im space.userImList answers the messages
 * page's space row: the user's groups with their last messages and what is unread (the texts of others after the
 * user's own last one), and the row's sum. group.openConversation
 * answers a group and the user's place in it, spacemessage.historyMessage its messages before the
 * request's msgId, at most pageSize, oldest first. On the link ({@link #serveOn}) a member's message (msg_send) is
 * kept in its group and acked (msg_send_ack, 200000, with its server id and time).
 */
public final class SpaceGroupStore {
    /** The messages page's merged row of the talk space, as the IM knows it. */
    static final long SPACE_UID = 7070000000000000000L;

    /** Hears each message kept, with the group's members, to deliver it (the stand-in link pushes it). */
    public interface MessageListener {
        void onMessage(JSONObject group, JSONObject message, Set<String> members);
    }

    private final List<JSONObject> groups = new ArrayList<>();
    private final List<Set<String>> members = new ArrayList<>();
    /** Each group's messages, oldest first. */
    private final List<List<JSONObject>> messages = new ArrayList<>();
    /** "group index:user id" to the id of the last message the user read there. */
    private final Map<String, Long> readUpTo = new HashMap<>();
    private final List<MessageListener> listeners = new CopyOnWriteArrayList<>();
    private long nextMsgId = 1;

    public void registerWith(GatewayServer server) {
        server.register("space", "group.getUserGroupList", "1.0", this::userGroupList);
        server.register("space", "group.openConversation", "1.0", this::openConversation);
        server.register("space", "spacemessage.historyMessage", "1.0", this::historyMessage);
    }

    public void onMessage(MessageListener listener) {
        listeners.add(listener);
    }

    /** A new group of the users (by user id); its opening notice (a system message) is its last message. Answers its id. */
    public synchronized String group(String name, String... userIds) {
        JSONObject group = new JSONObject();
        group.put("groupId", String.valueOf(groups.size() + 1));
        group.put("groupName", name);
        groups.add(group);
        members.add(new TreeSet<>(Arrays.asList(userIds)));
        messages.add(new ArrayList<>());
        message(group.getString("groupId"), userIds.length > 0 ? userIds[0] : "", 1, "群聊已创建", 0);
        return group.getString("groupId");
    }

    /**
     * A message of the user to the group (msgType 0 text, 1 system), now; it becomes the group's last, all before it
     * read by the user. Answers its id.
     */
    public synchronized long message(String groupId, String userId, int msgType, String body, long clientMsgId) {
        int i = Integer.parseInt(groupId) - 1;
        JSONObject sender = new JSONObject();
        sender.put("userId", userId);
        sender.put("userName", userId);
        sender.put("identify", 0);
        JSONObject message = new JSONObject();
        message.put("senderInfo", sender);
        message.put("serverMsgId", nextMsgId++);
        // a message its client gave no id (the store's own, a member's made here) takes its server id
        message.put("clientMsgId", clientMsgId != 0 ? clientMsgId : nextMsgId - 1);
        message.put("msgTime", System.currentTimeMillis());
        message.put("msgType", msgType);
        message.put("msgBody", body);
        message.put("msgScope", msgType == 1 ? 1 : 0);
        messages.get(i).add(message);
        groups.get(i).put("lastMsgId", message.getLongValue("serverMsgId"));
        groups.get(i).put("lastMsg", body);
        groups.get(i).put("lastMsgTime", message.getLongValue("msgTime"));
        readUpTo.put(i + ":" + userId, message.getLongValue("serverMsgId"));
        return message.getLongValue("serverMsgId");
    }

    /** Serves the talk space (bname "space") on the link: what a member sends to a group is kept and acked to the sender. */
    public void serveOn(LinkServer link) {
        link.onData("space", (userId, content) -> {
            JSONObject up = JSON.parseObject(new String(content, StandardCharsets.UTF_8));
            if (!"msg_send".equals(up.getString("type"))) {
                return;
            }
            JSONObject sent = up.getJSONObject("content");
            JSONObject ack = new JSONObject();
            ack.put("senderId", userId);
            ack.put("groupId", sent.getString("groupId"));
            ack.put("clientMsgId", sent.getLongValue("clientMsgId"));
            synchronized (this) {
                int i = Integer.parseInt(sent.getString("groupId")) - 1;
                if (i < 0 || i >= groups.size() || !members.get(i).contains(userId)) {
                    ack.put("respCode", 1);
                    ack.put("respDetail", "不在群中");
                } else {
                    message(sent.getString("groupId"), userId, sent.getIntValue("msgType"), sent.getString("msgBody"),
                            sent.getLongValue("clientMsgId"));
                    JSONObject kept = messages.get(i).get(messages.get(i).size() - 1);
                    ack.put("respCode", 200000);
                    ack.put("respDetail", "");
                    ack.put("serverMsgId", kept.getLongValue("serverMsgId"));
                    ack.put("msgTime", kept.getLongValue("msgTime"));
                }
            }
            JSONObject down = new JSONObject();
            down.put("type", "msg_send_ack");
            down.put("content", ack.toJSONString());
            link.push(userId, "space", down.toJSONString().getBytes(StandardCharsets.UTF_8));
        });
    }

    /**
     * A member's text message to the group ({@link #message}), the sender's name on it: all before it read by the
     * sender, and handed to the listeners. Answers it, or null for a non-member.
     */
    public JSONObject send(String groupId, String userId, String userName, String body) {
        JSONObject group;
        JSONObject message;
        Set<String> to;
        synchronized (this) {
            int i = index(groupId);
            if (i < 0 || !members.get(i).contains(userId)) {
                return null;
            }
            message(groupId, userId, 0, body, 0);
            List<JSONObject> list = messages.get(i);
            message = list.get(list.size() - 1);
            message.getJSONObject("senderInfo").put("userName", userName);
            group = groups.get(i);
            to = new TreeSet<>(members.get(i));
        }
        for (MessageListener listener : listeners) {
            listener.onMessage(group, message, to);
        }
        return message;
    }

    private int index(String groupId) {
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getString("groupId").equals(groupId)) {
                return i;
            }
        }
        return -1;
    }

    private int unread(int i, String userId) {
        Long read = readUpTo.get(i + ":" + userId);
        int count = 0;
        for (JSONObject message : messages.get(i)) {
            if (message.getIntValue("msgType") != 1 && (read == null || message.getLongValue("serverMsgId") > read)) {
                count++;
            }
        }
        return count;
    }

    /** im space.userImList: the caller's groups (newest message first) and the space row over them. */
    private synchronized Object userImList(ApiCall call) throws ApiError {
        String uid = call.userId();
        if (uid == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        JSONArray contacts = new JSONArray();
        JSONObject newest = null;
        int unread = 0;
        for (int i = groups.size() - 1; i >= 0; i--) {
            if (!members.get(i).contains(uid)) {
                continue;
            }
            JSONObject group = groups.get(i);
            List<JSONObject> list = messages.get(i);
            JSONObject last = list.isEmpty() ? null : list.get(list.size() - 1);
            JSONObject contact = new JSONObject();
            contact.put("groupId", group.getString("groupId"));
            contact.put("groupName", group.getString("groupName"));
            contact.put("spaceId", "");
            contact.put("lastMsgId", group.getLongValue("lastMsgId"));
            contact.put("lastMsgTime", last == null ? 0 : last.getLongValue("msgTime"));
            contact.put("lastMsg", last == null ? "" : last.getJSONObject("senderInfo").getString("userName") + ": "
                    + last.getString("msgBody"));
            contact.put("unReadCount", unread(i, uid));
            contacts.add(contact);
            unread += unread(i, uid);
            if (last != null && (newest == null || last.getLongValue("msgTime") >= newest.getLongValue("msgTime"))) {
                newest = last;
            }
        }
        contacts.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("lastMsgTime"),
                ((JSONObject) a).getLongValue("lastMsgTime")));
        JSONObject space = new JSONObject();
        space.put("uid", SPACE_UID);
        space.put("name", "群消息");
        space.put("innerGroupCount", contacts.size());
        space.put("unreadCnt", unread);
        space.put("lastMessage", newest);
        JSONObject result = new JSONObject();
        result.put("contactList", contacts);
        result.put("spaceMergeContact", space);
        return result;
    }

    private synchronized Object userGroupList(ApiCall call) throws ApiError {
        String uid = call.userId();
        if (uid == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        JSONObject param = call.param();
        long before = param.containsKey("msgId") ? param.getLongValue("msgId") : Long.MAX_VALUE;
        int pageSize = param.containsKey("pageSize") ? param.getIntValue("pageSize") : 20;
        JSONArray page = new JSONArray();
        for (int i = groups.size() - 1; i >= 0 && page.size() < pageSize; i--) {
            if (members.get(i).contains(uid) && groups.get(i).getLongValue("lastMsgId") < before) {
                page.add(groups.get(i));
            }
        }
        JSONObject result = new JSONObject();
        result.put("groupInfos", page);
        return result;
    }

    /** The index of the request's group; an unknown group is an error. */
    private int groupOf(ApiCall call) throws ApiError {
        if (call.userId() == null) {
            throw new ApiError(2, "not login", "请先登录");
        }
        String groupId = call.param().getString("groupId");
        for (int i = 0; i < groups.size(); i++) {
            if (groups.get(i).getString("groupId").equals(groupId)) {
                return i;
            }
        }
        throw new ApiError(1, "no such group", "群不存在");
    }

    private synchronized Object openConversation(ApiCall call) throws ApiError {
        int i = groupOf(call);
        int in = members.get(i).contains(call.userId()) ? 1 : 0;
        JSONObject group = new JSONObject();
        group.put("groupId", groups.get(i).getString("groupId"));
        group.put("groupName", groups.get(i).getString("groupName"));
        group.put("memberCount", members.get(i).size());
        group.put("discuss", 1);
        group.put("inGroup", in);
        group.put("forbiddenJoin", 1 - in);
        JSONObject user = new JSONObject();
        user.put("userId", call.userId());
        user.put("inMasterGroup", in);
        JSONObject result = new JSONObject();
        result.put("localGroupInfoVo", group);
        result.put("userInfoVo", user);
        return result;
    }

    private synchronized Object historyMessage(ApiCall call) throws ApiError {
        int i = groupOf(call);
        JSONObject param = call.param();
        long before = param.containsKey("msgId") ? param.getLongValue("msgId") : Long.MAX_VALUE;
        int pageSize = param.containsKey("pageSize") ? param.getIntValue("pageSize") : 20;
        JSONArray page = new JSONArray();
        List<JSONObject> all = messages.get(i);
        for (int m = all.size() - 1; m >= 0 && page.size() < pageSize; m--) {
            if (all.get(m).getLongValue("serverMsgId") < before) {
                page.add(0, all.get(m));
            }
        }
        JSONObject result = new JSONObject();
        result.put("spaceMessages", page);
        return result;
    }
}
