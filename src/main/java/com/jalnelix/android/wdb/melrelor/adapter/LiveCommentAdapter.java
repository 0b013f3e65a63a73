/*
 * Holds the comment list of a live room and appends incoming batches of comments. It scrolls to
 * the newest comment only when the viewer is already near the bottom. The RecyclerView reference
 * is stored in onAttachedToRecyclerView, and the append methods and canScrollInDirection use it.
 * The adapter must therefore be attached before any of them is called.
 */
package com.jalnelix.android.wdb.melrelor.adapter;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.exposure.util.ExposureUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.melrelor.R;
import com.jalnelix.android.wdb.melrelor.bean.result.CommentBean;
import com.jalnelix.android.wdb.melrelor.viewholder.LiveCommentViewHolder;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import melrelor.admin.WdzbLog;

public class LiveCommentAdapter extends BaseQuickAdapter {

    /**
     * A size limit on the stored comments: once the list grows past it, appendCommentsTrimmed
     * drops the older half.
     */
    private static int maxItemCount = 1000000;
    private RecyclerView recyclerView;
    private Handler handler;

    public LiveCommentAdapter() {
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindComment(helper, (CommentBean) item, position);
    }

    protected void bindComment(BaseViewHolder viewHolder, CommentBean bean, int position) {
        if (viewHolder instanceof LiveCommentViewHolder) {
            ((LiveCommentViewHolder) viewHolder).bind(bean, position);
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new LiveCommentViewHolder(getItemView(R.layout.wdb_live_comment_layout, parent));
    }

    /**
     * Appends the batch and always jumps to the last item, whatever the viewer's scroll position.
     * A null or empty list does nothing.
     */
    public void appendComments(List<CommentBean> list) {
        if (list != null && list.size() > 0) {
            getData().addAll(list);
            notifyDataSetChanged();
            recyclerView.scrollToPosition(getCount() - 1);
        }
    }

    public void appendCommentsTrimmed(ArrayList<CommentBean> list) {
        if (list != null && list.size() > 0) {
            // Measured before the new items are added, so it reflects where the viewer was, not
            // the new content height. A true result means the viewer is more than 80dp above the
            // bottom.
            boolean hasScrolledUp = canScrollInDirection(1);

            getData().addAll(list);

            // keep only the newer half once the list grows too large
            if (getData().size() > maxItemCount) {
                List<CommentBean> newData = new ArrayList<>();
                // Example: after an append, 1,000,010 items exceed the limit, so subList(500000,
                // 1000010) keeps the newest 500,010 items.
                newData.addAll(getData().subList(maxItemCount / 2, getData().size()));
                getData().clear();
                getData().addAll(newData);
            }

            // A viewer reading older comments is left where they are. Only a viewer already near
            // the bottom is moved to the newest comment.
            if (hasScrolledUp) {
                notifyDataSetChanged();
            } else {
                notifyDataSetChanged();
                recyclerView.scrollToPosition(getCount() - 1);
            }
        }
    }

    /**
     * compare if we have scrolled to near top or bottom.
     * if so we want prevent auto scrolling.
     *
     * @param direction -1:waiting to scroll up. 1: waiting to scroll down.
     * @return true we can scroll in this direction, false we reach the edge.
     */
    public boolean canScrollInDirection(int direction) {
        int below = recyclerView.computeVerticalScrollOffset();
        // total is the largest possible scroll offset: the content height minus the visible
        // height. It is zero when all content fits, and the method then reports that no scroll is
        // possible in either direction.
        int total = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        if (total == 0) {
            return false;
        }
        if (direction < 0) {
            return below > 0;
        } else {
            // Example: with total 2000px and 80dp at a density of 3 (240px), an offset of 1700 is
            // below 1760 and returns true. An offset of 1800 returns false, which counts as
            // already at the bottom.
            return below < total - AppUtil.DensityUtil.dip2px(mContext, 80);
        }
    }

    private boolean checkAutoScrollToTop() {
        int firstPos = ExposureUtil.getFirstVisiblePosition(recyclerView);
        if (firstPos == 0) {
            WdzbLog.debug("checkAutoScrollToTop:true");
            return true;
        }

        WdzbLog.debug("checkAutoScrollToTop:false");
        return false;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }
}
