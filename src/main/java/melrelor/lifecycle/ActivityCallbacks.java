/*
 * Declares an object that is attached to one activity and then receives that activity's start,
 * resume, pause, stop and destroy events.
 */
package melrelor.lifecycle;

import androidx.activity.ComponentActivity;

public interface ActivityCallbacks {
    void attach(ComponentActivity activity);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
