/*
 * Decides whether one weakly held Activity is in the foreground by comparing its class name with
 * the component class name of the activity from the callback registered in ExposureInit. Call
 * initExposureActivity with an Activity first; until then, and whenever the check cannot be made,
 * isForeground answers true.
 */
package com.jalnelix.android.lib.exposure.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;

import com.jalnelix.android.lib.exposure.ExposureInit;
import com.jalnelix.android.lib.exposure.listener.TopicActivityCallBack;

import java.lang.ref.WeakReference;

public class ExposureActivityLifeHelper {

    /**
     * Weak so the helper does not keep the activity alive.
     */
    private WeakReference<Activity> activityWeakReference;

    public void initExposureActivity(final Context context) {
        if (context == null) {
            return;
        }
        // Only the first Activity passed in is kept; later calls change nothing.
        if (null != activityWeakReference) {
            return;
        }
        if (!(context instanceof Activity)) {
            return;
        }
        activityWeakReference = new WeakReference<>((Activity) context);
    }

    public boolean isForeground() {
        if (null == activityWeakReference || null == activityWeakReference.get()) {
            ExposureLog.i("activityWeakReference is null");
            return true;
        }
        if (null == ExposureInit.getCallBack()) {
            return true;
        }
        try {
            TopicActivityCallBack callBack = ExposureInit.getCallBack();
            Activity nowActivity = callBack.getTopicActivity();
            if (null == nowActivity) {
                return true;
            }
            ComponentName componentName = nowActivity.getComponentName();
            // Matches by class name, so another instance of the same Activity class also counts as
            // foreground.
            if (activityWeakReference.get().getClass().getName().equals(componentName.getClassName())) {
                ExposureLog.i("current is foreground");
                return true;
            }
            ExposureLog.i("current is not foreground");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

}
