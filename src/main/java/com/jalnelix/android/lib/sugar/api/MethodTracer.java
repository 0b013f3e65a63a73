package com.jalnelix.android.lib.sugar.api;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Times the methods that the build instruments with enter/exit calls: each thread keeps its own
 * stack of open calls as {@link MethodNode}s; a call that took at least the threshold given at
 * its entry is logged. Calls deeper than the given maximum level are not followed. Off unless
 * the library is built for debugging ({@link SugarBuildConfig#DEBUG}) or switched on.
 */
public final class MethodTracer {
    private static final String TAG = "MethodTracer";

    public static final MethodTracer INSTANCE = new MethodTracer();
    /** The same tracer, under the name the instrumented code of some modules uses. */
    public static final MethodTracer tracer = INSTANCE;

    private volatile boolean enabled = SugarBuildConfig.DEBUG;

    private final ThreadLocal<Deque<Entry>> stacks = new ThreadLocal<Deque<Entry>>() {
        @Override
        protected Deque<Entry> initialValue() {
            return new ArrayDeque<>();
        }
    };

    private static final class Entry {
        final MethodNode node;
        final int thresholdMillis;

        Entry(MethodNode node, int thresholdMillis) {
            this.node = node;
            this.thresholdMillis = thresholdMillis;
        }
    }

    private MethodTracer() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void onMethodEnter(int thresholdMillis, int maxLevel, int level, String className,
                              String methodName, String desc) {
        if (!enabled || level > maxLevel) {
            return;
        }
        Deque<Entry> stack = stacks.get();
        MethodNode node = new MethodNode();
        node.setClassName(className);
        node.setMethodName(methodName);
        node.setDesc(desc);
        node.setLevel(level);
        node.setThreadName(Thread.currentThread().getName());
        node.setThreadId((int) Thread.currentThread().getId());
        node.setStartTime(System.currentTimeMillis());
        Entry parent = stack.peek();
        if (parent != null) {
            node.setParent(parent.node);
            parent.node.addChild(node);
        }
        stack.push(new Entry(node, thresholdMillis));
    }

    public void onMethodEnter(int thresholdMillis, int maxLevel, int level, String className,
                              String methodName, String desc, Object thisObject) {
        onMethodEnter(thresholdMillis, maxLevel, level, className, methodName, desc);
    }

    public void onMethodExit(int maxLevel, int level, String className, String methodName, String desc) {
        if (!enabled || level > maxLevel) {
            return;
        }
        Deque<Entry> stack = stacks.get();
        // Calls left open by an exception are closed with the method that now returns.
        while (!stack.isEmpty()) {
            Entry entry = stack.pop();
            MethodNode node = entry.node;
            node.setEndTime(System.currentTimeMillis());
            boolean matches = methodName != null && methodName.equals(node.getMethodName())
                    && className != null && className.equals(node.getClassName());
            if (matches) {
                if (node.getCostTimeMillis() >= entry.thresholdMillis) {
                    Log.d(TAG, node.toString());
                    MethodStackManager.INSTANCE.record(node);
                }
                return;
            }
        }
    }

    public void onMethodExit(int maxLevel, int level, String className, String methodName, String desc,
                             Object thisObject) {
        onMethodExit(maxLevel, level, className, methodName, desc);
    }
}
