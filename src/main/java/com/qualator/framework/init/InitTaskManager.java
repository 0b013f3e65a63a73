/*
 * Keeps each bundle's list of init tasks and runs the tasks at runtime points such as application
 * start or the app becoming active. When a bundle's tasks are added, they are filtered by process,
 * stored under the bundle name and run at once for the given runtime. Later, executeTask(runtime)
 * selects every stored task whose runtime mask covers the requested point. Each task is posted to
 * the main thread, a dedicated looper thread or a worker thread. There it waits for all bundles to
 * load and for the tasks and bundles named in its TaskDependence annotation, then runs under a
 * per-class lock. A host interceptor can hold back execution. executeInterceptedTasks then runs
 * every stored task once per task name, in sorted order, under the application runtime.
 */
package com.qualator.framework.init;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.qualator.framework.annotation.Export;
import com.qualator.framework.annotation.TaskDependence;
import com.qualator.framework.bundle.BundleInstaller;
import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.bundle.HostApplication;
import com.qualator.framework.install.HostRuntimeArgs;
import com.qualator.framework.util.TaskExecutor;
import com.qualator.framework.util.ZLogger;
import com.qualator.framework.util.ZUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Export
public final class InitTaskManager {
    private static final ZLogger logger = ZLogger.getDefaultLogger();
    /**
     * Overwritten in the static block before any task is filtered.
     */
    private static boolean isMainProcess = true;
    /**
     * Maps a bundle name to that bundle's filtered tasks; adding tasks again for the same bundle
     * replaces the earlier list.
     */
    private static Map<String, List<InitTask>> mInitTaskMap = new ConcurrentHashMap<>();
    /**
     * Milliseconds between polls in the wait loops below.
     */
    private static final int WAIT_INTERVAL = 100;
    private static final String EXECUTE_TASK = "execute_task";

    private static BundleManager mBundleManager;
    private static HandlerThread mHandlerThread;
    private static Handler mHandler;

    static {
        // Runs when the class is first used, so HostRuntimeArgs must already hold the application
        // by then.
        mBundleManager = BundleManager.getInstance(HostRuntimeArgs.mApplication);
        isMainProcess = ZUtil.isInMainProcess(HostRuntimeArgs.mApplication);
        mHandlerThread = ShadowHandlerThread.newHandlerThread(EXECUTE_TASK, "\u200Bcom.qualator.framework.init.InitTaskManager");
        ShadowThread.setThreadName(mHandlerThread, "\u200Bcom.qualator.framework.init.InitTaskManager").start();
        // HandlerThread.getLooper blocks until the started thread has prepared its looper, so
        // mHandler is usable as soon as the class is initialized.
        mHandler = new Handler(mHandlerThread.getLooper());
    }

    /**
     * Synchronized with executeTask(runtime) so that storing one bundle's tasks and running one
     * runtime's tasks do not interleave. Null or empty lists are ignored, and a bundle whose tasks
     * are all filtered out is not stored at all, so isBundleTaskCompleted treats it as complete.
     */
    public static synchronized void addAndExecuteTask(String bundleName, InitTask.TaskRuntime runtime, List<InitTask> taskList) {
        if (taskList == null || taskList.size() == 0) {
            return;
        }
        List<InitTask> filteredTask = new ArrayList<>();
        //过滤掉只在主进程运行、而当前不在主进程的task
        for (InitTask task : taskList) {
            if (task.runInMainProcessOnly() && !isMainProcess) {
                continue;
            }
            filteredTask.add(task);
        }
        if (filteredTask.size() > 0) {
            mInitTaskMap.put(bundleName, filteredTask);
            executeTask(runtime, filteredTask);
        }
    }

    public static List<InitTask> getInitTaskList(String bundleName) {
        return mInitTaskMap.get(bundleName);
    }

    /**
     * Selects matching tasks from every bundle, so a task stored earlier is offered again each
     * time its runtime fires; canExecute decides whether it actually runs again.
     */
    public static synchronized void executeTask(InitTask.TaskRuntime taskRuntime) {
        List<InitTask> taskList = getTaskList(taskRuntime);
        logger.d("execute task, runtime:" + taskRuntime.getValue() + ", size:" + (taskList == null ? "0" : taskList.size()));
        if (taskList == null || taskList.size() == 0) {
            return;
        }
        executeTask(taskRuntime, taskList);
    }

    /**
     * 执行被拦截的task
     */
    public static void executeInterceptedTasks() {
        List<InitTask> list = new ArrayList<>();
        // Tasks are de-duplicated across bundles by getTaskName; the first one met in map
        // iteration order is kept.
        Set<String> tasks = new HashSet<>();
        for (String key : mInitTaskMap.keySet()) {
            List<InitTask> taskList = mInitTaskMap.get(key);
            for (InitTask task : taskList) {
                if (!tasks.contains(task.getTaskName())) {
                    list.add(task);
                    tasks.add(task.getTaskName());
                }
            }
        }
        // Uses InitTask's natural ordering, so InitTask must be Comparable.
        Collections.sort(list);
        logger.d("execute intercepted task, value:" + list.toString());
        for (InitTask task : list) {
            // Every task is run under the application runtime, whatever its own mask, and the
            // interceptor is not asked again.
            doTask(InitTask.TaskRuntime.application, task);
        }
    }

    private static void executeTask(InitTask.TaskRuntime taskRuntime, List<InitTask> taskList) {
        if (taskList == null || taskList.size() == 0) return;
        //判断是否存在拦截器，如果存在且拦截则不执行
        InitTaskInterceptor taskInterceptor = ((HostApplication) HostRuntimeArgs.mApplication).getInitTaskInterceptor();
        if (taskInterceptor != null && taskInterceptor.intercept()) {
            logger.d("Init task was intercepted, taskRuntime:" + taskRuntime.name() + "," + "size:" + taskList.size());
            return;
        }
        for (InitTask task : taskList) {
            //判断当前的信息是否满足运行条件
            if ((task.taskRuntime() & taskRuntime.getValue()) != taskRuntime.getValue()) {
                continue;
            }
            doTask(taskRuntime, task);
        }
    }

    private static void doTask(final InitTask.TaskRuntime taskRuntime, final InitTask task) {
        if (task == null) {
            return;
        }
        /**
         * 前置判断,是否满足执行条件。
         */
        if (!task.canExecute(taskRuntime)) {
            logger.d("Task conditions are not met and ignored, task: " + task.getClass().getName());
            return;
        }
        // Every branch posts or hands off the work, so a task never runs on the caller's thread;
        // only background tasks that need a Looper use the shared mHandlerThread, one after
        // another.
        if (!task.isBackground()) {
            Handler mainThreadHandler = new Handler(Looper.getMainLooper());
            mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    runTask(taskRuntime, task);
                }
            });
        } else if (task.isBackground() && task.needLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    runTask(taskRuntime, task);
                }
            });
        } else if (task.isBackground() && !task.needLooper()) {
            ZUtil.executeOnThread(new TaskExecutor.MarkedRunnable(new Runnable() {
                @Override
                public void run() {
                    runTask(taskRuntime, task);
                }
            }, "doTask[" + task.getClass().getName() + "]"));
        }
    }

    private static void runTask(InitTask.TaskRuntime taskRuntime, InitTask task) {
        // Runs that share the lock object for this class name take turns, and the condition is
        // checked again inside because another run may have finished while this one waited.
        synchronized (task.getClass().getName()) {
            /**
             * 加锁后再次判断其是否可以执行
             */
            if (!task.canExecute(taskRuntime)) {
                logger.d("Task conditions are not met and ignored, task: " + task.getClass().getName());
                return;
            }
            try {
                long start = SystemClock.elapsedRealtime();
                // Every task first waits for all bundles to load, so a task posted to the main
                // thread blocks the UI until then.
                BundleManager.getInstance(HostRuntimeArgs.mApplication).waitAllBundleLoaded();
                // tasks() must hold fully qualified task class names, because they are compared
                // with getClass().getName(); bundles() holds keys of mInitTaskMap.
                TaskDependence dependence = task.getClass().getAnnotation(TaskDependence.class);
                //判断此任务依赖的task任务是否执行完成
                if (dependence != null && dependence.tasks() != null && dependence.tasks().length > 0) {
                    waitPriorTaskCompleted(task, dependence.tasks());
                }
                //判断此任务依赖的bundle是否都完成检测
                if (dependence != null && dependence.bundles() != null && dependence.bundles().length > 0) {
                    waitPriorBundleTaskCompleted(task, dependence.bundles());
                }
                task.run(taskRuntime);
                long spentTime = SystemClock.elapsedRealtime() - start;
                logger.d("execute task, task name:" + task.getClass().getName() + ",spent time:" + spentTime + ", process name:" + ZUtil.getCurProcessName(HostRuntimeArgs.mApplication) + ",runtime:" + taskRuntime.getValue());
                // The measured time includes the bundle and dependency waits above, not only
                // task.run.
                if (spentTime > 1500) {
                    //todo task太耗时
                    logger.e("execute task[" + task.getClass().getName() + "] spent too much time:" + spentTime);
                }
            } catch (Throwable e) {
                // Anything thrown by the task or the waits is logged and swallowed, and the
                // finally block raises the run count either way.
                logger.e("execute task[" + task.getClass().getName() + "] error", e);
            } finally {
                task.increaseRunTimes();
            }
        }
    }

    /**
     * Re-checks after each timed wait of WAIT_INTERVAL ms on the thread name's monitor, with no
     * upper limit; going past 3000 ms only logs and prints the call stack after the wait has
     * ended.
     */
    private static void waitPriorTaskCompleted(InitTask task, String[] tasks) {
        long start = SystemClock.elapsedRealtime();
        if (!isPriorTaskCompleted(task, tasks)) {
            String threadName = Thread.currentThread().getName();
            synchronized (threadName) {
                while (true) {
                    if (isPriorTaskCompleted(task, tasks)) {
                        break;
                    }
                    try {
                        threadName.wait(WAIT_INTERVAL);
                    } catch (Throwable ignored) {/* ignored */}
                }
            }
        }
        long spentTime = SystemClock.elapsedRealtime() - start;
        if (spentTime > 3000) {
            logger.e("wait prior task completed spent too much time:" + spentTime + ", task name:" + task.getClass().getName());
            //todo 等待task超时
            ZUtil.printMethodCallStack();
        }
    }

    /**
     * Same polling scheme as waitPriorTaskCompleted, applied to the bundles named in the
     * annotation.
     */
    private static void waitPriorBundleTaskCompleted(InitTask task, String[] bundles) {
        long start = SystemClock.elapsedRealtime();
        if (!isPriorBundleTaskCompleted(task, bundles)) {
            String threadName = Thread.currentThread().getName();
            synchronized (threadName) {
                while (true) {
                    if (isPriorBundleTaskCompleted(task, bundles)) {
                        break;
                    }
                    try {
                        threadName.wait(WAIT_INTERVAL);
                    } catch (Throwable ignored) {/* ignored */}
                }
            }
        }
        long spendTime = SystemClock.elapsedRealtime() - start;
        if (spendTime > 3000) {
            logger.e("wait prior bundle task completed spent too much time:" + spendTime + ", task name:" + task.getClass().getName());
            //todo bundle 检测太耗时
            ZUtil.printMethodCallStack();
        }
    }

    /**
     * 判断依赖的bundle是否都检测完成
     *
     * @param task    当前task
     * @param bundles 依赖的bundle列表
     * @return return true:检测完成 false：检测未完成
     */
    private static boolean isPriorBundleTaskCompleted(InitTask task, String[] bundles) {
        if (bundles == null || bundles.length == 0) {
            return true;
        }
        for (String bundle : bundles) {
            // Before each bundle it polls until all bundles are loaded; runTask has already waited
            // for that, so normally this loop is skipped.
            if (!mBundleManager.isAllBundleLoaded()) {
                String threadName = Thread.currentThread().getName();
                synchronized (threadName) {
                    while (true) {
                        if (mBundleManager.isAllBundleLoaded()) {
                            break;
                        }
                        try {
                            //等待所有bundle加载完成
                            threadName.wait(WAIT_INTERVAL);
                        } catch (InterruptedException ignored) {/* ignored */}
                    }
                }
            }
            //依赖的bundle未安装时，不再等待
            if (!BundleInstaller.getInstance().installBundleSync(bundle)) {
                logger.e("The name of the bundle is not install when the pre-configuration task is configured, task name:" + task.getClass().getName());
                continue;
            }
            //如果安装完成，则检测此bundle对应的初始化任务是否完成
            if (!isBundleTaskCompleted(bundle)) {
                logger.v("wait prior task completed, task name:" + task.getClass().getName() + ", dependence bundle:" + bundle);
                return false;//安装完成，但是检测未完成
            }

        }
        return true;//全部检测完成
    }

    /**
     * 判断pre指定的任务是否执行完成
     *
     * @param task  当前任务
     * @param pres 当前任务依赖的其它任务
     * @return return true:任务完成 false:任务为完成
     */
    private static boolean isPriorTaskCompleted(InitTask task, String[] pres) {
        if (pres == null || pres.length == 0) {
            return true;
        }
        Set<String> taskNames = new HashSet<>();
        for (String temp : pres)
            taskNames.add(temp);

        for (String priTaskName : pres) {
            // For each name not yet stored, this waits until a task of that class is added or all
            // bundles are loaded; once all are loaded, a name that never appeared is simply
            // ignored.
            if (!mBundleManager.isAllBundleLoaded() && !isTaskExist(priTaskName)) {
                String threadName = Thread.currentThread().getName();
                synchronized (threadName) {
                    while (true) {
                        if (mBundleManager.isAllBundleLoaded()) {
                            break;
                        }
                        if (isTaskExist(priTaskName)) {
                            break;
                        }

                        try {
                            //等待bundle加载完成或依赖的任务被添加
                            threadName.wait(WAIT_INTERVAL);
                        } catch (InterruptedException ignored) {/* ignored */}
                    }
                }
            }
        }
        // A dependency counts as done only when every stored task of that class has executed, so a
        // class stored under two bundles must have run in both.
        for (InitTask priTask : getAllTaskList()) {
            if (!taskNames.contains(priTask.getClass().getName())) {
                continue;
            }
            //如果依赖指定的前置任务（pres）没有执行完成,那么等待它们执行完成
            if (!priTask.hasExecuted()) {
                logger.v("wait prior task completed, task name:" + task.getClass().getName() + ", dependence task:" + priTask.getClass().getName());
                return false;
            }
        }
        return true;
    }

    /**
     * 判断此{@code bundle}安装时对应的task任务是否已经执行完成
     *
     * @param bundle bundle
     * @return return true:bundle所对应的task任务已经执行完成 false：bundle对应的task未执行完成
     */
    private static boolean isBundleTaskCompleted(String bundle) {
        // Only tasks with isCheckTask hold a bundle back; a bundle with no stored tasks counts as
        // complete.
        List<InitTask> bundleTaskList = mInitTaskMap.get(bundle);
        if (bundleTaskList != null && bundleTaskList.size() > 0) {
            for (InitTask bundleTask : bundleTaskList) {
                //判断task是否执行完成,如果完成或者不需要检测，则继续检测下一个
                if (bundleTask.hasExecuted() || !bundleTask.isCheckTask()) {
                    continue;
                }
                return false;//调度任务未完成
            }
        }
        return true;
    }

    /**
     * 判断此{@code taskName}对应的任务是否已经添加到调度系统中
     *
     * @param taskName 任务名称
     * @return true:已添加 false:未添加
     */
    private static boolean isTaskExist(String taskName) {
        // Rebuilds the name set from all stored tasks on every call, so each poll costs time in
        // proportion to the total task count.
        List<InitTask> taskList = getAllTaskList();
        Set<String> priTaskNames = new HashSet<>();
        for (InitTask task : taskList) {
            priTaskNames.add(task.getClass().getName());
        }
        return priTaskNames.contains(taskName);
    }

    private static List<InitTask> getAllTaskList() {
        // Returns null rather than an empty list when nothing is stored; otherwise it returns a
        // new list, so callers can iterate it while tasks are being added.
        if (mInitTaskMap == null || mInitTaskMap.size() == 0) {
            return null;
        }
        List<InitTask> tasks = new ArrayList<>();
        Collection<List<InitTask>> taskList = mInitTaskMap.values();
        for (List<InitTask> task : taskList) {
            tasks.addAll(task);
        }
        return tasks;
    }

    /**
     * Same mask test as in executeTask(runtime, list), applied across all bundles; the order of
     * the map's values decides the run order.
     */
    private static List<InitTask> getTaskList(InitTask.TaskRuntime taskRuntime) {
        if (mInitTaskMap == null || mInitTaskMap.size() == 0) {
            return null;
        }
        List<InitTask> tasks = new ArrayList<>();
        Collection<List<InitTask>> taskList = mInitTaskMap.values();
        for (List<InitTask> task : taskList) {
            for (InitTask runtimeTask : task) {
                //判断当前的信息是否满足运行条件
                if ((runtimeTask.taskRuntime() & taskRuntime.getValue()) != taskRuntime.getValue()) {
                    continue;
                }
                tasks.add(runtimeTask);
            }
        }
        return tasks;
    }
}
