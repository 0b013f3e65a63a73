/*
 * Callback that receives a view to act on, typed by its view subclass.
 */
package melrelor.callback2;

import android.view.View;

public interface ViewAction<T extends View> {
    void perform(T view);
}
