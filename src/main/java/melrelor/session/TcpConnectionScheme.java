/*
 * Races TCP connection attempts to every known server address, staggering their start times and
 * running each TcpConnectTask on a fixed-size pool. Tasks report back through a listener: success
 * goes to the inherited connect(ConnectionTask) overload, and failure goes to onTaskFailed.
 * onTaskFailed drops the address from the server list; once the failure count equals the address
 * count, it cancels everything and marks the scheme unavailable. The inherited lock and connected
 * flag guard task creation, so no new task starts after a success.
 */
package melrelor.session;

import android.content.Context;

import com.jalnelix.android.lib.instrument.thread.ShadowThreadPoolExecutor;
import melrelor.link2.LinkServerConfig;
import melrelor.link2.ServerAddress;
import melrelor.link2.ServerList;
import melrelor.linkutil.LinkLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

public class TcpConnectionScheme extends ConnectionScheme {

    /**
     * Used as the fallback pool size when the server config returns a limit of 0.
     */
    private static final int MAX_RETRY_COUNT = 5;
    /**
     * Gap between the staggered start times.
     */
    private static final int CONNECT_DELAY_MS = 2000;

    /**
     * Resolved lazily by getTaskLimit; 0 means not yet resolved.
     */
    private int maxConcurrency;


    public TcpConnectionScheme(Context context, LongConnectionRequester connectionRequester, ServerList
            serverInfo) {
        super(context, connectionRequester, serverInfo);
    }

    @Override
    public void doConnect() {
        List<ServerAddress> serverAddresses = getServerAddresses();
        if (serverAddresses == null || serverAddresses.size() ==
                0) {
            LinkLog.error("serverInfo list is null when connectionScheme");
            return;
        }

        // The start delay grows with the index and stops growing after five steps. Indices 0 to 4
        // wait 0, 2000, 4000, 6000 and 8000 ms; index 5 and later all wait 10000 ms, so with seven
        // addresses the last three start together.
        for (int i = 0; i < serverAddresses.size(); i++) {
            switch (i) {
                case 0:
                    scheduleConnect(serverAddresses.get(0), 0);
                    break;
                case 1:
                    scheduleConnect(serverAddresses.get(1), CONNECT_DELAY_MS);
                    break;
                case 2:
                    scheduleConnect(serverAddresses.get(2), 2 * CONNECT_DELAY_MS);
                    break;
                case 3:
                    scheduleConnect(serverAddresses.get(3), 3 * CONNECT_DELAY_MS);
                    break;
                case 4:
                    scheduleConnect(serverAddresses.get(4), 4 * CONNECT_DELAY_MS);
                    break;
                default:
                    scheduleConnect(serverAddresses.get(i), 5 * CONNECT_DELAY_MS);
                    break;
            }
        }
    }

    @Override
    protected int getTaskLimit() {
        // The config is read only once per scheme, and a configured 0 falls back to 5, so the pool
        // is never sized to zero threads.
        if (maxConcurrency == 0) {
            maxConcurrency = LinkServerConfig.getInstance().getMaxConnect(context);
            if (maxConcurrency == 0) {
                maxConcurrency = MAX_RETRY_COUNT;
            }
        }
        LinkLog.debug("最大并发链接数: " + maxConcurrency);
        return maxConcurrency;
    }

    @Override
    protected void connect(final ServerAddress address) {
        if (address == null) {
            return;
        }
        // Checking connected while holding the lock stops a new task from starting in between with
        // a success being recorded.
        synchronized (lock) {
            if (connected) {
                return;
            }
            try {
                ConnectionTask task = new TcpConnectTask(context, address, new ConnectionListener() {
                    @Override
                    public void onTaskSucceeded(ConnectionTask connectionTask) {
                        TcpConnectionScheme.this.connect(connectionTask);
                    }

                    @Override
                    public void onTaskFailed(ConnectionTask connectionTask) {
                        TcpConnectionScheme.this.onTaskFailed(connectionTask);
                    }
                });
                // Created lazily. The copy-on-write list lets other threads iterate it without
                // locking while tasks are added.
                if (activeTasks == null) {
                    activeTasks = new CopyOnWriteArrayList<>();
                }
                if (!activeTasks.contains(task)) {
                    activeTasks.add(task);
                    if (workerPool == null) {
                        // The pool is built for the first task, with core and maximum size both
                        // fixed at the limit and a queue of 100. It is not resized if the config
                        // changes later.
                        int limit = getTaskLimit();
                        workerPool = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(limit, limit, 0L,
                                TimeUnit.SECONDS, new ArrayBlockingQueue(100), new
                                ExecutorThreadFactory(), "\u200bcom.fenvolin.lib.link.network.session" +
                                ".TCPConnectionScheme");
                    }
                    workerPool.execute(task);
                    LinkLog.debug("执行链接任务: " + task.getAddress().toString());
                }
            } catch (Exception e) {
                LinkLog.error("执行链接任务失败: ", e);
            }
        }
    }

    @Override
    protected void onTaskFailed(ConnectionTask task) {
        // Unlocked fast exit: once a connection has won, late failures from other tasks are
        // ignored.
        if (connected) {
            // 链接已经成功，忽略失败回调
            return;
        }
        if (task == null) {
            return;
        }
        synchronized (lock) {
            LinkLog.warn("链接失败回调: " + task.getAddress().toString());
            if (tasks == null) {
                tasks = new ArrayList<>();
            }
            // A TcpConnectTask calls onTaskFailed only once, at the end of run(), so each entry
            // stands for one exhausted address.
            tasks.add(task);
            // 从队列中删除无效的域名
            serverInfo.removeServer(task.getAddress());
            // Compares against the inherited serverAddresses field. Example: with three addresses,
            // the third failure makes the sizes equal, so remaining work is cancelled and the
            // listener is told the scheme is unavailable.
            if (tasks.size() == serverAddresses.size()) {
                this.cancelAll();
                if (listener != null) {
                    listener.markUnavailable();
                }
            }
        }
    }
}
