/*
 * DownloadManager downloads files asynchronously into the app's files directory and records each
 * finished file's absolute path in an MMKV store under "path:" plus the file name. init must run
 * first with a context; until then download returns false and the queries return false or null.
 * download marks the name pending and starts a resumable download; the success callback clears
 * pending, saves the path and tells registered listeners. All shared static state (the pending
 * set, the listener list and the lazily opened store) is guarded by one lock object, which the
 * callbacks also take.
 */
package melrelor.download2;

import android.app.Application;
import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.jalnelix.android.lib.protocol.download.WDDownload;
import com.jalnelix.android.lib.protocol.download.WDSingleDownloadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 资源下载管理器，负责下载并记录已下载文件的本地路径
 */
public class DownloadManager {
    /**
     * This single monitor guards every static field here, and Java monitors are reentrant, so
     * getStore can lock it again from inside other locked methods.
     */
    private static final Object lock = new Object();
    private static Application app;
    private static MMKV store;
    private static Set<String> pending = new HashSet<>();
    private static final List<DownloadCallback> listeners = new ArrayList<>();

    public static void init(Context ctx) {
        synchronized (lock) {
            // Only the first application context is kept; later calls and null contexts are
            // ignored, and a failing cast leaves app null.
            if (ctx != null && app == null) {
                try {
                    app = (Application) ctx.getApplicationContext();
                } catch (Throwable ignore) {
                }
            }
        }
    }

    public static boolean download(final DownloadTask task) {

        synchronized (lock) {
            try {
                if (app == null) {
                    return false;
                }
                // A stored path means an earlier download finished, so no second one starts; only
                // the key's presence is checked, not the file on disk.
                if (isDownloaded(task.fileName)) {
                    return false;
                }
                // A second request for a name already in flight is rejected, because the file
                // name, not the URL, identifies the download.
                if (pending.contains(task.fileName)) {
                    return false;
                }
                pending.add(task.fileName);

                final MMKV kv = getStore(app);

                // For file name a.zip the target is wdtbs/a.zip inside the app's files directory.
                File dest = new File(app.getFilesDir(), "/wdtbs/" + task.fileName);

                // The callbacks take the same lock as this method, so pending and listeners only
                // change under it.
                WDDownload.getInstance().downloadAsyncWithResume(task.url, dest.getAbsoluteFile(), new WDSingleDownloadCallback() {
                    @Override
                    public void onSuccess(File file, long l) {
                        synchronized (lock) {
                            try {
                                // Pending is cleared before the path is written, so if encoding
                                // throws, the exception is swallowed and the name can be
                                // downloaded again.
                                pending.remove(task.fileName);
                                final File f = file;
                                kv.encode("path:" + task.fileName, f.getAbsolutePath());
                                // The loop runs over a copy, so a listener may add or remove
                                // listeners during its callback.
                                for (DownloadCallback callback : new ArrayList<>(listeners)) {
                                    callback.onSuccess(task, f.getAbsolutePath());
                                }
                            } catch (Throwable ignore) {
                            }
                        }
                    }

                    @Override
                    public void onFail(Throwable throwable) {
                        synchronized (lock) {
                            try {
                                pending.remove(task.fileName);
                                for (DownloadCallback callback : listeners) {
                                    callback.onFail(task, throwable);
                                }
                            } catch (Throwable ignore) {
                            }
                        }
                    }

                    @Override
                    public void onDownloadProgress(long progress, long total, float ratio, long seconds) {
                        synchronized (lock) {
                            try {
                                // Only the ratio is forwarded; the byte counts and elapsed seconds
                                // are dropped.
                                for (DownloadCallback callback : listeners) {
                                    callback.onProgress(task, ratio);
                                }
                            } catch (Throwable ignore) {
                            }
                        }
                    }
                });

                // True means a download was started, not that it finished; the outcome arrives
                // through the listeners.
                return true;
            } catch (Throwable ignore) {
                // A null task throws on task.fileName and returns false here; otherwise the name
                // is unmarked so it can be retried.
                if (task != null) {
                    pending.remove(task.fileName);
                }
                return false;
            }
        }
    }

    public static boolean isDownloaded(String fileName) {
        synchronized (lock) {
            try {
                if (app == null) {
                    return false;
                }
                return getStore(app).containsKey("path:" + fileName);
            } catch (Throwable ignore) {
                return false;
            }
        }
    }

    public static boolean isPending(String fileName) {
        synchronized (lock) {
            try {
                if (app == null) {
                    return false;
                }
                return pending.contains(fileName);
            } catch (Throwable ignore) {
                return false;
            }
        }
    }

    /**
     * 获取本地路径（如果已下载）
     */
    public static String getLocalPath(DownloadTask task) {
        synchronized (lock) {
            try {
                if (app == null) return null;
                // Returns the path saved by a successful download, or null when none was stored,
                // init has not run, or task is null.
                return getStore(app).decodeString("path:" + task.fileName);
            } catch (Throwable ignore) {
                return null;
            }
        }
    }

    public static void addListener(DownloadCallback listener) {
        synchronized (lock) {
            // Duplicates by equals are ignored, so each listener is notified once per event.
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public static void removeListener(DownloadCallback listener) {
        synchronized (lock) {
            if (listener != null && listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    public interface DownloadCallback {
        void onSuccess(DownloadTask task, String path);

        void onFail(DownloadTask task, Throwable e);

        void onProgress(DownloadTask task, float ratio);
    }

    /**
     * The store is opened once and cached for all later calls.
     */
    private static MMKV getStore(Context ctx) {
        synchronized (lock) {
            if (store != null) {
                return store;
            }
            try {
                store = MMKV.mmkvWithID("wdx5download");
            } catch (IllegalStateException e) {
                // mmkvWithID throws IllegalStateException while MMKV is not initialized, so the
                // catch initializes it with the context and retries once.
                MMKV.initialize(ctx);
                store = MMKV.mmkvWithID("wdx5download");
            }
            return store;
        }
    }
}
