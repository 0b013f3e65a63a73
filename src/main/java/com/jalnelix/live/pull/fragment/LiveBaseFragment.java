/*
 * Base fragment adding a generic findView that returns a view already cast to the caller's
 * expected type.
 */
package com.jalnelix.live.pull.fragment;

import android.support.annotation.IdRes;
import androidx.fragment.app.Fragment;
import android.view.View;

public class LiveBaseFragment extends Fragment {

    /**
     * The cast is unchecked, so a mismatched type fails with ClassCastException at the caller's
     * assignment; a missing ID returns null through findViewById.
     */
    protected final <T> T findView(View parent, @IdRes int id) {
        return (T) parent.findViewById(id);
    }
}
