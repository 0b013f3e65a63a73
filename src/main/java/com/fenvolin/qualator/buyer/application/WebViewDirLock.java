/*
 * Holds an exclusive file lock marking that this process owns the default WebView data directory.
 * acquire keeps its own lock only when WebView's lock file in the app data directory is free, and
 * otherwise releases and closes everything and returns null. close releases the lock and then
 * closes the file.
 */
package com.fenvolin.qualator.buyer.application;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

final class WebViewDirLock implements Closeable {
    private final RandomAccessFile lockFile;
    private final FileLock fileLock;

    private WebViewDirLock(RandomAccessFile lockFile, FileLock fileLock) {
        this.lockFile = lockFile;
        this.fileLock = fileLock;
    }

    static WebViewDirLock acquire(File filesDir, File appDataDir) throws IOException {
        // Opening in rw mode creates the lock file if it is missing.
        RandomAccessFile file = new RandomAccessFile(
                new File(filesDir, "webview_startup.lock"),
                "rw");
        FileLock lock = null;
        boolean kept = false;
        try {
            // Keep the lock only while WebView's own data lock is not held elsewhere.
            lock = file.getChannel().tryLock();
            // Own lock first, then the WebView lock check; an IOException from either still
            // releases and closes in finally.
            if (lock != null && !isLocked(new File(appDataDir, "app_webview/webview_data.lock"))) {
                kept = true;
                return new WebViewDirLock(file, lock);
            }
            return null;
        } catch (OverlappingFileLockException ignored) {
            return null;
        } finally {
            if (!kept) {
                try {
                    if (lock != null) {
                        lock.release();
                    }
                } finally {
                    file.close();
                }
            }
        }
    }

    /**
     * A missing file counts as unlocked; a null tryLock means another process holds it, and
     * OverlappingFileLockException means this process already does.
     */
    static boolean isLocked(File file) throws IOException {
        if (!file.exists()) return false;
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            FileLock l = raf.getChannel().tryLock();
            if (l == null) return true;
            l.release();
            return false;
        } catch (OverlappingFileLockException e) {
            return true;
        }
    }

    @Override
    public void close() throws IOException {
        try {
            // The file is closed even when release throws.
            fileLock.release();
        } finally {
            lockFile.close();
        }
    }
}
