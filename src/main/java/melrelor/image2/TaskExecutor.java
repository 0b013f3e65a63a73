/*
 * Runs a batch of Callables on a thread pool and reports their results in the order they were
 * added. Tasks queued with addTask stay queued, so each runAll resubmits all of them; runAll
 * blocks the caller until each future finishes, calling onResult for each task and then onAllDone.
 * Pool threads come from FilterThreadFactory, and shutdown belongs after the last runAll, because
 * later submissions are rejected.
 */
package melrelor.image2;

import android.os.Process;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThreadPoolExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务执行
 */
public class TaskExecutor<T> {

    private static final int STATE_IDLE = 0;
    private static final int STATE_RUNNING = 1;

    //任务结果
    private ArrayList<T> results = new ArrayList<>();
    //线程池
    private ExecutorService executor;
    //任务完成服务
    private ExecutorCompletionService<T> completionService;
    //任务列表
    private List<Callable<T>> tasks;
    //结果监听
    private ResultListener<T> listener;


    public TaskExecutor() {
        results.clear();
        //核心五个线程,最大10
        executor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(5, 10, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new FilterThreadFactory("GIFMake-MAIN"), "\u200bcom.jalnelix.imagechooser.imageChooser.util.TaskCenter");
        completionService = new ExecutorCompletionService<>(executor);
        tasks = new ArrayList<>();
    }

    /**
     * 添加任务
     */
    public void addTask(Callable<T> t) {
        if (t == null) {
            return;
        }
        tasks.add(t);
    }

    /**
     * 结果监听
     */
    public void setListener(ResultListener<T> listener) {
        this.listener = listener;
    }

    /**
     * 线程池关闭
     */
    public void shutdown() {
        executor.shutdown();
    }

    public void runAll() {
        List<Future<T>> futures = new ArrayList<>();
        results.clear();
        for (int i = 0; i < tasks.size(); i++) {
            // Submission happens outside the try, so an exception thrown while submitting reaches
            // the caller instead of being printed.
            futures.add(completionService.submit(tasks.get(i)));
        }

        try {
            for (int i = 0; i < futures.size(); i++) {
                // Futures are read in addition order, so one slow early task holds back the
                // reports of later tasks that are already done; the index passed to onResult is
                // the addition index.
                T result = futures.get(i).get();
                results.add(result);
                if (listener != null) {
                    listener.onResult(i, result);
                }
            }

            if (listener != null) {
                // onAllDone receives the results in the order the tasks were added.
                listener.onAllDone(results);
            }
        } catch (Exception e) {
            // A failing or interrupted task ends the loop here: results after it are not collected
            // and onAllDone is not called.
            e.printStackTrace();
        }
    }

    /**
     * 线程构建类
     */
    public class FilterThreadFactory implements ThreadFactory {
        public static final String THREAD_NAME_PREFIX = "IMAGE-FILTER-THREAD";
        //线程id
        public AtomicInteger threadNumber;
        private String namePrefix;

        public FilterThreadFactory(String name) {
            threadNumber = new AtomicInteger(1);
            namePrefix = name;

        }

        @Override
        public Thread newThread(final Runnable r) {

            final Runnable runnable = r;

            Runnable newRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Each pool thread sets the default priority before running its task; if
                        // that fails, the error is printed and the task still runs.
                        Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    runnable.run();
                }
            };

            // Names follow IMAGE-FILTER-THREAD-<name>-<n>, counting from 1, e.g. the first thread
            // of the pool built in the constructor is IMAGE-FILTER-THREAD-GIFMake-MAIN-1.
            Thread t = ShadowThread.newThread(newRunnable, THREAD_NAME_PREFIX + "-" + namePrefix + "-" + threadNumber.getAndIncrement(), "\u200bcom.jalnelix.imagechooser.imageChooser.util.TaskCenter$FilterThreadFactory");
            if (t.isDaemon()) t.setDaemon(false);

            return t;
        }
    }

    /**
     * 线程任务监控
     */
    public interface ResultListener<T> {

        /**
         * 每个任务完成都会调用
         */
        void onResult(int index, T result);

        /**
         * 所有任务完成
         */
        void onAllDone(List<T> results);
    }
}
