// Stand-in IM server (the app's IM server can't be had): the long connection the app's IM client logs in and sends over.
package standin.im;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenvolin.lib.im.wire.group.CGroupMsgContent;
import com.fenvolin.lib.im.wire.group.CGroupMsgSendResp;
import com.fenvolin.lib.im.wire.msg.CMsgPBContent;
import com.fenvolin.lib.im.wire.msg.CMsgSendResp;
import com.fenvolin.lib.im.wire.user.CUserLoginReq;
import com.fenvolin.lib.im.wire.user.CUserLoginResp;
import com.qualator.lib.connect.utils.ConnectUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.gateway.ApiCall;
import standin.gateway.ApiError;
import standin.gateway.CatalogStore;
import standin.gateway.GatewayServer;

/**
 * Speaks the client's framing: a 28-byte big-endian header (version, magic 0x20150130, command, connect status,
 * encrypt status, plain length, encrypted length, two reserved ints) and a body. Command 1 is the handshake (the
 * body is the session key), 3 the heartbeat; other packets carry an IM body (scope and sub-command as 2-byte length
 * and UTF-8, packet number, type, result code, uid, then a protobuf message) and are answered with command 2 under
 * the same packet number. Commands: user/login, msg/send, group/msg_send. The recent contacts and the block list go through the gateway
 * (im/contact.list, im/contact.info, im/user.exchangeUid, im/group.list, im/group.info, im/group.memberInfo, im/block.add, im/block.delete, ares/im.getShieldingList,
 * imrelation/block.delete), from the same store.
 */
public final class ImServer {
    private static final int MAGIC = 0x20150130;
    private static final int OK = 200000;
    private static final int LOGIN_REFUSED = 401016;
    private static final int UNKNOWN = 404000;
    private static final int NOT_MEMBER = 403000;

    public final ImStore store = new ImStore();
    private ServerSocket server;
    private CatalogStore catalog;

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    Thread t = new Thread(() -> serve(socket), "standin-im-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "standin-im");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Points the app's long connection at this server: its cached server list holds this address alone. */
    public void applySettings(Context context) {
        JSONObject entry = new JSONObject();
        entry.put("address", "127.0.0.1");
        entry.put("port", port());
        JSONArray entries = new JSONArray();
        entries.add(entry);
        JSONObject config = new JSONObject();
        config.put("entry", entries);
        config.put("safelink", new JSONArray());
        ConnectUtils.PreferenceEntry prefs = ConnectUtils.getPreferenceEntry(context);
        prefs.putString("connect_server_config", config.toJSONString());
        prefs.putLong("last_check_server_time", System.currentTimeMillis());
    }

    /** The IM APIs that go through the gateway. */
    public void registerWith(GatewayServer gateway) {
        catalog = gateway.catalog;
        gateway.register("im", "contact.list", "1.0", this::contactList);
        gateway.register("im", "block.add", "1.0", call -> setBlock(call, true));
        gateway.register("im", "block.delete", "1.0", call -> setBlock(call, false));
        gateway.register("ares", "im.getShieldingList", "1.0", this::shieldingList);
        gateway.register("imrelation", "block.delete", "1.0", this::unshield);
        gateway.register("im", "group.list", "1.0", this::groupList);
        gateway.register("im", "group.info", "1.0", this::groupInfo);
        gateway.register("im", "user.exchangeUid", "1.0", this::exchangeUid);
        gateway.register("im", "group.memberInfo", "1.0", this::groupMemberInfo);
        gateway.register("im", "chat.extendList", "1.0", this::chatExtendList);
        gateway.register("im", "contact.info", "1.0", this::contactInfo);
    }

    /** im/contact.info: a user the server knows (IM uid, name, app user id) and whether the caller blocked them. */
    private Object contactInfo(ApiCall call) throws ApiError {
        ImStore.User me = me(call);
        ImStore.User user = store.byUid(call.param().getLongValue("uid"));
        if (user == null) {
            throw new ApiError(404, "no such user", "");
        }
        JSONObject contact = new JSONObject();
        contact.put("uid", user.uid);
        contact.put("userName", user.name);
        contact.put("userId", user.userId);
        contact.put("block", store.blocked(me.uid).contains(user.uid) ? 1 : 0);
        return contact;
    }

    /** im/chat.extendList: the chat's "+" panel items, in the operators' order (the app keeps those it has). */
    private Object chatExtendList(ApiCall call) throws ApiError {
        me(call);
        JSONArray list = new JSONArray();
        synchronized (store) {
            for (String[] item : store.chatExtends) {
                JSONObject entry = new JSONObject();
                entry.put("iconId", item[0]);
                entry.put("name", item[1]);
                entry.put("type", item[2]);
                entry.put("newFlag", "0");
                list.add(entry);
            }
        }
        return list;
    }

    /** im/group.list: a page (from 1) of the caller's groups with their last messages, most recent first. */
    private Object groupList(ApiCall call) throws ApiError {
        ImStore.User me = me(call);
        JSONObject param = call.param();
        int page = Math.max(1, param.getIntValue("page"));
        int size = param.containsKey("pageSize") ? param.getIntValue("pageSize") : 100;
        List<ImStore.Group> groups = store.groupsOf(me.uid);
        JSONArray list = new JSONArray();
        long newest = param.getLongValue("syncTime");
        for (int i = (page - 1) * size; i < Math.min(groups.size(), page * size); i++) {
            ImStore.Group group = groups.get(i);
            JSONObject info = new JSONObject();
            info.put("groupId", String.valueOf(group.gid));
            info.put("groupName", group.name);
            info.put("memberCount", group.members.size());
            if (!group.msgs.isEmpty()) {
                ImStore.Msg last = group.msgs.get(group.msgs.size() - 1);
                newest = Math.max(newest, last.time);
                JSONObject lastMessage = new JSONObject();
                lastMessage.put("msgid", String.valueOf(last.msgId));
                lastMessage.put("servMsgid", String.valueOf(last.servMsgId));
                lastMessage.put("fromUid", String.valueOf(last.fromUid));
                lastMessage.put("gid", String.valueOf(group.gid));
                lastMessage.put("msgType", 1);
                lastMessage.put("msgMediaType", last.mediaType);
                lastMessage.put("time", String.valueOf(last.time));
                lastMessage.put("msgData", last.data);
                lastMessage.put("detail", last.detail);
                ImStore.User sender = store.byUid(last.fromUid);
                info.put("lastMessageSenderName", sender == null ? null : sender.name);
                info.put("lastMessage", lastMessage);
            }
            list.add(info);
        }
        JSONObject result = new JSONObject();
        result.put("groupList", list);
        result.put("time", String.valueOf(newest));
        return result;
    }

    /**
     * im/user.exchangeUid: the IM uid of a shop (userType 1: its id; every shop has an IM user, "shop-" and its id)
     * or of a buyer (userType 2: the app user id of one who logged in).
     */
    private Object exchangeUid(ApiCall call) throws ApiError {
        me(call);
        JSONObject param = call.param();
        String id = param.getString("id");
        ImStore.User user = param.getIntValue("userType") == 1 ? store.user("shop-" + id, catalog.shopName(id)) : store.byUserId(id);
        if (user == null) {
            throw new ApiError(404, "no such user", "");
        }
        return user.uid;
    }

    /**
     * im/group.info: a group the caller is in (gid, name, memberCount, identity and memberStatus 0 for a member, the
     * last message's sender's name).
     */
    private Object groupInfo(ApiCall call) throws ApiError {
        ImStore.Group group = memberGroup(call, call.param().getLongValue("gid"));
        JSONObject info = new JSONObject();
        info.put("gid", group.gid);
        info.put("name", group.name);
        info.put("memberCount", group.members.size());
        info.put("identity", 0);
        info.put("memberStatus", 0);
        if (!group.msgs.isEmpty()) {
            ImStore.User sender = store.byUid(group.msgs.get(group.msgs.size() - 1).fromUid);
            info.put("lastMessageSenderName", sender == null ? null : sender.name);
        }
        return info;
    }

    /** im/group.memberInfo: the asked members of a group the caller is in (uids not in it are left out). */
    private Object groupMemberInfo(ApiCall call) throws ApiError {
        JSONObject param = call.param();
        ImStore.Group group = memberGroup(call, param.getLongValue("groupId"));
        JSONArray members = new JSONArray();
        JSONArray uids = param.getJSONArray("uids");
        for (int i = 0; uids != null && i < uids.size(); i++) {
            long uid = uids.getLongValue(i);
            ImStore.User user = store.byUid(uid);
            if (user != null && group.members.contains(uid)) {
                JSONObject member = new JSONObject();
                member.put("uid", String.valueOf(uid));
                member.put("userId", user.userId);
                member.put("name", user.name);
                member.put("identity", 0);
                member.put("memberStatus", 0);
                members.add(member);
            }
        }
        JSONObject result = new JSONObject();
        result.put("memberInfo", members);
        return result;
    }

    private ImStore.Group memberGroup(ApiCall call, long gid) throws ApiError {
        ImStore.Group group = store.group(gid);
        if (group == null || !group.members.contains(me(call).uid)) {
            throw new ApiError(404, "no such group", "");
        }
        return group;
    }

    private ImStore.User me(ApiCall call) throws ApiError {
        ImStore.User me = store.byUserId(call.userId());
        if (me == null) {
            throw new ApiError(401, "not logged in", "");
        }
        return me;
    }

    /** im/block.add, im/block.delete: the user blocks (unblocks) the IM uid given. */
    private Object setBlock(ApiCall call, boolean block) throws ApiError {
        long peer = call.param().getLongValue("uid");
        if (store.byUid(peer) == null) {
            throw new ApiError(404, "no such user", "");
        }
        store.setBlock(me(call).uid, peer, block);
        JSONObject result = new JSONObject();
        result.put("uid", peer);
        result.put("block", block ? 1 : 0);
        return result;
    }

    /** imrelation/block.delete: the caller (imId, its own IM uid) unblocks targetUid. */
    private Object unshield(ApiCall call) throws ApiError {
        ImStore.User me = me(call);
        JSONObject param = call.param();
        if (param.getLongValue("imId") != me.uid) {
            throw new ApiError(403, "not your block list", "");
        }
        store.setBlock(me.uid, param.getLongValue("targetUid"), false);
        JSONObject result = new JSONObject();
        result.put("relation", false);
        return result;
    }

    /** ares/im.getShieldingList: the users the caller blocked, with their names. */
    private Object shieldingList(ApiCall call) throws ApiError {
        JSONArray list = new JSONArray();
        for (long uid : store.blocked(me(call).uid)) {
            JSONObject contact = new JSONObject();
            contact.put("imId", uid);
            contact.put("name", store.byUid(uid).name);
            list.add(contact);
        }
        JSONObject result = new JSONObject();
        result.put("shieldRelation", list);
        return result;
    }

    private static final class Session {
        byte[] key;
        ImStore.User user;
    }

    private void serve(Socket socket) {
        Session session = new Session();
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            while (true) {
                in.readInt();
                if (in.readInt() != MAGIC) {
                    return;
                }
                short cmd = in.readShort();
                in.readByte();
                byte encrypt = in.readByte();
                int orgLength = in.readInt();
                int encLength = in.readInt();
                in.readInt();
                in.readInt();
                byte[] body = new byte[encrypt == 2 ? encLength : orgLength];
                in.readFully(body);
                if (encrypt == 2) {
                    body = decrypt(session.key, body);
                }
                if (cmd == 1 && session.key == null) {
                    session.key = body;
                    write(out, (short) 1, new byte[0]);
                } else if (cmd == 3) {
                    write(out, (short) 3, new byte[0]);
                } else {
                    write(out, (short) 2, answer(session, body));
                }
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    private static byte[] decrypt(byte[] key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(data, 0, 16));
        return cipher.doFinal(data, 16, data.length - 16);
    }

    private static synchronized void write(DataOutputStream out, short cmd, byte[] body) throws IOException {
        out.writeInt(1);
        out.writeInt(MAGIC);
        out.writeShort(cmd);
        out.writeByte(1);
        out.writeByte(1);
        out.writeInt(body.length);
        out.writeInt(body.length);
        out.writeInt(0);
        out.writeInt(0);
        out.write(body);
        out.flush();
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] s = new byte[in.readUnsignedShort()];
        in.readFully(s);
        return new String(s, StandardCharsets.UTF_8);
    }

    private static void writeString(DataOutputStream out, String s) throws IOException {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.writeShort(b.length);
        out.write(b);
    }

    /** Decodes an IM request body, carries the command out and encodes the answer under the same packet number. */
    private byte[] answer(Session session, byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(body));
        String scope = readString(in);
        String sub = readString(in);
        int num = in.readInt();
        int type = in.readInt();
        in.readInt();
        in.readLong();
        byte[] content = new byte[in.available()];
        in.readFully(content);

        int code = OK;
        byte[] reply = new byte[0];
        String command = scope + "/" + sub;
        if ("user/login".equals(command)) {
            CUserLoginReq req = CUserLoginReq.ADAPTER.decode(content);
            ImStore.User user = req.im_token != null && !req.im_token.isEmpty() ? store.byToken(req.im_token)
                    : req.user_id != null && !req.user_id.isEmpty() && req.kduss != null && !req.kduss.isEmpty()
                    ? store.user(req.user_id, null) : null;
            if (user == null) {
                code = LOGIN_REFUSED;
            } else {
                session.user = user;
                reply = new CUserLoginResp.Builder().uid(user.uid).username(user.name).im_token(user.imToken)
                        .build().encode();
            }
        } else if ("msg/send".equals(command) && session.user != null) {
            CMsgPBContent msg = CMsgPBContent.ADAPTER.decode(content);
            long time = System.currentTimeMillis();
            ImStore.Msg stored = store.send(msg.msgid == null ? 0 : msg.msgid, session.user.uid,
                    msg.to_uid == null ? 0 : msg.to_uid, time,
                    msg.msg_media_type == null ? type : msg.msg_media_type, msg.msg_data, msg.detail);
            reply = new CMsgSendResp.Builder().serv_msgid(stored.servMsgId).time(time).build().encode();
        } else if ("group/msg_send".equals(command) && session.user != null) {
            CGroupMsgContent msg = CGroupMsgContent.ADAPTER.decode(content);
            long time = System.currentTimeMillis();
            ImStore.Msg stored = store.sendToGroup(msg.msgid == null ? 0 : msg.msgid, session.user.uid,
                    msg.gid == null ? 0 : msg.gid, time, msg.msg_media_type == null ? type : msg.msg_media_type,
                    msg.msg_data, msg.detail);
            if (stored == null) {
                code = NOT_MEMBER;
            } else {
                reply = new CGroupMsgSendResp.Builder().serv_msgid(stored.servMsgId).msgid(stored.servMsgId)
                        .msg_time(time).build().encode();
            }
        } else {
            code = UNKNOWN;
        }
        System.out.println("standin-im: " + command + " -> " + code);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        writeString(out, scope);
        writeString(out, sub);
        out.writeInt(num);
        out.writeInt(type);
        out.writeInt(code);
        out.writeLong(session.user == null ? 0 : session.user.uid);
        out.write(reply);
        return bytes.toByteArray();
    }

    /** im/contact.list: a page (relation counts pages from 1) of the user's conversations, most recent first. */
    private Object contactList(ApiCall call) throws ApiError {
        ImStore.User me = me(call);
        JSONObject param = call.param();
        int page = Math.max(1, param.getIntValue("relation"));
        int size = param.containsKey("pageSize") ? param.getIntValue("pageSize") : 100;
        long after = param.getLongValue("loadTime");
        List<Long> peers = store.peers(me.uid);
        JSONArray contacts = new JSONArray();
        long newest = after;
        for (int i = (page - 1) * size; i < Math.min(peers.size(), page * size); i++) {
            long peer = peers.get(i);
            List<ImStore.Msg> msgs = store.history(me.uid, peer);
            ImStore.Msg last = msgs.get(msgs.size() - 1);
            if (last.time <= after) {
                continue;
            }
            newest = Math.max(newest, last.time);
            ImStore.User other = store.byUid(peer);
            JSONObject lastMessage = new JSONObject();
            lastMessage.put("msgid", last.msgId);
            lastMessage.put("servMsgid", last.servMsgId);
            lastMessage.put("fromUid", last.fromUid);
            lastMessage.put("toUid", last.toUid);
            lastMessage.put("msgType", 1);
            lastMessage.put("msgMediaType", last.mediaType);
            lastMessage.put("time", last.time);
            lastMessage.put("msgData", last.data);
            lastMessage.put("detail", last.detail);
            JSONObject contact = new JSONObject();
            contact.put("uid", peer);
            contact.put("name", other == null ? null : other.name);
            contact.put("unread", store.unread(me.uid, peer));
            contact.put("lastMessage", lastMessage);
            contacts.add(contact);
        }
        JSONObject result = new JSONObject();
        result.put("time", newest);
        result.put("contacts", contacts);
        for (String none : new String[] {"topContacts", "delContacts", "specialContacts", "modifyContacts",
                "customizedContacts"}) {
            result.put(none, new JSONArray());
        }
        return result;
    }
}
