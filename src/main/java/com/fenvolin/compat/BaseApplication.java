/*
 * Application subclass that tracks activities process-wide through a LifecycleForwarder registered
 * in onCreate. It keeps weak references to live activities in creation order and enforces
 * per-class instance limits taken from the ActivityInstance annotation. It counts created and
 * started activities and sends in-package broadcasts when the activity list changes or the started
 * count crosses zero (foreground/background). CrossActivityCallback listeners hear about the first
 * creation, every post-create, the first start, the last stop and the last destruction. Listeners
 * registered late get onCreated and onStarted replayed for the first activity through main-thread
 * CallbackDispatcher posts. onCreate also stores the installed version name into Globals.
 */
package com.fenvolin.compat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.Globals;
import com.fenvolin.strict.ActivityInstance;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseApplication extends Application {
    private static final String TAG = "BaseApplication";

    public static final String ACTION_APPLICATION_LIFE_CYCLE_CHANGE = "com.qualator.APP_LIFE_CYCLE";
    public static final String EXTRA_LIFE_STATUS = "life_status";
    
    public static final String ACTION_ACTIVITY_LIST_CHANGE = "com.qualator.ACTIVITY_LIST_CHANGE";
    public static final String EXTRA_ACTIVITY_COUNT = "activity_count";

    /**
     * Static main-looper handler shared by runOnUiThread and the replay posts, so both always run
     * on the UI thread.
     */
    private static final Handler mAppHandler = new Handler(Looper.getMainLooper());

    /**
     * Copy-on-write so listeners can be added or removed while a dispatch loop is iterating.
     */
    private final List<CrossActivityCallback> mCrossActivityLifecycleCallbacks = new CopyOnWriteArrayList<>();
    /**
     * Activities created and not yet destroyed.
     */
    private final AtomicInteger mCreationCount = new AtomicInteger();
    /**
     * Activities started and not yet stopped; zero means the app is in the background.
     */
    private final AtomicInteger mStartCount = new AtomicInteger();
    /**
     * Set only when the created count goes from 0 to 1 while at least one listener is registered;
     * it is the target of replayed events.
     */
    private WeakReference<Activity> mFirstActivity;
    /**
     * Kept in creation order; getTopicActivity treats the last entry as the top.
     */
    private List<WeakReference<Activity>> mActivitys = new CopyOnWriteArrayList<>();
    /**
     * Per-activity-class lists used only for ActivityInstance limits.
     */
    private Map<Class, List<WeakReference<Activity>>> mInstances = new ConcurrentHashMap<>();
    private Context mBaseContext;
    /**
     * Data string and timestamp from the most recent pre-create whose intent carried a data URI.
     */
    private String mPreCreatedIntentData;
    private long mPreCreatedTimeMs;

    public static void runOnUiThread(Runnable runnable) {
        mAppHandler.post(runnable);
    }

    /**
     * True only if some running process matches both this pid and the package name, so secondary
     * processes with a suffixed name return false; a null list or any exception also gives false.
     */
    public static boolean isMainProcess(Context context) {
        try {
            List<ActivityManager.RunningAppProcessInfo> infos = PrivacyProxyCall.Proxy.getRunningAppProcesses((ActivityManager) context.getSystemService(ACTIVITY_SERVICE));
            String mainProcessName = context.getPackageName();
            int myPid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null callback is ignored. Replays are posted rather than called directly, so they run on
     * the main thread after this method returns, and only if mFirstActivity is set and still
     * alive.
     */
    public void registerCrossActivityLifecycleCallback(CrossActivityCallback callback) {
        if (callback == null) {
            new RuntimeException("registerCrossActivityLifecycleCallback must not be null").fillInStackTrace();
            return;
        }

        mCrossActivityLifecycleCallbacks.add(callback);
        if (mCreationCount.get() > 0) {
            mAppHandler.post(new CallbackDispatcher(this, callback,"onCreated"));
        }
        if (mStartCount.get() > 0) {
            mAppHandler.post(new CallbackDispatcher(this,callback,"onStarted"));
        }
    }

    public void unregisterCrossActivityLifecycleCallback(CrossActivityCallback callback) {
        mCrossActivityLifecycleCallbacks.remove(callback);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Base context is used below for the package manager fallback.
        mBaseContext = getBaseContext();
        try {
            // 通过反射写入Globals.sInstalledVersionName
            String globalVersionName = getAppVersionName();
            // A non-empty subclass override of getAppVersionName wins; otherwise the name comes
            // from the package manager.
            String versionName = TextUtils.isEmpty(globalVersionName) ? PrivacyProxyCall.Proxy.getPackageInfo(mBaseContext.getPackageManager(),mBaseContext.getPackageName(),0).versionName:globalVersionName;
            Field sIntsalledVersionName = Globals.class.getDeclaredField("sInstalledVersionName");
            sIntsalledVersionName.setAccessible(true);
            sIntsalledVersionName.set(null, versionName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // From here on, every activity lifecycle event passes through LifecycleForwarder.
        registerActivityLifecycleCallbacks(new LifecycleForwarder(this));
    }

    class LifecycleForwarder implements ActivityLifecycleCallbacks {
        final BaseApplication owner;

        LifecycleForwarder(BaseApplication owner) {
            this.owner = owner;
        }

        @Override
        public void onActivityPreCreated(Activity activity, Bundle bundle) {
            // The pre-created callback is only delivered on API 29 and later. Intents without data
            // leave the previous values in place.
            if(activity.getIntent() != null && activity.getIntent().getData() != null) {
                mPreCreatedIntentData = activity.getIntent().getDataString();
                mPreCreatedTimeMs = System.currentTimeMillis();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            WeakReference<Activity> activityRef = new WeakReference<>(activity);
            // The instance limit runs first and may finish the oldest instance of this class
            // before the new activity joins the global list.
            activityCreate(activity);
            addActivity(activity);

            // getAndIncrement returns the old value, so 0 marks the first live activity. With no
            // listeners the counter still rises but mFirstActivity stays unset.
            if (mCreationCount.getAndIncrement() == 0 && !mCrossActivityLifecycleCallbacks.isEmpty()) {
                mFirstActivity = activityRef;
                for (final CrossActivityCallback callback : mCrossActivityLifecycleCallbacks) {
                    callback.onCreated(activity);
                }
            }
        }

        @Override
        public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
            // Unlike onCreated, onPostCreated reaches listeners for every activity.
            if (!mCrossActivityLifecycleCallbacks.isEmpty()) {
                for (final CrossActivityCallback callback : mCrossActivityLifecycleCallbacks) {
                    callback.onPostCreated(activity);
                }
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Example: A starts (0→1), which broadcasts foreground (false) and calls onStarted; B
            // then starts while A is still started (1→2), and nothing is sent.
            if (mStartCount.getAndIncrement() == 0) {
                sendApplicationLifeCycle(false);
                if (!mCrossActivityLifecycleCallbacks.isEmpty()) {
                    for (final CrossActivityCallback callback : mCrossActivityLifecycleCallbacks) {
                        callback.onStarted(activity);
                    }
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Only the stop that brings the count to 0 broadcasts background (true) and calls
            // onStopped.
            if (mStartCount.decrementAndGet() == 0) {
                sendApplicationLifeCycle(true);

                if(!mCrossActivityLifecycleCallbacks.isEmpty()){
                    for(final CrossActivityCallback callback : mCrossActivityLifecycleCallbacks){
                        callback.onStopped(activity);
                    }
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The activity is dropped from its per-class list and the global list before the
            // created count goes down.
            activityDestory(activity);
            remove(activity);
            // Listeners get onDestroyed only for the activity whose destruction brings the count
            // to 0.
            if(mCreationCount.decrementAndGet()==0 && !mCrossActivityLifecycleCallbacks.isEmpty()){
                for(final CrossActivityCallback callback : mCrossActivityLifecycleCallbacks){
                    callback.onDestroyed(activity);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }
    }

    /**
     * Returns the last-added activity, or null if the list is empty or that activity was garbage
     * collected.
     */
    public Activity getTopicActivity() {
        int topicLength = mActivitys.size();

        if (null != mActivitys && topicLength > 0) {
            if (mActivitys.get(topicLength-1) != null) {
                return mActivitys.get(topicLength-1).get();
            }
        }
        return null;
    }
    
    private void addActivity(Activity activity) {
        if (null != activity) {
            mActivitys.add(new WeakReference<>(activity));
            sendActivityChangeBroadcast();
        }
    }
    
    /**
     * setPackage limits delivery to this app; the extra carries the list size after the change.
     */
    private void sendActivityChangeBroadcast() {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.setAction(ACTION_ACTIVITY_LIST_CHANGE);
        broadcastIntent.putExtra(EXTRA_ACTIVITY_COUNT, mActivitys.size());
        sendBroadcast(broadcastIntent);
    }
    
    private void sendApplicationLifeCycle(boolean isEntryBackGround) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setPackage(getPackageName());
        broadcastIntent.setAction(ACTION_APPLICATION_LIFE_CYCLE_CHANGE);
        // true means the app is entering the background; false means it is returning to the
        // foreground.
        broadcastIntent.putExtra(EXTRA_LIFE_STATUS, isEntryBackGround);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Matches by identity and removes the first matching entry only; entries whose activity was
     * collected are skipped.
     */
    private void remove(Activity activity) {
        for (WeakReference<Activity> weakActivity : mActivitys) {
            if (null == weakActivity){
                continue;
            }
            Activity activityTemp = weakActivity.get();
            if (activityTemp != null&&activity!=null) {
                if (activityTemp == activity) {
                    mActivitys.remove(weakActivity);
                    sendActivityChangeBroadcast();
                    break;
                }
            }
        }
    }

    public int getLaunchedActivityCount() {
        return mActivitys.size();
    }
    
    /**
     * Returns the live list itself, so callers see later changes; iterating it walks a snapshot
     * because it is copy-on-write.
     */
    public List<WeakReference<Activity>> getLaunchedActivityList(){
        return mActivitys;
    }

    public void exit() {
        // Kills this process at once, without lifecycle callbacks.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * An instanceLimit of 0 or less disables tracking. Example: with limit 2 and two live
     * instances, a third creation finishes entry 0 and appends itself, so the list holds 3 until
     * activityDestory removes the finished one.
     */
    private void activityCreate(Activity activity) {
        Class thisClass = activity.getClass();
        if (thisClass.isAnnotationPresent(ActivityInstance.class)) {
            ActivityInstance instance = (ActivityInstance) thisClass.getAnnotation(ActivityInstance.class);
            int instanceNum = instance.instanceLimit();
            synchronized (this) {
                if (instanceNum > 0) {
                    List<WeakReference<Activity>> addToList = mInstances.get(thisClass);
                    if (addToList == null) {
                        addToList = new CopyOnWriteArrayList<>();
                        mInstances.put(thisClass,addToList);
                    }
                    //if exceed the instanceLimit, finish the oldest activity
                    if(addToList.size()>=instanceNum){
                        // Only the oldest entry is finished, once per creation; finish is
                        // asynchronous, and its entry is removed later in activityDestory.
                        WeakReference<Activity> astActivity = addToList.get(0);
                        if(astActivity.get()!=null){
                            astActivity.get().finish();
                            Log.e("BaseApplication","activity finish because instanceLimit");
                        }
                    }
                    addToList.add(new WeakReference<>(activity));
                }
            }
        }
    }

    private void activityDestory(Activity activity) {
        Class thisClass = activity.getClass();
        // Looked up by the same runtime class key that activityCreate used.
        List<WeakReference<Activity>> instanceList = mInstances.get(thisClass);
        synchronized (this) {
            if (instanceList != null) {
                for (WeakReference<Activity> currentActivity : instanceList) {
                    if (currentActivity != null && currentActivity.get() == activity) {
                        Log.e("BaseApplication","activity remove because onActivityDestroyed:"+activity.getClass().getName());
                        instanceList.remove(currentActivity);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 将类名与targetActivity不同的所有Activity都finish掉
     * @param targetActivity class name;
     */
    public void showActivity(String targetActivity) {
        for (WeakReference<Activity> activity : mActivitys) {
            if (activity.get() != null) {
                Activity activityTemp = activity.get();
                if (activityTemp != null && (!TextUtils.equals(targetActivity, activityTemp.getLocalClassName()))) {
                    activityTemp.finish();
                }
            }
        }
    }

    /**
     * Hook methods with defaults that subclasses override; onCreate treats an empty
     * getAppVersionName as "use the package manager".
     */
    protected boolean isFirstStartUp() {
        return false;
    }

    protected int getAppVersionCode(){
        return 0;
    }

    protected String getAppVersionName(){
        return "";
    }

    public boolean isMultiDex(){
        return false;
    }

    public interface CrossActivityCallback {
        void onCreated(Activity activity);
        void onPostCreated(Activity activity);
        void onDestroyed(Activity activity);
        void onStarted(Activity activity);
        void onStopped(Activity activity);
    }

    /**
     * Replays one event to a single callback against the first activity; action strings other than
     * the four handled do nothing. The callback and action are cleared after running so the posted
     * runnable stops referencing them.
     */
    class CallbackDispatcher implements Runnable {
        final BaseApplication owner;
        private CrossActivityCallback callback = null;
        private String action = null;

        public CallbackDispatcher(BaseApplication owner, CrossActivityCallback callback, String action) {
            this.owner = owner;
            this.callback = callback;
            this.action = action;
        }

        public void run() {
            // Does nothing when no first activity was recorded or it has been collected.
            if (owner.mFirstActivity != null) {
                Activity firstActivity = owner.mFirstActivity.get();
                if (firstActivity != null && callback != null) {
                    if ("onCreated".equals(action)) {
                        callback.onCreated(firstActivity);
                    } else if ("onStarted".equals(action)) {
                        callback.onStarted(firstActivity);
                    } else if ("onStopped".equals(action)) {
                        callback.onStopped(firstActivity);
                    } else if ("onDestroyed".equals(action)) {
                        callback.onDestroyed(firstActivity);
                    }
                }
            }

            callback = null;
            action = null;
        }
    }

    public String getmPreCreatedIntentData() {
        return mPreCreatedIntentData;
    }

    public long getmPreCreatedTimeMs() {
        return mPreCreatedTimeMs;
    }



}
