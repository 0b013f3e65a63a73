/*
 * Holds the shared grid spacing settings that subclasses read when they compute item offsets: the
 * column count, the spacing size, an edge flag and an optional list of excluded positions. The
 * exclusion list is created on the first add, so the getter returns null until then, and the clear
 * and remove calls do nothing while it is null.
 */
package com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseItemDecoration extends RecyclerView.ItemDecoration {
    protected int spanCount;
    protected int spacing;
    protected List<Integer> nonDecorationList;//存放不设置间隔样式的列表，如果有转入header、footer等
    protected boolean includeEdge = true;//默认展示Item的边缘分隔区间

    public BaseItemDecoration(int spanCount) {
        this.spanCount = spanCount;
        //默认距离
        this.spacing = 10;
    }

    public BaseItemDecoration(int spanCount, int spcacing) {
        this.spanCount = spanCount;
        this.spacing = spcacing;
    }

    public List<Integer> getNonDecorationList() {
        return nonDecorationList;
    }

    public void setNonDecorationList(List<Integer> nonDecorationList) {
        this.nonDecorationList = nonDecorationList;
    }

    /**
     * Duplicates are kept, so a position added twice needs two removals.
     */
    public void addNonDecoration(int position) {
        if (null == nonDecorationList) {
            nonDecorationList = new ArrayList<>();
        }
        nonDecorationList.add(position);
    }

    public void clearNonDecoration() {
        if (null == nonDecorationList) {
            return;
        }
        nonDecorationList.clear();
    }

    /**
     * The parameter is an Integer, so List.remove(Object) removes the first entry equal to that
     * position value, not the entry at that index.
     */
    public void removeNonDecoration(Integer position) {
        if (null == nonDecorationList) {
            return;
        }
        nonDecorationList.remove(position);
    }

    public boolean isIncludeEdge() {
        return includeEdge;
    }

    public void setIncludeEdge(boolean includeEdge) {
        this.includeEdge = includeEdge;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (!(obj instanceof BaseItemDecoration)) {
            return false;
        }
        BaseItemDecoration baseItemDecoration = (BaseItemDecoration) obj;
        // Decorations are equal when the span count, spacing and edge flag match; the exclusion
        // list is not compared.
        return baseItemDecoration.spanCount == spanCount && baseItemDecoration.spacing == spacing && baseItemDecoration.includeEdge == includeEdge;
    }
}
