/*
 * Runs a WebSocket connection through a single task. doConnect schedules only the first server
 * address, with no delay, and WsConnectTask handles its own retries. Task creation and pool setup
 * follow the TCP scheme, guarded by the inherited lock and connected flag. Unlike the TCP scheme,
 * a single failure callback is enough to cancel all tasks and mark the scheme unavailable, since
 * doConnect starts just one task.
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

public class WsConnectionScheme extends ConnectionScheme {

    /**
     * Fallback pool size used when the server config returns 0.
     */
    private static final int MAX_CONCURRENCY = 5;

    /**
     * Resolved lazily by getTaskLimit; 0 until the first call.
     */
    private int maxConcurrency;

    public WsConnectionScheme(Context context, LongConnectionRequester connectionRequester, ServerList
            serverInfo) {
        super(context, connectionRequester, serverInfo);
    }

    @Override
    public void doConnect() {
        List<ServerAddress> serverAddresses = getServerAddresses();
        if (serverAddresses == null || serverAddresses.size() == 0) {
            LinkLog.error("服务信息为空，不能请求连接");
            return;
        }
        // The other addresses in the list are not scheduled here.
        scheduleConnect(serverAddresses.get(0), 0);
    }

    @Override
    protected int getTaskLimit() {
        // The config is read once, and a configured 0 falls back to 5.
        if (maxConcurrency == 0) {
            maxConcurrency = LinkServerConfig.getInstance().getMaxConnect(context);
            if (maxConcurrency == 0) {
                maxConcurrency = MAX_CONCURRENCY;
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
        // Checking connected under the lock prevents a new task from starting after a success.
        synchronized (lock) {
            if (connected) {
                return;
            }
            try {
                ConnectionTask task = new WsConnectTask(context, address, new ConnectionListener() {
                    @Override
                    public void onTaskSucceeded(ConnectionTask connectionTask) {
                        // Success goes to the inherited connect(ConnectionTask) overload, a
                        // different method from this connect(ServerAddress).
                        WsConnectionScheme.this.connect(connectionTask);
                    }

                    @Override
                    public void onTaskFailed(ConnectionTask connectionTask) {
                        WsConnectionScheme.this.onTaskFailed(connectionTask);
                    }
                });
                if (activeTasks == null) {
                    activeTasks = new CopyOnWriteArrayList<>();
                }
                if (!activeTasks.contains(task)) {
                    activeTasks.add(task);
                    // The pool is built for the first task, with core and maximum size both set to
                    // the limit, and it is not resized afterwards.
                    if (workerPool == null) {
                        int limit = getTaskLimit();
                        workerPool = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(limit, limit, 0L,
                                TimeUnit.SECONDS, new ArrayBlockingQueue(100), new
                                ExecutorThreadFactory(), "\u200bcom.fenvolin.lib.link.network.session" +
                                ".WSConnectionScheme");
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
        // Unlocked fast exit: once connected, any late failure callback is ignored.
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
            tasks.add(task);
            // 从队列中删除无效的域名
            serverInfo.removeServer(task.getAddress());
            // There is no count check here. The first failure cancels everything and marks the
            // scheme unavailable, whereas the TCP scheme waits until every address has failed.
            this.cancelAll();
            if (listener != null) {
                listener.markUnavailable();
            }
        }
    }

}
