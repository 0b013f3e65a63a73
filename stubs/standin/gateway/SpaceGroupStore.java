// Stand-in gateway (the app's API gateway can't be had): the talk space's groups and their members.
package standin.gateway;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The talk space's groups ({@link #group}) and what their members send ({@link #send}); space group.getUserGroupList
 * pages the signed-in user's groups, newest message first: those whose last message id is below the request's msgId,
 * at most pageSize of them; im space.userImList answers the messages page's space row: the user's groups with their
 * last messages and what is unread (the messages of others after the user's own last one), and the row's sum.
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
        server.register("im", "space.userImList", "1.0", this::userImList);
    }

    public void onMessage(MessageListener listener) {
        listeners.add(listener);
    }

    /** A new group of the users (by user id); its opening notice is its last message. Answers its id. */
    public synchronized String group(String name, String... userIds) {
        JSONObject group = new JSONObject();
        group.put("groupId", String.valueOf(groups.size() + 1));
        group.put("groupName", name);
        group.put("lastMsgId", nextMsgId++);
        groups.add(group);
        members.add(new TreeSet<>(Arrays.asList(userIds)));
        messages.add(new ArrayList<>());
        return group.getString("groupId");
    }

    /**
     * A member's text message to the group: kept as its last message, all before it read by the sender, and handed
     * to the listeners. Answers it (serverMsgId, msgBody, msgTime, msgType 1, senderInfo), or null for a non-member.
     */
    public JSONObject send(String groupId, String userId, String userName, String body) {
        JSONObject group;
        JSONObject message = new JSONObject();
        Set<String> to;
        synchronized (this) {
            int i = index(groupId);
            if (i < 0 || !members.get(i).contains(userId)) {
                return null;
            }
            group = groups.get(i);
            long id = nextMsgId++;
            message.put("serverMsgId", id);
            message.put("msgBody", body);
            message.put("msgTime", System.currentTimeMillis());
            message.put("msgType", 1);
            JSONObject sender = new JSONObject();
            sender.put("userId", userId);
            sender.put("userName", userName);
            message.put("senderInfo", sender);
            messages.get(i).add(message);
            group.put("lastMsgId", id);
            readUpTo.put(i + ":" + userId, id);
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
            if (read == null || message.getLongValue("serverMsgId") > read) {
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
}
