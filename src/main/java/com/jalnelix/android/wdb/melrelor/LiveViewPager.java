package com.jalnelix.android.wdb.melrelor;

import android.content.Context;
import android.util.AttributeSet;
import androidx.viewpager.widget.PagerAdapter;

/**
 * The live room's pager types: the pager that swipes between rooms (VerticalViewPager turns it
 * upright) and the adapter that gives it one LiveFragment a room. Both are androidx's ViewPager
 * and PagerAdapter, named here so the room code keeps one place for them.
 */
public final class LiveViewPager {
    private LiveViewPager() {
    }

    public static class ViewPager extends androidx.viewpager.widget.ViewPager {
        public ViewPager(Context context) {
            super(context);
        }

        public ViewPager(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    public abstract static class Adapter extends PagerAdapter {
    }
}
