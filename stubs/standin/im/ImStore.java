// Stand-in IM server (the app's IM server can't be had): the users, conversations and messages it keeps.
package standin.im;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * In-memory bookkeeping: an IM uid for each app user that logs in (and an im_token to log in again), one
 * conversation per pair of uids with its messages in order, and each side's unread count.
 */
public final class ImStore {

    /** One stored message. */
    public static final class Msg {
        public final long servMsgId;
        public final long msgId;
        public final long fromUid;
        public final long toUid;
        public final long time;
        public final int mediaType;
        public final String data;
        public final String detail;

        Msg(long servMsgId, long msgId, long fromUid, long toUid, long time, int mediaType, String data, String detail) {
            this.servMsgId = servMsgId;
            this.msgId = msgId;
            this.fromUid = fromUid;
            this.toUid = toUid;
            this.time = time;
            this.mediaType = mediaType;
            this.data = data;
            this.detail = detail;
        }
    }

    /** A group chat: its members and its messages in order. */
    public static final class Group {
        public final long gid;
        public final String name;
        public final List<Long> members = new ArrayList<>();
        public final List<Msg> msgs = new ArrayList<>();

        Group(long gid, String name) {
            this.gid = gid;
            this.name = name;
        }
    }

    /** A user known to the server. */
    public static final class User {
        public final long uid;
        public final String userId;
        public final String name;
        final String imToken;

        User(long uid, String userId, String name) {
            this.uid = uid;
            this.userId = userId;
            this.name = name;
            this.imToken = "im-" + uid + "-" + Long.toHexString(Double.doubleToLongBits(Math.random()));
        }
    }

    private final Map<String, User> byUserId = new HashMap<>();
    private final Map<Long, User> byUid = new HashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, List<Msg>> conversations = new LinkedHashMap<>();
    /** "owner/peer" to the messages the owner has not read. */
    private final Map<String, Integer> unread = new HashMap<>();
    /** Each user's blocked uids, in the order blocked. */
    private final Map<Long, Set<Long>> blocks = new HashMap<>();
    private final Map<Long, Group> groups = new LinkedHashMap<>();
    /** The items the operators put in the chat's "+" panel: icon id (the app's item number), name, type (0: an app feature). */
    public final List<String[]> chatExtends = new ArrayList<>(List.of(
            new String[] {"103", "拍摄", "0"}, new String[] {"100", "照片", "0"}, new String[] {"1000", "发起收款", "0"}));
    private long nextGid = 990001;
    private long nextUid = 880001;
    private long nextServMsgId = 1;

    /** The user with this app user id, made on first sight (a shop's user or a buyer who logs in). */
    public synchronized User user(String userId, String name) {
        User user = byUserId.get(userId);
        if (user == null) {
            user = new User(nextUid++, userId, name);
            byUserId.put(userId, user);
            byUid.put(user.uid, user);
            byToken.put(user.imToken, user);
        }
        return user;
    }

    public synchronized User byUserId(String userId) {
        return userId == null ? null : byUserId.get(userId);
    }

    public synchronized User byToken(String token) {
        return token == null ? null : byToken.get(token);
    }

    public synchronized User byUid(long uid) {
        return byUid.get(uid);
    }

    private static String key(long a, long b) {
        return Math.min(a, b) + "/" + Math.max(a, b);
    }

    /**
     * Stores a message sent by from to to; the receiver's unread count goes up, unless the receiver blocked the sender
     * (then the sender alone keeps it).
     */
    public synchronized Msg send(long msgId, long from, long to, long time, int mediaType, String data, String detail) {
        Msg msg = new Msg(nextServMsgId++, msgId, from, to, time, mediaType, data, detail);
        conversations.computeIfAbsent(key(from, to), k -> new ArrayList<>()).add(msg);
        if (!blocked(to).contains(from)) {
            unread.merge(to + "/" + from, 1, Integer::sum);
        }
        return msg;
    }

    /** Blocks (or unblocks) peer for owner. */
    public synchronized void setBlock(long owner, long peer, boolean block) {
        Set<Long> set = blocks.computeIfAbsent(owner, k -> new LinkedHashSet<>());
        if (block) {
            set.add(peer);
        } else {
            set.remove(peer);
        }
    }

    /** The uids the owner blocked, in the order blocked. */
    public synchronized List<Long> blocked(long owner) {
        Set<Long> set = blocks.get(owner);
        return set == null ? new ArrayList<>() : new ArrayList<>(set);
    }

    /** The uids the user has a conversation with, the most recent first. */
    public synchronized List<Long> peers(long uid) {
        List<Long> peers = new ArrayList<>();
        List<Msg> lasts = new ArrayList<>();
        for (List<Msg> msgs : conversations.values()) {
            Msg last = msgs.get(msgs.size() - 1);
            if (last.fromUid == uid || last.toUid == uid) {
                int at = 0;
                while (at < lasts.size() && lasts.get(at).time >= last.time) {
                    at++;
                }
                lasts.add(at, last);
                peers.add(at, last.fromUid == uid ? last.toUid : last.fromUid);
            }
        }
        return peers;
    }

    /** The conversation of two users, oldest first. */
    public synchronized List<Msg> history(long a, long b) {
        List<Msg> msgs = conversations.get(key(a, b));
        return msgs == null ? new ArrayList<>() : new ArrayList<>(msgs);
    }

    public synchronized int unread(long owner, long peer) {
        Integer n = unread.get(owner + "/" + peer);
        return n == null ? 0 : n;
    }

    public synchronized void clearUnread(long owner, long peer) {
        unread.remove(owner + "/" + peer);
    }

    /** A new group of these members. */
    public synchronized Group group(String name, long... members) {
        Group group = new Group(nextGid++, name);
        for (long uid : members) {
            group.members.add(uid);
        }
        groups.put(group.gid, group);
        return group;
    }

    public synchronized Group group(long gid) {
        return groups.get(gid);
    }

    /** Stores a message a member sent to the group; a non-member's is refused (null). */
    public synchronized Msg sendToGroup(long msgId, long from, long gid, long time, int mediaType, String data,
                                        String detail) {
        Group group = groups.get(gid);
        if (group == null || !group.members.contains(from)) {
            return null;
        }
        Msg msg = new Msg(nextServMsgId++, msgId, from, gid, time, mediaType, data, detail);
        group.msgs.add(msg);
        return msg;
    }

    /** The groups the user is a member of, the most recent message first. */
    public synchronized List<Group> groupsOf(long uid) {
        List<Group> mine = new ArrayList<>();
        for (Group group : groups.values()) {
            if (group.members.contains(uid)) {
                int at = 0;
                while (at < mine.size() && lastTime(mine.get(at)) >= lastTime(group)) {
                    at++;
                }
                mine.add(at, group);
            }
        }
        return mine;
    }

    private static long lastTime(Group group) {
        return group.msgs.isEmpty() ? 0 : group.msgs.get(group.msgs.size() - 1).time;
    }
}
