/*
 * Decides at startup whether the privacy consent screen must appear, and holds back SDK
 * initialization until the user agrees. runAsync configures SdkManager and then takes one of two
 * paths. If consent is still needed, it waits for a FragmentActivity and shows PrivacyDialog.
 * Agreeing updates the privacy state, starts the SDKs and only then completes the task.
 * Disagreeing ends the process. If consent is not needed, it updates the privacy state and
 * completes at once.
 */
package com.fenvolin.qualator.buyer.application.fastapp;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Process;

import androidx.fragment.app.FragmentActivity;

import com.fenvolin.qualator.buyer.application.AppSession;
import com.fenvolin.qualator.buyer.dialog.PrivacyDialog;
import com.fenvolin.qualator.buyer.dialog.privacy.PrivacyManager;
import com.jalnelix.android.lib.taskgraph.Task;
import com.jalnelix.android.lib.taskgraph.TaskGraphHelper;
import com.jalnelix.sdkmanager.api.SdkManager;
import com.qualator.framework.init.InitTaskManager;
import com.yl.lib.sentry.hook.PrivacyResultCallBack;
import com.yl.lib.sentry.hook.PrivacySentry;
import com.yl.lib.sentry.hook.PrivacySentryBuilder;

import framework.window.WindowFocusHelper;

import java.util.HashMap;

public class PrivacyInitTask extends Task  implements Task.AsyncRunner{
    public static final String TASK_NAME = "Privacy";
    public PrivacyInitTask() {
        super(TASK_NAME);
        // The task registers itself as its own async runner, so the real work is in runAsync and
        // completion is reported through the callback rather than by returning from run.
        setAsyncRunner(this);
    }

    @Override
    public void runAsync(final Task.CompletionCallback callback) {
        //统一父类context
        setContext(TaskGraphHelper.getContext());
        boolean isShowPrivacy = AppSession.getInstance().needShowPrivacy();
        HashMap<String,Object> params = new HashMap<>();
        // autoInit is the inverse of the consent check. For example, needShowPrivacy() true gives
        // autoInit false, so the SDKs wait for startInit() in onAgree.
        params.put("autoInit", !isShowPrivacy);
        params.put("cpuCount", Runtime.getRuntime().availableProcessors());

        SdkManager.getInstance().configure(params);

        if (isShowPrivacy) {
            TaskGraphHelper.addActivityListener(new TaskGraphHelper.ActivityListener(){
                @Override
                public void onActivityAvailable(Activity activity) {
                    // Activities that are not FragmentActivity are skipped because the dialog is
                    // added through the support FragmentManager.
                    if (!(activity instanceof FragmentActivity)) {
                        // do nothing
                    } else {
                        showPrivacyDialog((FragmentActivity) activity, callback);
                    }
                }
            });
        } else {
            updatePrivacyState();
            // Completing here releases dependent tasks without any consent UI.
            callback.onComplete();
        }
    }

    private void showPrivacyDialog(final FragmentActivity activity, final Task.CompletionCallback callback) {
        try{
            final PrivacyDialog privacyDialog = PrivacyDialog.newInstance(AppSession.getInstance().isVisitorMode(), activity.getSupportFragmentManager());
            // The listener is stored on a shared singleton, so each call to showPrivacyDialog
            // replaces the previous listener.
            PrivacyManager.INSTANCE.setPrivacyListener(new PrivacyDialog.PrivacyListener() {
                @Override
                public void onAgree() {
                    // Privacy state and agreement are recorded before intercepted tasks and SDK
                    // init run, so those see consent already given. The callback comes last so
                    // dependent tasks start after everything else here.
                    PrivacyInitTask.updatePrivacyState();
                    AppSession.getInstance().markPrivacyAgreed();
                    InitTaskManager.executeInterceptedTasks();
                    WindowFocusHelper.init();
                    SdkManager.getInstance().startInit();
                    callback.onComplete();
                }

                @Override
                public void onDisagree() {
                    // The process is ended and the callback is never completed.
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                }
            });

            // replace into android.R.id.content puts the dialog fragment over the activity's whole
            // content. commitAllowingStateLoss lets the commit proceed even after the activity
            // state has been saved.
            activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, privacyDialog).addToBackStack(null).commitAllowingStateLoss();
        }catch (Exception e){
            // The exception is only printed and the callback is not called, so the task does not
            // complete.
            e.printStackTrace();
        }
    }

    /**
     * This method is public and static so that both the no-dialog path and onAgree can call it.
     * Exceptions are printed rather than thrown, so startup continues.
     */
    public static void updatePrivacyState(){
        try {
            PrivacySentry.Privacy.INSTANCE.updatePrivacyShow();
            PrivacySentry.Privacy.INSTANCE.closeVisitorModel();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        // do nothing
    }

    private void initPrivacySentry(Application application) {
        try {
            PrivacySentryBuilder builder = new PrivacySentryBuilder()
                    .configResultFileName("buyer_privacy")
                    .configVisitorModel(AppSession.getInstance().isVisitorMode())
                    .enableFileResult(false)  //开发，发布可以设置为true或false，看情况了,输出是通过log还是file
                    .configWatchTime(30 * 60 * 1000L) //捕获检测的时间
                    .syncDebug((application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) // 同步debug
                    .configResultCallBack(new PrivacyResultCallBack() {
                        @Override
                        public void onResultCallBack(String result) {
                        }
                    });
            PrivacySentry.Privacy.INSTANCE.init(application, builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
