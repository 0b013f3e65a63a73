/*
 * A grid layout manager that makes every child use its own LayoutParams subclass, which adds a
 * per-item clickable flag. Both generateLayoutParams overrides return that type. Code can
 * therefore cast a child's params to WdFootGridLayoutManager.LayoutParams to read or set the flag,
 * which this class itself never consults.
 */
package com.jalnelix.android.wdb.footprint.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.recyclerview.layoutmanager.WdGridLayoutManager;

/**
 * 自定义GridlayoutManager
 */
public class WdFootGridLayoutManager extends WdGridLayoutManager {
    public WdFootGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // All three branches build the same type, and since the constructor parameter is
        // ViewGroup.LayoutParams, Java picks the same super constructor whichever type came in.
        if (lp instanceof RecyclerView.LayoutParams) {
            return new LayoutParams(lp);
        } else if (lp instanceof ViewGroup.MarginLayoutParams) {
            return new LayoutParams(lp);
        } else {
            return new LayoutParams(lp);
        }
    }

    public static class LayoutParams extends GridLayoutManager.LayoutParams {
        /**
         * Defaults to true, so params created by either override start out clickable until
         * setClickable changes them.
         */
        private boolean clickable = true;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setClickable(boolean clickable) {
            this.clickable = clickable;
        }

        public boolean isClickable() {
            return clickable;
        }
    }
}
