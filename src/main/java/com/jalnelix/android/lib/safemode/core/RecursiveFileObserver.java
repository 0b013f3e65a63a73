/*
 * Watches a directory and all its subdirectories by giving each directory its own inner
 * FileObserver, which forwards events to the subclass's onEvent with the path joined to that
 * directory. startWatching scans the tree on SafeModeExecutor. It starts the inner observers only
 * if no stopWatching or restart has replaced the list meanwhile; both methods lock on the
 * instance. The outer FileObserver's own watch is never started, because an inner observer covers
 * the root.
 */
package com.jalnelix.android.lib.safemode.core;

import android.os.FileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import melrelor.safemode.SafeModeExecutor;

/**
 * 递归监听目录及其所有子目录
 */
public abstract class RecursiveFileObserver extends FileObserver {

    /**
     * Null until startWatching is called; the background scan then fills it. It holds one
     * observer per directory, the root included.
     */
    private List<SubdirectoryObserver> subObservers;
    /**
     * Kept so the background scan knows where to start and which mask to give each inner observer.
     */
    private String rootPath;
    private int eventMask;

    public RecursiveFileObserver(String path) {
        this(path, FileObserver.ALL_EVENTS);
    }

    public RecursiveFileObserver(String path, int mask) {
        super(path, mask);
        this.rootPath = path;
        this.eventMask = mask;
    }

    @Override
    public synchronized void startWatching() {
        // A second call while watching returns at once; after stopWatching the field is null again
        // and a fresh scan runs.
        if (subObservers != null) {
            return;
        }
        final List<SubdirectoryObserver> observers = new ArrayList<SubdirectoryObserver>();
        // The empty list is published before the scan so that concurrent calls see watching as
        // started; its identity also lets the scan tell whether it is still current.
        subObservers = observers;

        SafeModeExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<SubdirectoryObserver> found = new ArrayList<SubdirectoryObserver>();
                Stack<String> stack = new Stack<String>();
                stack.push(rootPath);
                try {
                    String currentPath;
                    // Depth-first walk with an explicit stack. Every popped directory gets an
                    // observer, even one whose listing returns null, and only directories present
                    // during the scan are covered.
                    while (!stack.empty()) {
                        currentPath = stack.pop();
                        found.add(new SubdirectoryObserver(currentPath, eventMask));
                        File[] files = new File(currentPath).listFiles();
                        if (files == null) {
                            continue;
                        }
                        for (int i = 0; i < files.length; i++) {
                            if (files[i] == null) {
                                continue;
                            }
                            if (!files[i].isDirectory() || !files[i].exists()) {
                                continue;
                            }
                            if (!files[i].getName().equals(".") && !files[i].getName().equals("..")) {
                                stack.push(files[i].getPath());
                            }
                        }
                    }

                    // If stopWatching or a newer startWatching replaced the list during the scan,
                    // the found observers are dropped unstarted; an exception anywhere in the scan
                    // leaves nothing started.
                    synchronized (RecursiveFileObserver.this) {
                        if (subObservers != observers) {
                            return;
                        }
                        for (int i = 0; i < found.size(); i++) {
                            observers.add(found.get(i));
                            found.get(i).startWatching();
                        }
                    }
                } catch (Exception e) {
                    // 忽略监听启动失败
                }
            }
        });
    }

    @Override
    public synchronized void stopWatching() {
        if (subObservers == null) {
            return;
        }

        // Stops each inner observer and nulls the list, which also makes a still-running scan
        // discard its results.
        for (int i = 0; i < subObservers.size(); i++) {
            subObservers.get(i).stopWatching();
        }
        subObservers.clear();
        subObservers = null;
    }

    private final class SubdirectoryObserver extends FileObserver {
        private String path;

        SubdirectoryObserver(String path, int mask) {
            super(path, mask);
            this.path = path;
        }

        @Override
        public void onEvent(final int event, final String path) {
            // Example: this.path "/d" and name "a.txt" give "/d/a.txt"; a null name, as for events
            // on the directory itself, stays null.
            final String fullPath = path == null ? null : this.path + "/" + path;

            RecursiveFileObserver.this.onEvent(event, fullPath);
        }
    }
}
