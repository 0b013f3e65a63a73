// Stand-in for FloatingMagnetView of the FloatingView library (com.imuxuan:floatingview), which no registry serves.
package com.imuxuan.floatingview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The floating view that the manager b puts over an activity's content; it holds the custom
 * layout given to the manager.
 */
public class FloatingMagnetView extends FrameLayout {

    public FloatingMagnetView(Context context) {
        super(context);
    }
}
