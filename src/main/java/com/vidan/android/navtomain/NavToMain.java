package com.vidan.android.navtomain;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * Leads back to the main activity when a page that is not the main one closes the app's last
 * page (see {@link ActivityStore#detectAppTask(Activity)}), so that the user lands on the main
 * tabs instead of leaving the app.
 */
public class NavToMain {
    private static final NavToMain INSTANCE = new NavToMain();

    /** Told each time the main activity is started this way. */
    public interface OnNavigateListener {
        void onNavigate(Context context, Intent intent);
    }

    /** Told each time the main activity is started this way. */
    public interface OnNavToMainListener {
        void onNavToMain(Context context, Intent intent);
    }

    private Class<? extends Activity> mainActivityClass;
    private OnNavigateListener navigateListener;
    private OnNavToMainListener navToMainListener;
    private boolean registered;

    private NavToMain() {
    }

    public static NavToMain getInstance() {
        return INSTANCE;
    }

    public NavToMain mainActivityClass(Class<? extends Activity> mainActivity) {
        this.mainActivityClass = mainActivity;
        return this;
    }

    public NavToMain setMainActivity(Class<? extends Activity> mainActivity) {
        return mainActivityClass(mainActivity);
    }

    public void register(Application application, OnNavigateListener listener) {
        this.navigateListener = listener;
        attach(application);
    }

    public void init(Application application, OnNavToMainListener listener) {
        this.navToMainListener = listener;
        attach(application);
    }

    private synchronized void attach(Application application) {
        if (registered || application == null) {
            return;
        }
        registered = true;
        application.registerActivityLifecycleCallbacks(ActivityStore.getCallbacks());
    }

    Class<? extends Activity> getMainActivityClass() {
        return registered ? mainActivityClass : null;
    }

    /** Starts the main activity from the closing page and tells the listeners. */
    void navigate(Activity from) {
        Class<? extends Activity> main = getMainActivityClass();
        if (main == null) {
            return;
        }
        Intent intent = new Intent(from, main);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
        if (navigateListener != null) {
            navigateListener.onNavigate(from, intent);
        }
        if (navToMainListener != null) {
            navToMainListener.onNavToMain(from, intent);
        }
    }
}
