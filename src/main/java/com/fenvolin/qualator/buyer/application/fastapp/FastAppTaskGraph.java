/*
 * Builds the startup task graph. It creates the listed tasks and makes each one depend on the
 * WdbCrash, bugly and Tinker tasks. It then registers all of them and attaches a listener. All
 * other ordering comes from the dependency names that each task declares in its own constructor.
 * startWithApplicationLike lets the caller run the Tinker task directly, outside graph scheduling.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraph;

import java.util.ArrayList;
import java.util.List;

public class FastAppTaskGraph extends TaskGraph {
    /**
     * Kept as a field so startWithApplicationLike can give applicationLike to the same instance
     * that the graph holds.
     */
    final TinkerTask tinkerTask;

    public FastAppTaskGraph() {
        super("FastAppTaskGraph");
        List<Task> tasks = new ArrayList<>();
        tasks.add(new AppConfigTask());
        tasks.add(new AppGuardTask());
        tasks.add(new AppLoginTask());
        tasks.add(new DynamicUrlRouterTask());
        tasks.add(new DyncDeployTask());
        tasks.add(new EmergencyTipCoreTask());
        tasks.add(new EmoticonManagerTask());
        tasks.add(new FlutterTask());
        tasks.add(new HbWtTask());
        tasks.add(new HttpAndDnsTask());
        tasks.add(new ImageCompressTask());
        tasks.add(new ImageCoreTask());
        tasks.add(new MediaCreateSdkTask());
        tasks.add(new VDPlayerTask());
        tasks.add(new TaskMergeFourTask());
        tasks.add(new TaskMergeThreeTask());
        tasks.add(new CommonInitTask());
        tasks.add(new SdkInitTask());
        tasks.add(new ServiceInitTask());
        tasks.add(new SentryConfigTask());
        tasks.add(new SplashConfigTask());
        tasks.add(new ThorTask());
        tasks.add(new UtTask());
        tasks.add(new SybeZaTask());
        tasks.add(new VDynamicTask());
        tasks.add(new WdRefreshTask());
        tasks.add(new TalkTask());
        tasks.add(new WebViewTask());
        tasks.add(new ComponentInitTask());
        tasks.add(new AutoPermissionTask());
        tasks.add(new HWMarketChannelTask());
        tasks.add(new WDNavMainTask());
        tasks.add(new WdTransactionTask());
        tasks.add(new UpdateFacadeTask());
        tasks.add(new ShareSdkTask());
        tasks.add(new AddBuglyExtraInfoTask());

        // 上面所有任务都依赖以下三个任务。
        Task wdbCrashTask = new WdbCrashTask();
        Task buglyTask = new BuglyTask();
        tinkerTask = new TinkerTask();

        // Only the tasks listed so far get the three base dependencies. The base tasks are
        // appended afterwards, so none of them depends on itself or on another base task.
        for (Task task : tasks) {
            task.addDependencies(wdbCrashTask.getName(), buglyTask.getName(), tinkerTask.getName());
        }
        tasks.add(wdbCrashTask);
        tasks.add(buglyTask);
        tasks.add(tinkerTask);

        // Every task, base tasks included, is registered exactly once, after all the dependencies
        // above are set.
        for (Task task : tasks) {
            addTask(task);
        }
        setListener(new FastAppGraphListener());
    }

    /**
     * Sets applicationLike, then calls run on the calling thread. Once Tinker reports it is
     * installed, TinkerTask's static flag makes any later run return at once.
     */
    public void startWithApplicationLike(Object applicationLike) {
        tinkerTask.setApplicationLike(applicationLike);
        tinkerTask.run();
    }
}
