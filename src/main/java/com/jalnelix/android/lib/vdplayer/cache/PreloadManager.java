/*
 * Prefetches the start of videos. addPreload first checks the cache files on disk, and for a url
 * not yet covered it creates a PreloadTask, records it in preloadTasks and submits it to a shared
 * thread pool. Each task opens an HTTP connection to the string that the `i` instance's a(url)
 * returns. It reads and discards data until about PRELOAD_LENGTH bytes have passed or it is
 * cancelled. The pause methods and getProxyUrl only set a cancel flag that the task checks between
 * reads, so a running download stops at its next chunk rather than at once.
 */
package com.jalnelix.android.lib.vdplayer.cache;

import android.util.Log;

import com.danikula.videocache.i;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThreadPoolExecutor;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PreloadManager {
    /**
     * Byte threshold of 512 * 1024 = 524288. It ends a preload, and it is also the size at which a
     * partial .download temp file counts as already preloaded.
     */
    public static final int PRELOAD_LENGTH     = 512 * 1024;

    private i              mHttpProxyCacheServer;
    private ExecutorService   mExecutorService;
    /**
     * Keyed by target url. A ConcurrentHashMap is used because pool threads remove entries while
     * caller threads put, get and iterate. A second addPreload for the same url replaces the entry
     * with a new task.
     */
    private Map<String, PreloadTask> preloadTasks = new ConcurrentHashMap<>();

    /**
     * Builds one pool per manager: 3 core and 8 maximum threads with a 60 second keep-alive, an
     * unbounded LinkedBlockingDeque for waiting tasks, and threads named with the pool name
     * "Main".
     */
    public PreloadManager(i httpProxyCacheServer) {
        this.mHttpProxyCacheServer = httpProxyCacheServer;

        // new ThreadPoolExecutor的数值配置可以根据本身Server处理能力可以进行优化
        // corePoolSize maximumPoolSize keepAliveTime unit workQueue threadFactory
        mExecutorService = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(3, 8, 60L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), new PreloadCacheThreadFactory("Main"), "\u200bcom.jalnelix.android.lib.vdplayer.cache.PreloadManager");
    }

    /**
     * Decides from disk alone whether a url needs no preload. A finished cache file counts only if
     * it is over 1024 bytes, and a smaller one is deleted so it will be fetched again. Otherwise
     * the .download temp file must already hold at least PRELOAD_LENGTH bytes. For example, a 600
     * KB temp file returns true, a 300 KB one returns false, and an 800 byte finished file is
     * removed and returns false.
     */
    private boolean isPreloaded(String url){
        File file = ProxyVideoCacheManager.getInstance().getCacheFile(url);
        if(file.exists()){
            if(file.length() > 1024){
                return true;
            }else{
                file.delete();
                return false;
            }
        } else {
            File tempFile = ProxyVideoCacheManager.getInstance().getTempCacheFile(url);
            if(tempFile.exists()){
                if(tempFile.length() >= PRELOAD_LENGTH){
                    return true;
                }
                return false;
            }
            return false;
        }
    }

    /**
     * Does nothing for a url that isPreloaded accepts. Otherwise a fresh task is stored and
     * queued, so calling again after a pause starts a new task rather than resuming the old one.
     */
    public void addPreload(String target) {
        if(!isPreloaded(target)){
            PreloadTask task = new PreloadTask();
            task.url = target;
            task.proxyServer = mHttpProxyCacheServer;
            Log.i(ProxyVideoCacheManager.TAG, "Add preload task, target url: " + target);
            preloadTasks.put(target, task);
            task.start(mExecutorService);
        }
    }

    // 预加载一堆url
    public void addPreloadList(List<String> targets){
        // A null or empty list is a no-op, and each url is then handled independently by
        // addPreload.
        if(targets == null || targets.size() == 0){
            return;
        }
        for (String target : targets){
            addPreload(target);
        }
    }

    /**
     * Only flags the task. An unknown url is ignored, and a task that is not queued is left alone
     * because pause checks the queued flag.
     */
    public void pausePreload(String target) {
        Log.i(ProxyVideoCacheManager.TAG, "pausePreload:" + target);
        PreloadTask task = preloadTasks.get(target);
        if (task != null) {
            task.pause();
        }
    }

    public void pausePreloadList(List<String> targets){
        if(targets == null || targets.size() == 0){
            return;
        }
        for (String target : targets){
            pausePreload(target);
        }
    }

    /**
     * Flags every task still in the map, including ones waiting in the queue; those skip their
     * download when a thread picks them up.
     */
    public void pauseAllPreload() {
        Log.i(ProxyVideoCacheManager.TAG, "pauseAllPreload");
        for (Map.Entry<String, PreloadTask> entry : preloadTasks.entrySet()) {
            entry.getValue().pause();
        }
    }

    /**
     * Cancels any preload for the same url before returning the a(target) string, so that task's
     * read loop stops after its current read.
     */
    public String getProxyUrl(String target) {
        PreloadTask task = preloadTasks.get(target);
        if (task != null) {
            task.pause();
        }
        return mHttpProxyCacheServer.a(target);
    }

    /**
     * Runnable submitted to the pool. The two volatile flags are written by caller threads in
     * start and pause and are read or reset by the pool thread in run. queued is true from
     * submission until run returns, and cancelled is only set while queued.
     */
    public class PreloadTask implements Runnable {
        private String url;
        private i proxyServer;
        private volatile boolean cancelled;
        private volatile boolean queued;

        /**
         * Reads the response in 8192 byte chunks and throws them away. On cancel, or once total
         * reaches PRELOAD_LENGTH, it disconnects, drops the map entry and breaks. Exceptions,
         * including the 5 second connect and read timeouts, are logged, and the finally block
         * disconnects in every case.
         */
        private void preload() {
            HttpURLConnection connection = null;
            try {
                Log.i(ProxyVideoCacheManager.TAG, "Preload start by proxy server, target url: " + url);
                connection = (HttpURLConnection) new URL(proxyServer.a(url)).openConnection();
                connection.setConnectTimeout(5 * 1000);
                connection.setReadTimeout(5 * 1000);

                InputStream in = new BufferedInputStream(connection.getInputStream());
                byte[] buffer = new byte[8192];
                int n = -1, total = n;
                while ((n = in.read(buffer)) != -1) {
                    total += n;
                    // Checked only after each read returns, so a pause can take up to the 5 second
                    // read timeout to have effect.
                    if (cancelled || total >= PRELOAD_LENGTH) {
                        Log.i(ProxyVideoCacheManager.TAG, "Preload end by proxy server, target url: " + url);
                        connection.disconnect();
                        preloadTasks.remove(url);
                        break;
                    }
                }
            } catch (Exception e) {
                String errorLog = "Preload error by proxy server, target url: " + url + "\nmessage: "+ e.getMessage();
                Log.e(ProxyVideoCacheManager.TAG, errorLog);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Skips the download if the task was paused while still queued. It then clears both flags
         * so the same task object can be started again; a pause arriving after this reset is
         * ignored because queued is false.
         */
        @Override
        public void run() {
            if (!cancelled) {
                preload();
            }
            cancelled = false;
            queued = false;
        }

        /**
         * The queued check stops one task from being submitted twice while it is waiting or
         * running.
         */
        public void start(ExecutorService executor) {
            if (queued) {
                return;
            }
            queued = true;
            executor.submit(this);
        }

        /**
         * Example: if start is followed by pause before a thread is free, cancelled is set, so run
         * returns without connecting and resets cancelled to false.
         */
        public void pause() {
            if (queued) {
                cancelled = true;
            }
        }
    }

    public class PreloadCacheThreadFactory implements ThreadFactory {

        public static final String THREAD_NAME = "PRELOAD-CACHE-THREAD";
        /**
         * Counter that starts at 1 and is shared by all threads of this factory, giving names such
         * as PRELOAD-CACHE-THREAD-Main-1, then -2.
         */
        public AtomicInteger                  threadNumber       = new AtomicInteger(1);
        private String                        poolName;

        public PreloadCacheThreadFactory(String poolName) {
            this.poolName = poolName;
        }

        @Override
        public Thread newThread(final Runnable runnable) {
            // The wrapper sets THREAD_PRIORITY_DEFAULT from inside the new thread, because
            // Process.setThreadPriority without a thread id applies to the calling thread. Any
            // failure is printed and the task still runs.
            Thread thread = ShadowThread.newThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    runnable.run();
                }
            }, THREAD_NAME + "-" + poolName + "-" + threadNumber.getAndIncrement(), "\u200bcom.jalnelix.android.lib.vdplayer.cache.PreloadManager$PreloadCacheThreadFactory");

            // Forces non-daemon threads whatever ShadowThread.newThread returns.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }
            return thread;
        }
    }

}
