package com.fenvolin.lib.design.adapter.recycler.superslim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * The grid section kind of the section layout: its rows' params add the column count or width
 * the section's items would be laid out in.
 */
public final class GridSLM {

    public static final int ID = 2;

    private GridSLM() {
    }

    public static class LayoutParams extends LayoutManager.LayoutParams {

        private int numColumns = -1;
        private int columnWidth = -1;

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

        /** Copies another row's params, keeping its section and grid data when it has some. */
        public static LayoutParams from(ViewGroup.LayoutParams other) {
            if (other == null) {
                return new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            LayoutParams lp = other instanceof ViewGroup.MarginLayoutParams
                    ? new LayoutParams((ViewGroup.MarginLayoutParams) other) : new LayoutParams(other);
            if (other instanceof LayoutManager.LayoutParams) {
                LayoutManager.LayoutParams src = (LayoutManager.LayoutParams) other;
                lp.isHeader = src.isHeader;
                lp.headerDisplay = src.headerDisplay;
                if (src.getFirstPosition() >= 0) {
                    lp.setFirstPosition(src.getFirstPosition());
                }
            }
            if (other instanceof LayoutParams) {
                lp.numColumns = ((LayoutParams) other).numColumns;
                lp.columnWidth = ((LayoutParams) other).columnWidth;
            }
            return lp;
        }

        /** -1 when the column width decides the count. */
        public int getNumColumns() {
            return numColumns;
        }

        public void setNumColumns(int numColumns) {
            this.numColumns = numColumns;
            this.columnWidth = -1;
        }

        /** -1 when the column count decides the width. */
        public int getColumnWidth() {
            return columnWidth;
        }

        public void setColumnWidth(int columnWidth) {
            this.columnWidth = columnWidth;
            this.numColumns = -1;
        }
    }
}
