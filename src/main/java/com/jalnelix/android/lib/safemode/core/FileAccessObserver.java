/*
 * Collects the paths of files that are accessed or opened under a watched directory tree into two
 * static sets shared by every instance. It hands them back as a list, preferring the accessed
 * paths. Events arrive through RecursiveFileObserver with full paths, and clearRecords empties
 * both sets.
 */
package com.jalnelix.android.lib.safemode.core;

import android.os.FileObserver;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 监听文件的访问与打开事件，记录对应的文件路径
 */
public class FileAccessObserver extends RecursiveFileObserver {

    private static final int EVENT_MASK = FileObserver.ACCESS | FileObserver.OPEN;
    /**
     * Static and copy-on-write: every observer writes here from its event thread while readers
     * copy the contents, and the set drops repeated paths.
     */
    private static final Set<String> accessedPaths = new CopyOnWriteArraySet<String>();
    private static final Set<String> openedPaths = new CopyOnWriteArraySet<String>();

    public FileAccessObserver(String path) {
        super(path, EVENT_MASK);
    }

    @Override
    public void onEvent(int event, String path) {
        // Events on the watched directory itself arrive with a null path from SubdirectoryObserver
        // and are ignored.
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // Masking with ALL_EVENTS strips flag bits outside the event codes, so an OPEN that also
        // carries a flag bit still matches the OPEN case.
        switch (event & FileObserver.ALL_EVENTS) {
            case FileObserver.ACCESS: {
                try {
                    accessedPaths.add(path);
                } catch (Throwable t) {
                    // ignore
                }
                break;
            }

            case FileObserver.OPEN: {
                try {
                    openedPaths.add(path);
                } catch (Throwable t) {
                    // ignore
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * 清空访问信息
     */
    public static void clearRecords() {
        accessedPaths.clear();
        openedPaths.clear();
    }

    /**
     * 获取被访问的文件列表，没有访问记录时返回被打开的文件列表
     */
    public static ArrayList<String> getAccessedPaths() {
        ArrayList<String> finalAccessedPaths = new ArrayList<String>();

        // accessed 如果有的话，优先使用
        Set<String> accessedPaths = FileAccessObserver.accessedPaths;

        // Example: accessed empty and opened {a, b} gives [a, b]; accessed {a} gives [a] whatever
        // was opened. The result is always a new list.
        if (!accessedPaths.isEmpty()) {
            finalAccessedPaths.addAll(accessedPaths);
        } else {
            // 如果没有访问，使用打开的
            finalAccessedPaths.addAll(openedPaths);
        }
        return finalAccessedPaths;
    }
}
