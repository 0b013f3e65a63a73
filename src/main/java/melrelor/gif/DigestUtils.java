/*
 * Collects Callable tasks, submits them all to a thread pool built in the constructor, then waits
 * on each Future in the order the tasks were added, so onResult for index i fires only after
 * indices 0 to i-1, even when later tasks finish first. Callbacks run on the thread that calls
 * execute. The task list is kept across runs, while each execute resets the result list, so
 * addTask and setResultCallback belong before execute and shutdown after it.
 */
package melrelor.gif;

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

// Runs the queued tasks on a thread pool and reports their results in submission order.
public class DigestUtils<T> {
    private static final int STATE_DONE = 1;
    private static final int STATE_PENDING = 0;
    /**
     * Optional; when null, execute still runs every task but reports nothing.
     */
    private ResultCallback<T> callback;
    private ExecutorService executor;
    private ExecutorCompletionService<T> completionService;
    /**
     * The same list object is handed to onAllDone, so a callback that clears it, as pendingFrame's
     * does, empties this field too.
     */
    private ArrayList<T> results;
    /**
     * execute never clears this list, so a second execute submits every earlier task again along
     * with any added since.
     */
    private List<Callable<T>> tasks;

    /**
     * onResult is called once per task with its position among the non-null tasks added; onAllDone
     * is called once afterwards, and only if no task threw.
     */
    public interface ResultCallback<T> {
        void onAllDone(List<T> list);

        void onResult(int index, T result);
    }

    public DigestUtils() {
        // Pool of 5 to 10 threads with a 60-second keep-alive and an unbounded queue; its threads
        // come from NamedThreadFactory under the name GIFMake-MAIN.
        this.executor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(5, 10, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), new NamedThreadFactory("GIFMake-MAIN"), "\u200bcom.jalnelix.android.lib.media.image.ucrop.gifmark.GifTaskCenter");
        this.results = new ArrayList();
        this.completionService = new ExecutorCompletionService(this.executor);
        this.tasks = new ArrayList();
        this.results.clear();
    }

    public void addTask(Callable<T> task) {
        // Null tasks are dropped, so they take no index in onResult.
        if (task == null) {
            return;
        }
        this.tasks.add(task);
    }

    public void setResultCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    public void shutdown() {
        // Because execute waits for every future before returning, calling this afterwards does
        // not cut off any submitted task.
        this.executor.shutdown();
    }

    // Submits all tasks, then blocks until each result is available.
    public void execute() {
        List<Future<T>> futures = new ArrayList<>();
        for (int i = 0; i < this.tasks.size(); i++) {
            futures.add(this.completionService.submit(this.tasks.get(i)));
        }
        try {
            this.results.clear();
            for (int i = 0; i < futures.size(); i++) {
                Future<T> future = futures.get(i);
                // Blocks until this task finishes; if the task threw, get throws
                // ExecutionException, the loop stops at that index and onAllDone is skipped.
                T result = future.get();
                this.results.add(result);
                if (this.callback != null) {
                    this.callback.onResult(i, result);
                }
            }
            if (this.callback != null) {
                // onAllDone receives the results in task order.
                this.callback.onAllDone(this.results);
            }
        } catch (Exception e) {
            // Failures are only printed; the caller gets neither a callback nor an exception.
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so each instance needs an enclosing DigestUtils; threads are numbered from 1
     * per factory, giving names such as IMAGE-FILTER-THREAD-GIFMake-MAIN-1.
     */
    public class NamedThreadFactory implements ThreadFactory {
        public static final String THREAD_NAME_PREFIX = "IMAGE-FILTER-THREAD";
        public AtomicInteger threadCount = new AtomicInteger(1);
        private String name;

        public NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(final Runnable runnable) {
            // The wrapper resets the pool thread to default priority before running the task; if
            // that call throws, the error is printed and the task still runs.
            Thread thread = ShadowThread.newThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                    runnable.run();
                }
            }, "IMAGE-FILTER-THREAD-" + this.name + "-" + this.threadCount.getAndIncrement(), "\u200bcom.jalnelix.android.lib.media.image.ucrop.gifmark.GifTaskCenter$FilterThreadFactory");
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            return thread;
        }
    }

}
