// Stand-in link server (the app's link server can't be had): the second long connection, over a WebSocket.
package standin.link;

import com.fenvolin.lib.link.wire.PB_Header;
import com.fenvolin.lib.link.wire.UserLoginReq;
import com.fenvolin.lib.link.wire.UserLoginResp;
import com.fenvolin.lib.link.wire.UserSubscribeGroupReq;
import com.fenvolin.lib.link.wire.UserSubscribeGroupResp;
import com.fenvolin.lib.link.wire.UserCancelSubscribeGroupReq;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okio.ByteString;

/**
 * Speaks the link client's framing (com.fenvolin.lib.link.network.packet.Packet2), one packet a binary WebSocket
 * message: a 24-byte big-endian header (version 3, magic 538968870, command short, multiple flag short, encrypted
 * length, plain length, packet seq) and a body. BIND (1, UserLoginReq) is answered with BIND (UserLoginResp: the user,
 * a token, status 0); PING (2) with PING; SUBSCRIBE (6) and UNSUBSCRIBE (7) with the same command under the same seq
 * (UserSubscribeGroupResp, status 0 when the token is the connection's, else 1); PBDATA (4, a PB_Header: bname and
 * content) with PBDATA_ACK (5) under its seq, then handed to the handler of its bname.
 * <p>
 * Use:
 * <pre>
 *   LinkServer link = new LinkServer();
 *   link.start();
 *   link.applySettings();          // before the app starts: LinkHelper.init reads the setting "link.url"
 *   // the app's link service runs in its ":link" process: in job tests JobRun.link() starts the server, points the
 *   // app at it and runs LinkProcessService as that process for each startService the app records
 *   link.onData("space", (userId, content) -> ...);   // a client's sent PBDATA of that bname (acked before)
 *   link.isBound(userId);          // the buyer's client is bound as that user (wait for it before a push)
 *   link.push(userId, "space", bytes);          // PBDATA to each connection bound as the user
 *   link.publish(groupId, "live", bytes);       // PBDATA to each connection subscribed to the group
 * </pre>
 */
public final class LinkServer {
    private static final int VERSION = 3;
    private static final int MAGIC = 538968870;
    private static final short BIND = 1;
    private static final short PING = 2;
    private static final short PBDATA = 4;
    private static final short PBDATA_ACK = 5;
    private static final short SUBSCRIBE = 6;
    private static final short UNSUBSCRIBE = 7;

    /** What a client sends over the link under a bname: the sender's bound user and the content. */
    public interface DataHandler {
        void onData(String userId, byte[] content);
    }

    private static final class Session {
        volatile String userId;
        volatile String token;
        final Set<String> groups = ConcurrentHashMap.newKeySet();
    }

    private final Map<String, DataHandler> handlers = new ConcurrentHashMap<>();
    private final AtomicInteger seq = new AtomicInteger(1000000);
    private Server server;

    public synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        server = new Server();
        server.setReuseAddr(true);
        server.setDaemon(true);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("link server did not start");
        }
    }

    public synchronized void stop() throws InterruptedException {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public int port() {
        return server.getPort();
    }

    /** Points the app's link at this server: the setting "link.url" that LinkHelper's init writes for the link. */
    public void applySettings() {
        System.setProperty("link.url", "ws://127.0.0.1:" + port() + "/gms_ws?source=android");
    }

    /** Hands what clients send under the bname (after the ack) to the handler. */
    public void onData(String bname, DataHandler handler) {
        handlers.put(bname, handler);
    }

    /** Whether a connection is bound as the user. */
    public boolean isBound(String userId) {
        for (WebSocket conn : server.getConnections()) {
            Session session = conn.getAttachment();
            if (session != null && userId.equals(session.userId)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a connection is subscribed to the group. */
    public boolean isSubscribed(String groupId) {
        for (WebSocket conn : server.getConnections()) {
            Session session = conn.getAttachment();
            if (session != null && session.groups.contains(groupId)) {
                return true;
            }
        }
        return false;
    }

    /** Pushes data under the bname to each connection bound as the user; returns how many got it. */
    public int push(String userId, String bname, byte[] content) {
        int sent = 0;
        for (WebSocket conn : server.getConnections()) {
            Session session = conn.getAttachment();
            if (session != null && userId.equals(session.userId) && conn.isOpen()) {
                conn.send(data(bname, content));
                sent++;
            }
        }
        System.out.println("standin-link: push " + bname + " to user " + userId + " -> " + sent);
        return sent;
    }

    /** Pushes data under the bname to each connection subscribed to the group; returns how many got it. */
    public int publish(String groupId, String bname, byte[] content) {
        int sent = 0;
        for (WebSocket conn : server.getConnections()) {
            Session session = conn.getAttachment();
            if (session != null && session.groups.contains(groupId) && conn.isOpen()) {
                conn.send(data(bname, content));
                sent++;
            }
        }
        System.out.println("standin-link: publish " + bname + " to group " + groupId + " -> " + sent);
        return sent;
    }

    private byte[] data(String bname, byte[] content) {
        PB_Header.Builder header = new PB_Header.Builder();
        header.bname = bname;
        header.version = "1.0";
        header.protocol_content = ByteString.of(content);
        return packet(PBDATA, seq.incrementAndGet(), PB_Header.ADAPTER.encode(header.build()));
    }

    private static byte[] packet(short command, int seq, byte[] body) {
        ByteBuffer buffer = ByteBuffer.allocate(24 + body.length);
        buffer.putInt(VERSION);
        buffer.putInt(MAGIC);
        buffer.putShort(command);
        buffer.putShort((short) 0);
        buffer.putInt(0);
        buffer.putInt(body.length);
        buffer.putInt(seq);
        buffer.put(body);
        return buffer.array();
    }

    /** Answers one packet of a client. */
    private void answer(WebSocket conn, Session session, ByteBuffer message) throws Exception {
        if (message.remaining() < 24) {
            return;
        }
        message.getInt();
        if (message.getInt() != MAGIC) {
            conn.close();
            return;
        }
        short command = message.getShort();
        message.getShort();
        message.getInt();
        int length = message.getInt();
        int num = message.getInt();
        byte[] body = new byte[Math.min(length, message.remaining())];
        message.get(body);
        switch (command) {
            case BIND: {
                UserLoginReq req = UserLoginReq.ADAPTER.decode(body);
                boolean ok = req.userId != null && !req.userId.isEmpty();
                if (ok) {
                    session.userId = req.userId;
                    session.token = UUID.randomUUID().toString();
                }
                UserLoginResp.Builder resp = new UserLoginResp.Builder();
                resp.userId = req.userId;
                resp.token = ok ? session.token : null;
                resp.status = ok ? 0 : 1;
                conn.send(packet(BIND, num, UserLoginResp.ADAPTER.encode(resp.build())));
                System.out.println("standin-link: bind " + req.userId + " -> " + resp.status);
                break;
            }
            case PING:
                conn.send(packet(PING, num, new byte[0]));
                break;
            case SUBSCRIBE:
            case UNSUBSCRIBE: {
                String token;
                String groupId;
                if (command == SUBSCRIBE) {
                    UserSubscribeGroupReq req = UserSubscribeGroupReq.ADAPTER.decode(body);
                    token = req.token;
                    groupId = req.groupId;
                } else {
                    UserCancelSubscribeGroupReq req = UserCancelSubscribeGroupReq.ADAPTER.decode(body);
                    token = req.token;
                    groupId = req.groupId;
                }
                boolean ok = groupId != null && session.token != null && session.token.equals(token);
                if (ok && command == SUBSCRIBE) {
                    session.groups.add(groupId);
                } else if (ok) {
                    session.groups.remove(groupId);
                }
                UserSubscribeGroupResp.Builder resp = new UserSubscribeGroupResp.Builder();
                resp.status = ok ? 0 : 1;
                conn.send(packet(command, num, UserSubscribeGroupResp.ADAPTER.encode(resp.build())));
                System.out.println("standin-link: " + (command == SUBSCRIBE ? "subscribe " : "unsubscribe ") + groupId
                        + " -> " + resp.status);
                break;
            }
            case PBDATA: {
                PB_Header header = PB_Header.ADAPTER.decode(body);
                conn.send(packet(PBDATA_ACK, num, new byte[0]));
                DataHandler handler = header.bname == null ? null : handlers.get(header.bname);
                System.out.println("standin-link: data " + header.bname + " from " + session.userId + " -> "
                        + (handler != null ? "handled" : "acked"));
                if (handler != null) {
                    handler.onData(session.userId,
                            header.protocol_content == null ? new byte[0] : header.protocol_content.toByteArray());
                }
                break;
            }
            default:
                // the client's acks of pushed data (PBDATA_ACK) and commands need no answer
                break;
        }
    }

    private final class Server extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Server() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            conn.setAttachment(new Session());
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer message) {
            try {
                answer(conn, conn.getAttachment(), message);
            } catch (Exception e) {
                System.out.println("standin-link: bad packet " + e);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            System.out.println("standin-link: " + ex);
        }
    }
}
