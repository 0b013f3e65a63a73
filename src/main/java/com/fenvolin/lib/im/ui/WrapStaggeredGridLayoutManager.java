package com.fenvolin.lib.im.ui;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.lib.im.util.ImLog;

/**
 * 会话列表的瀑布流布局：列表数据在一次布局中途被换掉时（RecyclerView 的 Inconsistency detected），
 * 只记下日志，不让应用崩溃，下一次布局会按新数据重新排
 */
public class WrapStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public WrapStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            ImLog.error("WrapStaggeredGridLayoutManager onLayoutChildren", e);
        }
    }
}
