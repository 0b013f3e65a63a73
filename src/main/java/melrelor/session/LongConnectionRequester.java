/*
 * Blocking entry point that obtains one connected BaseConnection. requestConnection checks the
 * network and picks a TCP or WebSocket ConnectionScheme from the link key type. It starts that
 * scheme and then waits on a Blocker. The wait ends when the scheme calls deliverConnection, when
 * markUnavailable wakes it, or after five minutes.
 */
package melrelor.session;

import android.content.Context;

import com.fenvolin.lib.link.LinkException;

import melrelor.link.LinkManager;
import melrelor.link2.LinkServerConfig;
import melrelor.link2.ServerList;
import melrelor.linkutil.Blocker;
import melrelor.linkutil.LinkLog;
import melrelor.linkutil.NetworkUtil;
import melrelor.websocket.BaseConnection;

public class LongConnectionRequester {

    private Context context;
    private Blocker<BaseConnection> resultHolder;
    /**
     * Set by markUnavailable. If it is already set when waiting would begin, awaitConnection
     * returns null without blocking.
     */
    private volatile boolean exhausted = false;

    LongConnectionRequester(Context context) {
        this.context = context;
        resultHolder = new Blocker<>();
    }

    /****
     * 请求长连接入口，耗时方法
     *
     * @return 成功时返回不为空，否则返回 null
     */
    public BaseConnection requestConnection() {
        // Returns null early when there is no network, no server address, or the scheme fails to
        // start.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            LinkLog.warn("网络不可用，取消链接");
            return null;
        } else {
            LinkLog.debug("开始请求长链接");
        }

        boolean started = startScheme();
        if (!started) {
            return null;
        }

        return awaitConnection();
    }

    private boolean startScheme() {
        ConnectionScheme scheme;
        try {

            //拿到推送地址以备链接
            ServerList serverList = LinkServerConfig.getInstance().getServerStrategy(context);

            // A null list, a null server collection and an empty one all count as having no
            // servers. The exception is caught below and turns into false.
            if (serverList == null
                    || serverList.getServers() == null
                    || serverList.getServers().isEmpty()) {

                throw new LinkException.NoServerAddressException();
            }

            int keyType = LinkManager.getInstance(context).getLinkKeyType();

            // Key type 1 selects TCP and 0 selects WebSocket; any other value also falls back to
            // WebSocket.
            if(keyType == 1) {
                scheme = new TcpConnectionScheme(context, this, serverList);
            }else if(keyType == 0) {
                scheme = new WsConnectionScheme(context, this, serverList);
            }else {
                // 暂时走ws 方式
                scheme = new WsConnectionScheme(context, this, serverList);

            }

            // start only submits doConnect to the scheme's executor and returns. The connection
            // arrives later through deliverConnection.
            scheme.start();
        } catch (LinkException e) {
            LinkLog.error("长链接建立失败 " + e.toString());
            return false;
        }
        return true;
    }

    private BaseConnection awaitConnection() {
        LinkLog.debug("获取长链接对象");
        long start = System.currentTimeMillis();
        final BaseConnection connection;
        if (!exhausted) {
            // Waits at most 300000 ms (five minutes) for the value that deliverConnection offers.
            connection = resultHolder.awaitTimeout(300000L);
        } else {
            LinkLog.warn("没有链接可以使用");
            connection = null;
        }
        if (connection != null) {
            // Elapsed time is logged only when a connection was obtained.
            LinkLog.debug("[time monitor] request connection time : " + (System.currentTimeMillis() - start));
        }
        return connection;
    }

    /**
     * 传递链接结果
     */
    public void deliverConnection(BaseConnection connection) {

        // A null connection is not offered, so a waiting caller keeps waiting until
        // markUnavailable or the timeout.
        if(connection == null) {
            return;
        }

        LinkLog.debug("长链接结果通知");

        resultHolder.offerValue(connection);

        // Server config is re-initialised on the delivering thread, after the connection has been
        // handed to the waiter.
        LinkServerConfig.getInstance().init(context);
    }

    /**
     * 没有可用的链接，通知等待中的线程结束等待
     */
    public void markUnavailable() {
        LinkLog.warn("没有可用的长链接");
        // The flag is set before waking waiters, so a request that has not begun waiting yet skips
        // the wait entirely.
        exhausted = true;
        resultHolder.interruptBlocked();
        LinkServerConfig.getInstance().onConnectFailed(context);
    }
}
