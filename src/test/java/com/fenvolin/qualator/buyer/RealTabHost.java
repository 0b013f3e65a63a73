package com.fenvolin.qualator.buyer;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Takes the place of Robolectric's own TabHost shadow, which keeps the tabs in a list of its own: with no method
 * shadowed, TabHost runs its own code, so the main tabs' widget holds the tab views the activity reads back.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /** The same for the tab specs, whose indicators the real TabHost makes. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
