/*
 * Allows pull-down only when a RecyclerView supplied by a subclass through getRecyclerView is
 * scrolled to its top. With the default null view, pulling down is always allowed.
 */
package com.jalnelix.lib.pulltorefresh.recyclerview.listener;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.lib.pulltorefresh.base.listener.OnPullDownCheckListener;
import com.jalnelix.lib.pulltorefresh.util.RefreshLogUtil;

public class DefaultViewPagerPullDownCheckListener implements OnPullDownCheckListener {

    @Override
    public boolean canPullDown() {
        return isAtTop(getRecyclerView());
    }

    /**
     * 判断当前RecyclerView中的列表数据是否滚动到顶部
     */
    public boolean isAtTop(RecyclerView recyclerViewTmp) {
        if (recyclerViewTmp == null) {
            return true;
        }
        // Only the upward check decides the result; the downward one is just logged.
        boolean canScollDown = recyclerViewTmp.canScrollVertically(1);
        boolean canScollUp = recyclerViewTmp.canScrollVertically(-1);
        RefreshLogUtil.i("canScrollDown:" + canScollDown + "__canScrollUp:" + canScollUp);
        return !canScollUp;
    }

    /**
     * 子类重写以提供需要检查的RecyclerView
     */
    public RecyclerView getRecyclerView() {
        return null;
    }
}
