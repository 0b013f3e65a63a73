/*
 * Lazily builds four separate thread pools, for general client work, downloads, uploads and
 * images, and runs each submitted task on the matching one. Each executeOn method first calls its
 * ensure method. That method creates the pool on first use with double-checked locking on the
 * class object, so concurrent first calls build only one pool per field. All four pools share the
 * sizing from defaultPoolSize and a 60-second keep-alive. shutdown stops whichever pools exist
 * without clearing the fields.
 */
package com.jalnelix.android.lib.client.core;

import com.jalnelix.android.lib.instrument.thread.ShadowThreadPoolExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ExecutorManager {
    private static final int MIN_POOL_SIZE          = 2;
    /**
     * The fields are volatile so that the unlocked null check in the ensure methods sees a fully
     * constructed executor published by another thread.
     */
    private volatile ExecutorService clientExecutor;
    private volatile ExecutorService downloadExecutor;
    private volatile ExecutorService uploadExecutor;
    private volatile ExecutorService imageExecutor;
    
    /**
     * Derives the core size from the processor count: one or fewer becomes MIN_POOL_SIZE, then the
     * value is tripled and capped at 8. For 1 core this gives 2 × 3 = 6, for 2 cores 6, and for 4
     * cores 12, capped to 8.
     */
    private static int defaultPoolSize() {
        int poolSize = Runtime.getRuntime().availableProcessors();
        if(poolSize <= 1) {
            poolSize = MIN_POOL_SIZE;
        }

        poolSize = poolSize * 3;
        if(poolSize > 8) {
            poolSize = 8;
        }

        return poolSize;
    }

    private void ensureClientExecutor() {
        if(clientExecutor != null) {
            return;
        }

        // The lock is the class object, shared by every ExecutorManager instance and all four
        // ensure methods, so creating one pool briefly blocks creation of the others.
        synchronized (ExecutorManager.class) {
            if(clientExecutor == null) {
                int defaultPoolSize = defaultPoolSize();
                // The core size is the default size and the maximum is three times that, for
                // example 8 and 24 on a four-core device, with a keep-alive of 60 seconds.
                clientExecutor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(
                        defaultPoolSize,
                        defaultPoolSize * 3,
                        60l,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(),
                        new NamedThreadFactory2("ClientThread"),
                        "\u200bcom.jalnelix.android.lib.client.core.ExecutorManager");
                // Core-thread timeout is set only when the returned executor is a
                // ThreadPoolExecutor. It lets even core threads end after 60 idle seconds, so an
                // unused pool holds no threads.
                if (clientExecutor instanceof ThreadPoolExecutor) {
                    ((ThreadPoolExecutor) clientExecutor).allowCoreThreadTimeOut(true);
                }
            }
        }

    }
    

    private void ensureImageExecutor() {
        if(imageExecutor != null) {
            return;
        }

        synchronized (ExecutorManager.class) {
            if(imageExecutor == null) {
                int poolSize = defaultPoolSize();
                imageExecutor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(
                        poolSize, poolSize * 3, 60l,
                        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                        new NamedThreadFactory2("ImageThread"),
                        "\u200bcom.jalnelix.android.lib.client.core.ExecutorManager");
                if (imageExecutor instanceof ThreadPoolExecutor) {
                    ((ThreadPoolExecutor)imageExecutor).allowCoreThreadTimeOut(true);
                }
            }
        }
    }

    private void ensureDownloadExecutor() {
        if(downloadExecutor != null) {
            return;
        }

        synchronized (ExecutorManager.class) {
            if(downloadExecutor == null) {
                int poolSize = defaultPoolSize();
                downloadExecutor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(
                        poolSize, poolSize * 3, 60l,
                        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                        new NamedThreadFactory2("DownloadThread"),
                        "\u200bcom.jalnelix.android.lib.client.core.ExecutorManager");
                if (downloadExecutor instanceof ThreadPoolExecutor) {
                    ((ThreadPoolExecutor)downloadExecutor).allowCoreThreadTimeOut(true);
                }
            }
        }
    }

    private void ensureUploadExecutor() {
        if(uploadExecutor != null) {
            return;
        }

        synchronized (ExecutorManager.class) {
            if(uploadExecutor == null) {
                int poolSize = defaultPoolSize();
                uploadExecutor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(
                        poolSize, poolSize * 3, 60l,
                        TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                        new NamedThreadFactory2("UploadThread"),
                        "\u200bcom.jalnelix.android.lib.client.core.ExecutorManager");
                if (uploadExecutor instanceof ThreadPoolExecutor) {
                    ((ThreadPoolExecutor)uploadExecutor).allowCoreThreadTimeOut(true);
                }
            }
        }
    }

    void executeOnClient(Runnable command) {
        ensureClientExecutor();
        clientExecutor.execute(command);
    }
    
    void executeOnDownload(Runnable command) {
        ensureDownloadExecutor();
        this.downloadExecutor.execute(command);
    }

    void executeOnUpload(Runnable command) {
        ensureUploadExecutor();
        this.uploadExecutor.execute(command);
    }

    void executeOnImage(Runnable command) {
        ensureImageExecutor();
        this.imageExecutor.execute(command);
    }
    
    /**
     * Each shutdown runs in its own try, so a failure on one pool still lets the others stop. The
     * fields stay non-null afterwards, so later executeOn calls go to the stopped pool instead of
     * building a new one.
     */
    void shutdown() {
        if(this.clientExecutor != null) {
            try {
                this.clientExecutor.shutdown();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(this.downloadExecutor != null) {
            try {
                this.downloadExecutor.shutdown();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(this.uploadExecutor != null) {
            try {
                this.uploadExecutor.shutdown();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(this.imageExecutor != null) {
            try {
                this.imageExecutor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
