/*
 * Base for startup work run at app launch, on return to the foreground or on page switches. A
 * subclass supplies execute and may override hooks for its trigger flag, thread, process, looper
 * and minimum interval. canExecute gates a run using a per-instance run counter and a last-run
 * time that increaseRunTimes stores in the task_info preferences, so the counter resets with each
 * process while the time limit carries over restarts. Equality uses class name, isBackground and
 * trigger flag, while sort order comes from the TaskDependence annotation.
 */
package com.qualator.framework.init;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualator.framework.annotation.CheckTask;
import com.qualator.framework.annotation.Export;
import com.qualator.framework.install.HostRuntimeArgs;

/**
 * 所有的初始化任务必须实现的基类
 */
@Export
public abstract class InitTask implements Comparable<InitTask> {
    // 初始化任务默认运行在应用启动异步任务中
    public static final int FLAG_APPLICATION = 1;
    // 当应用进入前台时，需要触发的初始化任务，即可能执行好几次的任务
    public static final int FLAG_ACTIVE = 2;
    // 当应用上发生页面切换时候做的初始化
    public static final int FLAG_PAGE_SWITCH = 4;

    /**
     * Fifteen seconds in milliseconds (1000 * 15 = 15000); canExecute uses it as the throttle for
     * tasks whose taskRuntime is none of the three single flags.
     */
    private static final int DEFAULT_MIN_INTERVAL = 1000 * 15;
    private static int CHECK_TASK = 1;
    private static int NOT_CHECK_TASK = -1;
    /**
     * Counts increaseRunTimes calls on this instance only; it is not persisted, so it starts at
     * zero in each process.
     */
    private int mExecuteCount;
    // 是否为health check的task
    private int mIsCheckTask = 0;

    @Export
    public enum TaskRuntime {
        application(FLAG_APPLICATION),
        active(FLAG_ACTIVE),
        page_switch(FLAG_PAGE_SWITCH),
        ;

        private final int mValue;

        TaskRuntime(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            // Prints the flag number, e.g. active gives "2".
            return "" + getValue();
        }
    }

    protected abstract void execute(TaskRuntime runtime);

    protected boolean isBackground() {
        return true;
    }

    /**
     * 默认是应用启动的task
     */
    protected int taskRuntime() {
        return InitTask.TaskRuntime.application.getValue();
    }

    public boolean isCheckTask() {
        return getClass().getAnnotation(CheckTask.class) != null;
    }

    /**
     * 当前任务是否仅仅在主进程中运行
     */

    protected boolean runInMainProcessOnly() {
        return true;
    }

    public void increaseRunTimes() {
        mExecuteCount++;
        updateLastTaskExecuteTime();
    }

    public boolean hasExecuted() {
        return mExecuteCount > 0;
    }

    /**
     * 这个任务是否需要调用Looper.loop的
     */
    public boolean needLooper() {
        return false;
    }

    // 子类可以实现此方法，当且仅当启动流程强制执行此任务的时候返回true
    protected boolean forceExecute() {
        return false;
    }

    public boolean canExecute(TaskRuntime runtime) {
        boolean canExec = true;
        long interval = getMinInterval();
        // A startup run with no interval is allowed only until this instance has recorded a run.
        if (runtime.getValue() == TaskRuntime.application.getValue() && interval <= 0) {
            canExec = !hasExecuted();
        } else {
            // A taskRuntime such as 3 (application plus active) matches none of the single flags;
            // on a non-startup trigger that is not forced, the interval becomes 15000 ms. Example:
            // last run at 100000, now 110000, gap 10000 < 15000, so false.
            if (isMultiPointTrigger() && runtime.getValue() != TaskRuntime.application.getValue() && !forceExecute()) {
                // 有些生命周期事件触发的任务，防止相隔太短时间有多次重复调的情况
                interval = DEFAULT_MIN_INTERVAL;
            }
            long lastInitTaskExecuteTime = getLastTaskExecuteTime();
            // A task never run reads 0, so the gap is the whole clock value and passes; Math.abs
            // measures the gap even when the clock now reads earlier than the stored time, and an
            // interval of 0 always passes.
            canExec = Math.abs(System.currentTimeMillis() - lastInitTaskExecuteTime) >= interval;
        }
        return canExec;
    }

    /**
     * 表示这个任务最短的执行间隔
     */
    protected long getMinInterval() {
        return 0;
    }

    private void updateLastTaskExecuteTime() {
        SharedPreferences sp = getSharedPreferences();
        // Keyed by the simple class name, so all instances of the class share one record; commit
        // writes synchronously. HostRuntimeArgs.mApplication must be set before this or the read
        // below runs.
        sp.edit().putLong(this.getClass().getSimpleName(), System.currentTimeMillis()).commit();
    }

    private long getLastTaskExecuteTime() {
        return getSharedPreferences().getLong(this.getClass().getSimpleName(), 0);
    }

    private static SharedPreferences getSharedPreferences() {
        return HostRuntimeArgs.mApplication.getSharedPreferences("task_info", Context.MODE_PRIVATE);
    }

    private boolean isMultiPointTrigger() {
        return taskRuntime() != TaskRuntime.application.getValue() && taskRuntime() != TaskRuntime.active.getValue() && taskRuntime() != TaskRuntime.page_switch.getValue();
    }

    @Override
    public boolean equals(Object o) {
        boolean isEqual = false;
        if (o instanceof InitTask) {
            InitTask otherTask = (InitTask) o;
            // hashCode uses the name alone, which still gives equal tasks the same hash.
            if (otherTask.getTaskName().equals(getTaskName()) && otherTask.isBackground() == isBackground() && otherTask.taskRuntime() == taskRuntime()) {
                isEqual = true;
            }
        }
        return isEqual;
    }

    @Override
    public int hashCode() {
        return getTaskName().hashCode();
    }

    public String getTaskName() {
        return getClass().getName();
    }

    /**
     * 依赖（TaskDependence 所列任务与插件）少的任务排在前面。
     */
    @Override
    public int compareTo(InitTask another) {
        // Example: a task listing tasks {A, B} and bundles {x} counts 3 and an unannotated one 0,
        // so 0 - 3 < 0 puts the unannotated task first.
        return dependenceCount(this) - dependenceCount(another);
    }

    private static int dependenceCount(InitTask task) {
        com.qualator.framework.annotation.TaskDependence dependence =
                task.getClass().getAnnotation(com.qualator.framework.annotation.TaskDependence.class);
        return dependence == null ? 0 : dependence.tasks().length + dependence.bundles().length;
    }

    public void run(TaskRuntime runtime) {
        execute(runtime);
    }
}
