/*
 * A ThreadPoolExecutor whose queue refuses tasks while no thread is idle, which makes the pool
 * start a new thread instead, up to the maximum. At the maximum the pool rejects; the rejection
 * handler then pushes the task into the same queue anyway and notifies the overflow listener. The
 * queue also records class names of recently offered tasks for diagnostics.
 */
package com.jalnelix.android.lib.executor;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 特点：
 * 达到corePoolSize后，有空闲线程时新任务进入缓冲队列，否则新建线程
 * 达到maxPoolSize后，任务进入缓冲队列并触发回调
 */

class OverFlowBufferThreadPool extends ThreadPoolExecutor {

    private static final RejectedExecutionHandler abortPolicy = new AbortPolicy();
    private OverFlowBufferThreadPool.OverflowListener overflowListener = null;

    OverFlowBufferThreadPool(int corePoolSize,
                             int maximumPoolSize,
                             long keepAliveTime,
                             TimeUnit unit,
                             ThreadFactory threadFactory) {
        // The queue is built before the pool exists, and its offers fail until the link below is
        // set; rejectionHandler is an instance field, already initialised once super returns.
        super(corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                unit,
                new MaxCacheQueue(),
                threadFactory
        );
        ((MaxCacheQueue) this.getQueue()).threadPool = this;
        this.setRejectedExecutionHandler(rejectionHandler);
    }

    interface OverflowListener {
        void onOverflow(Runnable r, OverFlowBufferThreadPool pool);
    }

    public void setOverflowListener(OverflowListener listener) {
        overflowListener = listener;
    }

    private RejectedExecutionHandler rejectionHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // Bypasses the idle-thread check; only a full queue makes AbortPolicy throw
            // RejectedExecutionException, and then the listener is not reached.
            if (!((MaxCacheQueue) OverFlowBufferThreadPool.this.getQueue()).superOffer(r)) {
                // 如果塞不到任务队列则执行拒绝策略
                abortPolicy.rejectedExecution(r, OverFlowBufferThreadPool.this);
            }

            if (overflowListener != null) {

                // 当任务被加入阻塞队列时，将会触发回调
                overflowListener.onOverflow(r, OverFlowBufferThreadPool.this);

            }

        }
    };

    // 重写了offer方法，不会因为缓存队列满了而添加失败。而是在达到maxpoolsize时交由rejecthandler处理
    public static class MaxCacheQueue extends LinkedBlockingQueue<Runnable> {

        OverFlowBufferThreadPool threadPool;

        ArrayList<String> taskNameList = new ArrayList<>();


        @Override
        public boolean offer(Runnable runnable) {
            if (threadPool == null) return false;
            // Names are recorded for every offer, whether or not it succeeds.
            addTaskName(runnable);
            // Pool size minus active count is the number of idle threads: with 5 threads all busy
            // it is 0, so the offer fails and the pool adds a thread; with one idle, the task
            // waits in the queue for it.
            if (threadPool.getPoolSize() - threadPool.getActiveCount() > 0) {
                return super.offer(runnable);
            } else {
                //直接返回false,创建新线程
                return false;
            }
        }

        @Override
        public void put(Runnable runnable) throws InterruptedException {
            super.put(runnable);
            addTaskName(runnable);
        }

        /**
         * 直接调用父类的 offer 方法
         */
        boolean superOffer(Runnable runnable) {
            return super.offer(runnable);
        }


        synchronized void addTaskName(Runnable runnable) {
            if (runnable == null) {
                return;
            }
            try {
                taskNameList.add(runnable.getClass().getName());
                // Dropping the oldest name once the list reaches 150 keeps at most 149 entries.
                if (taskNameList.size() >= 150) {
                    taskNameList.remove(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public ArrayList<String> getTaskNameList() {
            return taskNameList;
        }
    }

}
