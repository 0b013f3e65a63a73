/*
 * Runs one race to connect to a sorted list of server addresses. requestConnect hands the
 * subclass's connectionScheme to a shared daemon thread. The subclass then schedules batches of
 * addresses on a Timer with delays, and each timer tick turns its batch into ConnectionTask jobs
 * on a fixed-size pool. Every task reports back through ConnectCallback. The first task whose
 * connection is really connected wins under mLock, shuts down the timer, tasks and pool, and hands
 * the connection to the incubator. Failures are counted, and when they reach the address count the
 * round is shut down and the incubator hears that there is no connection.
 */
package com.qualator.lib.connect.connection;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThreadPoolExecutor;
import com.jalnelix.android.lib.instrument.thread.ShadowTimer;
import com.qualator.lib.connect.ConnectException;
import com.qualator.lib.connect.ReportManager;
import com.qualator.lib.connect.utils.ConnectUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 连接方案类抽象基类
 * <p>
 * 提供连接策略框架,包括并发连接及连接成功/失败回调，同时
 * 提供几个abstract方法用于实现定制化方案。{@link #connectionScheme()}为连接
 * 方案实现抽象方法，{@link #maxConcurrentSize()} 为并发数，{@link #onConnectFail()}和
 * {@link #onConnectSuccess()}为连接成功/失败， 可交由子类继续自行处理
 * </p>
 */
abstract class AbsConnectionScheme {

    protected Logger logger = ConnectUtils.getDefaultLogger();
    protected Context mContext;
    protected List<ConnectionServerManager.ServerInfo> mAddressList;//地址信息
    private ConnectionIncubator mConnectionIncubator;//连接建立者
    private Timer mTimer;
    /**
     * Set by the first requestConnect call, so each instance runs at most one connection round; a
     * second call throws.
     */
    private volatile boolean mFirstRequest;
    private IAddressSort mAddressSort;//地址排序规则
    private ThreadPoolExecutor mConnectionExecutor;//连接线程池
    /**
     * Tasks already submitted in this round. It is created lazily under mLock, used to skip
     * duplicate tasks, and walked by shutdown to cancel each one.
     */
    private CopyOnWriteArrayList<ConnectionTask> mConnectionTaskList;
    /**
     * Failed tasks. Its size is compared with the address list size to tell when every attempt has
     * failed.
     */
    private List<ConnectionTask> mConnectionFailTaskList;

    /**
     * Volatile because onConnectFail reads it without the lock. It is only set to true, under
     * mLock, by the winning task.
     */
    private volatile boolean mConnectSuccess;//是否建立连接
    /**
     * Guards the success flag, the timer, both task lists and the executor shutdown, so
     * scheduling, success and failure handling never interleave.
     */
    private Object mLock = new Object();

    public AbsConnectionScheme(Context context, ConnectionIncubator incubator, IAddressSort sortRule) {
        this.mContext = context;
        this.mConnectionIncubator = incubator;
        this.mAddressSort = sortRule;
        // Failure counting compares against the size of the list held here, so it must cover every
        // address the subclass will schedule.
        this.mAddressList = sortRule.getSortAddressList();
        int cosize = maxConcurrentSize();//获得最大并发连接数
        // maxConcurrentSize is a subclass method called from this constructor, before the subclass
        // constructor body runs. That is why mContext is assigned first. The pool has equal core
        // and maximum sizes and queues at most 100 waiting tasks.
        mConnectionExecutor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(cosize, cosize, 0, TimeUnit.SECONDS,
                new ArrayBlockingQueue<Runnable>(100),
                new ExecutorThreadFactory(),
                "\u200bcom.qualator.lib.connect.connection.AbsConnectionScheme");
    }

    /*连接线程并发工厂*/
    private static final class ExecutorThreadFactory implements ThreadFactory {

        /**
         * Suffix for thread names, giving 0, 1, 2 and so on for each pool's factory.
         */
        private int count = 0;

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = ShadowThread.newThread(r, "IM-Connect-CreateConnectionExecutorService :" + count++, "\u200bcom.qualator.lib.connect.connection.AbsConnectionScheme$ExecutorThreadFactory");
            // Daemon threads do not keep the process alive if connection attempts hang.
            thread.setDaemon(true);
            return thread;
        }
    }

    /**
     * Static, so every scheme instance shares this one daemon thread, and connectionScheme bodies
     * run one at a time in submission order.
     */
    private static ExecutorService mExecutor = ShadowExecutors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = ShadowThread.newThread(r, "IM-Connect-ConnectionScheme", "\u200bcom.qualator.lib.connect.connection.AbsConnectionScheme$1");
            thread.setDaemon(true);
            return thread;
        }
    }, "\u200bcom.qualator.lib.connect.connection.AbsConnectionScheme");

    /**
     * 实际连接策略，子类实现
     */
    protected abstract void connectionScheme();

    /**
     * @return 并发连接数
     */
    protected abstract int maxConcurrentSize();

    /**
     * 连接失败回调
     */
    protected abstract void onConnectFail();

    /**
     * 连接成功回调
     */
    protected abstract void onConnectSuccess();

    public void requestConnect() throws ConnectException.MultipleRequestConnectException {
        // Any call after the first throws MultipleRequestConnectException instead of starting a
        // second round on the same instance.
        if (mFirstRequest) {
            throw new ConnectException.MultipleRequestConnectException();
        }
        mFirstRequest = true;
        try {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    connectionScheme();
                }
            });
        } catch (Error e) {
            // An Error thrown while submitting the scheme, such as running out of memory for a
            // thread, is reported with the context instead of propagating. The flag stays set, so
            // this instance cannot be retried.
            ReportManager.oomContext(mContext);
        }
    }

    protected void scheduleRequestConnect(final ConnectionServerManager.ServerInfo serverInfo, long delay) {
        // A null address only logs and returns; otherwise the address is wrapped into a
        // one-element batch for the list overload.
        if (serverInfo == null) {
            logger.w("serverInfo is null,cancel request connect");
            return;
        }
        logger.d("schedule connect after " + delay + " [" + serverInfo.toString() +"]");
        List<ConnectionServerManager.ServerInfo> batchScheduleInfos = new ArrayList<>();
        batchScheduleInfos.add(serverInfo);
        scheduleRequestConnect(batchScheduleInfos, delay);
    }

    protected void scheduleRequestConnect(List<ConnectionServerManager.ServerInfo> serverInfos, long delay) {
        // Checked under the same lock that shutdown() runs under, so no batch is scheduled once a
        // connection has won or the scheme has shut down.
        synchronized (mLock) {
            if (mConnectSuccess || mConnectionExecutor == null) {
                return;
            }
            // The timer is created lazily and shared by all batches, so batches fire on one timer
            // thread in order of their delays.
            if (mTimer == null) {
                mTimer = ShadowTimer.newTimer("\u200bcom.qualator.lib.connect.connection.AbsConnectionScheme");
            }
            // Each call becomes one TimerTask for the whole batch, so all addresses in it are
            // submitted together when the delay expires.
            ConnectionSchemeTask connectionTask = new ConnectionSchemeTask(serverInfos);
            mTimer.schedule(connectionTask, delay);
        }
    }

    public interface IConnectCallback {

        /**
         * 连接建立成功回调
         */
        public void connectSuccess(ConnectionTask task);

        /**
         * 连接建立失败回调
         */
        public void connectFail(ConnectionTask task);
    }

    /**
     * 连接回调类
     */
    public class ConnectCallback implements IConnectCallback {

        @Override
        public void connectSuccess(ConnectionTask task) {
            // A new ConnectCallback is created for each task, and both methods forward to the
            // private handlers below.
            onConnectSuccess(task);
        }

        @Override
        public void connectFail(ConnectionTask task) {
            onConnectFail(task);
        }
    }

    /**
     * 连接成功回调简单实现
     */
    private void onConnectSuccess(ConnectionTask successTask) {
        // A null task is ignored. A task whose connection is missing or not connected is handled
        // as a failure, so it counts toward the all-failed check.
        if (successTask == null) {
            return;
        }
        //连接建立成功
        AbsConnection connection = successTask.getConnection();
        if (connection == null || !connection.isConnected()) {//连接建立不成功，交由连接失败回调
            onConnectFail(successTask);
            return;
        }
        synchronized (mLock) {
            // Only the first real success passes. Later winners just log, and their connections
            // are not handed to the incubator.
            if (mConnectSuccess) {
                logger.i("connection task connect cussess,but other task has connect success yet!");
                return;//其他连接已经先走了连接成功
            }
            logger.i("build connection success " + successTask.getServerInfo().toString());
            mConnectSuccess = true;//标识其他连接尝试放弃建立连接
            onConnectSuccess();
            // Runs while mLock is still held, so no queued batch can submit new tasks after the
            // win.
            shutdown();
        }
        //通知连接有效
        if (mConnectionIncubator != null) {
            // Runs after the lock is released, so the incubator and sort-rule callbacks do not
            // block other tasks' callbacks on mLock.
            mConnectionIncubator.notifyConnection(connection);
        }
        //通知地址排序规则该服务器连接成功
        mAddressSort.connectSuccess(successTask.getServerInfo());
    }

    /**
     * 连接失败回调简单实现
     */
    private void onConnectFail(ConnectionTask failTask) {
        // Fast path without the lock. Failures that arrive after a win are dropped, so they
        // neither count nor trigger noConnection.
        if (mConnectSuccess) {//已经连接成功，但某失败连接回调可能在后面，防止再回调进行无效重连
            return;
        }
        if (failTask == null) {
            return;
        }
        synchronized (mLock) {
            logger.w("connect fail " + failTask.getServerInfo().toString());
            if (mConnectionFailTaskList == null) {
                mConnectionFailTaskList = new ArrayList<>();
            }
            mConnectionFailTaskList.add(failTask);//记录连接失败的任务
            // The subclass hook runs before the sort rule is told about the failed server.
            onConnectFail();
            //通知地址排序规则该服务器连接失败
            mAddressSort.connectFail(failTask.getServerInfo());
            // For example, with 5 addresses the fifth recorded failure shuts everything down and
            // calls noConnection once.
            if (mConnectionFailTaskList.size() == mAddressList.size()) {
                //连接完成，均失败
                shutdown();
                if (mConnectionIncubator != null) {
                    mConnectionIncubator.noConnection();
                }
            }
        }
    }

    protected List<ConnectionServerManager.ServerInfo> getAddressList() {
        return mAddressList;
    }

    protected int connectCount() {
        // This is the number of tasks submitted so far, and 0 before the first batch fires.
        return mConnectionTaskList == null ? 0 : mConnectionTaskList.size();
    }

    /**
     * 进行连接
     */
    private void requestConnect(List<ConnectionServerManager.ServerInfo> serverInfos) {
        // Runs on the timer thread. An empty or null batch does nothing.
        if (serverInfos == null || serverInfos.size() == 0) {
            return;
        }
        synchronized (mLock) {
            for (ConnectionServerManager.ServerInfo serverInfo : serverInfos) {
                // Stops the batch once a connection has won.
                if (mConnectSuccess) {
                    return;
                }
                try {
                    ConnectionTask connectionTask = new ConnectionTask(mContext, serverInfo, new ConnectCallback());
                    if (mConnectionTaskList == null) {
                        mConnectionTaskList = new CopyOnWriteArrayList<ConnectionTask>();
                    }
                    // A task equal to one already submitted, by ConnectionTask's own equality, is
                    // neither added nor run again.
                    if (!mConnectionTaskList.contains(connectionTask)) {
                        mConnectionTaskList.add(connectionTask);
                        // If the pool rejects the task, for example because its queue of 100 is
                        // full, the exception is caught below. The rest of this batch is then
                        // abandoned.
                        mConnectionExecutor.execute(connectionTask);
                        logger.d("connect executor execute task " + connectionTask.getServerInfo().toString());
                    }
                } catch (Exception e) {
                    logger.e("execute connect task error: " + e.toString());
                    return;
                }
            }

        }
    }

    /**
     * Both callers hold mLock. The timer is cancelled first so no further batch fires, then every
     * task is cancelled, then the pool is shut down.
     */
    private void shutdown() {
        logger.d("connect executor shut down");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            logger.d("timer has cancel and set null");
        }
        // An index loop over the copy-on-write list sees a consistent snapshot per get while tasks
        // are cancelled.
        for (int i = 0; i < mConnectionTaskList.size(); i++) {
            ConnectionTask task = mConnectionTaskList.get(i);
            if (task != null) {
                task.cancel();
            }
            logger.d("cancel task (" + (i + 1) + "/" + mConnectionTaskList.size() + ")  " + task.getServerInfo().toString());
        }
        if (mConnectionExecutor != null && !mConnectionExecutor.isShutdown()) {
            mConnectionExecutor.shutdown();
            // Nulling the executor makes scheduleRequestConnect return early for the rest of this
            // instance's life.
            mConnectionExecutor = null;
            logger.d("connection executor has shutdown");
        }
    }

    /**
     * Timer job holding one batch of addresses. When it fires it submits them through the private
     * requestConnect.
     */
    private class ConnectionSchemeTask extends TimerTask {

        private List<ConnectionServerManager.ServerInfo> mServerInfos;

        ConnectionSchemeTask(List<ConnectionServerManager.ServerInfo> serverInfos) {
            super();
            this.mServerInfos = serverInfos;
        }

        @Override
        public void run() {
            requestConnect(mServerInfos);
        }

    }
}
