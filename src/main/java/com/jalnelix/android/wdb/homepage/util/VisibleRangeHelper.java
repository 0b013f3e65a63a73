/*
 * Finds the first run of consecutive visible children in a LinearLayout and reports its first
 * index, last index and count. A null or hidden layout, or one with no visible child, gives an
 * empty range.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

public class VisibleRangeHelper {

    public static class VisibleRange {
        public int count;
        public int first;
        public int last;

        public VisibleRange(int first, int last, int count) {
            this.first = first;
            this.last = last;
            this.count = count;
        }

        /**
         * Derives first from last and count. Example: last 4 and count 3 give first 2.
         */
        public VisibleRange(int last, int count) {
            this(last - count + 1, last, count);
        }

        /**
         * With count 0 this gives first 0, last 0, count 0. Note that last is set to count, not
         * count - 1.
         */
        public VisibleRange(int count) {
            this(0, count, count);
        }
    }



    /**
     * 查找LinearLayout中可见的第一项和最后一项
     */
    public static VisibleRange findVisibleRange(LinearLayout ll) {
        // Example with children hidden, shown, shown, hidden, shown: the count reaches 2 at index
        // 2, index 3 sets last to 2 and stops, giving range 1 to 2. Index 4 is never checked.
        if (ll != null && isViewVisible(ll)) {
            final int childCount = ll.getChildCount();
            int visibleCount = 0;
            int last = 0;
            for (int i = 0; i < childCount; i++) {
                if (isViewVisible(ll.getChildAt(i))) {
                    visibleCount = visibleCount + 1;
                } else if (visibleCount > 0) {
                    //首个不可见的位置，i-1
                    last = i - 1;
                    break;
                }

                // Reached only when the run lasts to the final child, which then becomes last.
                if (i == childCount - 1) {
                    last = i;
                }
            }
            if (visibleCount > 0) {
                return new VisibleRange(last, visibleCount);
            }
        }

        return new VisibleRange(0);
    }

    /**
     * 判断视图是否显示
     *
     * @param view 需要判断显示的视图
     * @return boolean  视图是否显示
     */
    public static boolean isViewVisible(View view) {
        return view.getLocalVisibleRect(new Rect());
    }
}
