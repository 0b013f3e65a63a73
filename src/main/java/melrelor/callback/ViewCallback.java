/*
 * Callback that receives a single Android View.
 */
package melrelor.callback;

import android.view.View;

public interface ViewCallback {
    void onView(View view);
}
