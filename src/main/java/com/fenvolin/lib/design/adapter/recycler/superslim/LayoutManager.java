package com.fenvolin.lib.design.adapter.recycler.superslim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The section layout manager of the grouped adapters. Sections are laid out one after another
 * as a vertical list: each section's header (the row whose {@link LayoutParams#isHeader} is set)
 * is an ordinary full-width row followed by its items; headers do not stick. Rows carry their
 * section in {@link LayoutParams}.
 */
public class LayoutManager extends LinearLayoutManager {

    public LayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    public LayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return LayoutParams.from(lp);
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context c, AttributeSet attrs) {
        return new LayoutParams(c, attrs);
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        return lp instanceof LayoutParams;
    }

    /**
     * A row's place in its section: whether it is the section header, how the header is shown
     * (gravity flags, e.g. 17 centred) and the adapter position where the section starts.
     */
    public static class LayoutParams extends RecyclerView.LayoutParams {

        public boolean isHeader;
        public int headerDisplay;
        private int firstPosition = -1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(RecyclerView.LayoutParams source) {
            super(source);
        }

        /** Copies another row's params, keeping its section data when it has some. */
        public static LayoutParams from(ViewGroup.LayoutParams other) {
            if (other == null) {
                return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            LayoutParams lp = other instanceof ViewGroup.MarginLayoutParams
                    ? new LayoutParams((ViewGroup.MarginLayoutParams) other) : new LayoutParams(other);
            if (other instanceof LayoutParams) {
                LayoutParams src = (LayoutParams) other;
                lp.isHeader = src.isHeader;
                lp.headerDisplay = src.headerDisplay;
                lp.firstPosition = src.firstPosition;
            }
            return lp;
        }

        /** The adapter position where this row's section starts. */
        public void setFirstPosition(int firstPosition) {
            if (firstPosition < 0) {
                throw new IllegalArgumentException("first position must be 0 or more");
            }
            this.firstPosition = firstPosition;
        }

        public int getFirstPosition() {
            return firstPosition;
        }
    }
}
