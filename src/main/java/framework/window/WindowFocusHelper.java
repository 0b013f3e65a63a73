package framework.window;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.ViewTreeObserver;

import com.fenvolin.Globals;

import melrelor.privacy.PrivacyCleaner;

/**
 * Once the user has agreed to the privacy terms, every activity's window focus gain runs the
 * privacy clean that the splash runs for itself.
 */
public final class WindowFocusHelper {

    private static boolean installed;

    private WindowFocusHelper() {
    }

    /** Installs once; does nothing before the application exists. */
    public static synchronized void init() {
        Application application = Globals.getApplication();
        if (installed || application == null) {
            return;
        }
        installed = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activity.getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(
                        new ViewTreeObserver.OnWindowFocusChangeListener() {
                            @Override
                            public void onWindowFocusChanged(boolean hasFocus) {
                                if (hasFocus) {
                                    PrivacyCleaner.checkPending();
                                    PrivacyCleaner.clean();
                                }
                            }
                        });
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
