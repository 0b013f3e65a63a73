/*
 * Callbacks for an item view being attached and detached.
 */
package melrelor.emoji.listener;

import android.view.View;

public interface ViewAttachListener {
    void onItemAttached(View view);

    void onItemDetached(View view);
}
