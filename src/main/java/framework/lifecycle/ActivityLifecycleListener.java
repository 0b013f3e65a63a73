/*
 * Callbacks that mirror an activity's lifecycle; attachActivity passes in the ComponentActivity
 * instance itself.
 */
package framework.lifecycle;

import androidx.activity.ComponentActivity;

public interface ActivityLifecycleListener {
    void onCreate();

    void attachActivity(ComponentActivity activity);

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
