/*
 * Callback that receives a view to handle, typed by its view subclass.
 */
package melrelor.callback2;

import android.view.View;

public interface ViewHandler<T extends View> {
    void handle(T view);
}
