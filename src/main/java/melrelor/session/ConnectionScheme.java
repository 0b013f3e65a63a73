/*
 * Base class for strategies that open a long-lived connection to one of the addresses in a
 * ServerList. start() runs the subclass's doConnect() once, on a single daemon thread that all
 * schemes share. Subclasses schedule attempts through scheduleConnect, whose timer task calls
 * connect(ServerAddress), and report each finished ConnectionTask to connect(ConnectionTask). The
 * first task holding a connected BaseConnection sets the connected flag under lock and cancels the
 * timer, the active tasks and the worker pool. It then hands the connection to the
 * LongConnectionRequester and adds its address back to the ServerList; failed tasks go to
 * onTaskFailed.
 */
package melrelor.session;

import android.content.Context;

import com.fenvolin.lib.link.LinkException;
import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.instrument.thread.ShadowTimer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;

import melrelor.link2.ServerAddress;
import melrelor.link2.ServerList;
import melrelor.linkutil.LinkLog;
import melrelor.websocket.BaseConnection;

/**
 * Description:建立长连接策略基类
 */
abstract class ConnectionScheme {

    /**
     * 连接任务的执行线程池
     */
    protected static ExecutorService connectExecutor = ShadowExecutors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            //设置池内线程为守护线程
            Thread t = ShadowThread.newThread(r, "ConnectionScheme",
                    "\u200bcom.fenvolin.lib.link.network.session.AbsConnectionScheme$1");
            // Daemon threads do not keep the JVM alive, so a pending doConnect never blocks
            // process exit.
            t.setDaemon(true);
            return t;
        }
    }, "\u200bcom.fenvolin.lib.link.network.session.AbsConnectionScheme");
    /**
     * Created lazily by scheduleConnect, then cancelled and set to null by cancelAll; a later
     * scheduleConnect builds a new one.
     */
    protected Timer timer;
    protected Context context;
    protected List<ServerAddress> serverAddresses; //服务端地址列表
    /**
     * On success the winning address is added back into this list.
     */
    protected ServerList serverInfo; //服务端地址列表(业务层也需要用到)
    protected List<ConnectionTask> tasks;
    /**
     * Guards the connected flag together with timer scheduling, so no attempt is scheduled after a
     * connection has won.
     */
    protected Object lock = new Object();

    /**
     * Tasks that cancelAll marks cancelled; while null, activeTaskCount reports 0.
     */
    protected CopyOnWriteArrayList<ConnectionTask> activeTasks;
    /**
     * Shut down and set to null by cancelAll once a connection wins.
     */
    protected ThreadPoolExecutor workerPool;

    /// 保护连接成功的回调结果只能回调一次
    protected volatile boolean connected;

    /// 适用作防止调用多次connect方法
    protected volatile boolean started;
    protected LongConnectionRequester listener;

    /**
     * The address list is read from srvList once here, so srvList must not be null.
     */
    public ConnectionScheme(Context context, LongConnectionRequester listener, ServerList srvList) {
        this.context = context;
        this.listener = listener;
        this.serverInfo = srvList;
        this.serverAddresses = srvList.getServers();
    }

    /**
     * 开启长连接建立策略
     *
     * @throws LinkException
     */
    public void start() throws LinkException {
        // The flag is set before the task is submitted, so any second call throws
        // MultipleRequestConnectException.
        if (started) {
            throw new LinkException.MultipleRequestConnectException();
        }
        started = true;
        try {
            connectExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    doConnect();
                }
            });
        } catch (Error e) {
        }
    }

    protected abstract int getTaskLimit();

    protected abstract void doConnect();

    protected abstract void connect(ServerAddress info);

    protected abstract void onTaskFailed(ConnectionTask task);

    /**
     * Delays one attempt: after delayMills the ConnectTimerTask calls connect(serverInfo) on the
     * timer's thread. A null address is logged and dropped.
     */
    protected void scheduleConnect(ServerAddress serverInfo, long delayMills) {
        if (serverInfo == null) {
            LinkLog.warn("服务信息为空，不进行链接");
            return;
        }

        LinkLog.debug("准备链接 - delay:" + delayMills + ", info: " + serverInfo.toString());
        if (timer == null) {
            timer = ShadowTimer.newTimer("\u200bcom.fenvolin.lib.link.network.session.AbsConnectionScheme");
        }
        // connect(ConnectionTask) sets connected under the same lock, so this check stops new
        // attempts from being scheduled after a success.
        synchronized (lock) {
            if (connected) {
                return;
            }
            ConnectTimerTask task = new ConnectTimerTask(serverInfo);
            timer.schedule(task, delayMills);
        }
    }

    /**
     * 通过连接任务建立长连接
     */
    protected void connect(ConnectionTask task) {
        if (task == null) {
            return;
        }
        BaseConnection conn = task.getConnection();
        // A task counts as a success only if it holds a connection that reports itself connected.
        // Anything else, including a null connection, goes to onTaskFailed.
        boolean bones = conn != null && conn.isConnected();

        if (bones) {
            // Only the first successful task gets past this check. Later ones return without
            // delivering, so the requester receives one connection.
            synchronized (lock) {
                if (connected) {
                    LinkLog.debug("connection task connect success,but other task has connect success yet!");
                    return;
                }
                LinkLog.debug("build connection success " + task.getAddress().toString());
                connected = true;
                cancelAll();
            }
            // Delivery happens outside the lock, after the other attempts have been cancelled.
            if (listener != null) {
                listener.deliverConnection(conn);
            }
            serverInfo.addServer(task.getAddress());
        } else {
            onTaskFailed(task);
        }
    }

    /**
     * 当前活动任务数
     */
    protected int activeTaskCount() {
        return activeTasks == null ? 0 : activeTasks.size();
    }

    /**
     * Stops outstanding work. Cancelling the timer discards its scheduled attempts, each active
     * task's cancelled flag is set, and the worker pool is shut down. connect calls this with lock
     * held.
     */
    protected void cancelAll() {
        LinkLog.debug("关闭链接线程池");
        if (timer != null) {
            timer.cancel();
            timer = null;
            LinkLog.debug("链接计时器已取消并置空");
        }

        if (activeTasks != null) {
            for (int index = 0; index < activeTasks.size(); index++) {
                ConnectionTask task = activeTasks.get(index);
                if (task != null) {
                    task.cancel();
                }
                LinkLog.debug("取消任务:" + (index + 1) + "/" + activeTasks.size() + ", " + task.getAddress().toString());
            }
        }

        // shutdown() refuses new work but does not interrupt tasks already running; those rely on
        // their cancelled flag.
        if (workerPool != null && !workerPool.isShutdown()) {
            workerPool.shutdown();
            workerPool = null;
            LinkLog.debug("链接线程池已关闭");
        }
    }

    protected List<ServerAddress> getServerAddresses() {
        return serverAddresses;
    }

    /**
     * Names each thread with a counter starting at 0 and incremented per thread; all threads are
     * daemons.
     */
    protected final static class ExecutorThreadFactory implements ThreadFactory {
        private int threadIndex = 0;

        @Override
        public Thread newThread(Runnable r) {
            Thread t = ShadowThread.newThread(r, "CreateConnectionExecutorService :" + (threadIndex++),
                    "\u200bcom.fenvolin.lib.link.network.session.AbsConnectionScheme$ExecutorThreadFactory");
            t.setDaemon(true);
            return t;
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // inner interface/class
    ///////////////////////////////////////////////////////////////////////////
    public interface ConnectionListener {

        /**
         * Callback through which a ConnectionTask reports its outcome.
         */
        void onTaskSucceeded(ConnectionTask task);

        void onTaskFailed(ConnectionTask task);
    }

    /**
     * Timer task bound to one address; it runs connect(ServerAddress) on the timer thread.
     */
    private class ConnectTimerTask extends TimerTask {

        private ServerAddress serverInfo;

        ConnectTimerTask(ServerAddress serverInfo) {
            this.serverInfo = serverInfo;
        }

        @Override
        public void run() {
            connect(serverInfo);
        }
    }
}
