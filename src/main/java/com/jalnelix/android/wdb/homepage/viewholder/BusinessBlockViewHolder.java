/*
 * Shows a card's feed bean list as a nested two-column vertical staggered grid inside one cell of
 * the homepage list. The constructor runs initViews, which builds the layout manager, a spacing
 * decoration and a FeedAdapter once per holder and attaches them to the inner RecyclerView.
 * bindData then hands that adapter a fresh HomeAdapterData tagged with the outer position, plus
 * the bean list, and hides the grid when the list is empty. SpacingItemDecoration computes each
 * item's gutters from its span index and adapter position.
 */
package com.jalnelix.android.wdb.homepage.viewholder;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.BusinessBlockModel;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;
import melrelor.feed2.FeedAdapter;

/**
 * 业务卡片块，以两列瀑布流排列
 */
public class BusinessBlockViewHolder extends CardViewHolder<BusinessBlockModel> {

    private RecyclerView recyclerView;
    private StaggeredGridLayoutManager layoutManager;
    private FeedAdapter adapter;
    private SpacingItemDecoration decoration;

    public BusinessBlockViewHolder(View itemView) {
        super(itemView);
        initViews(itemView);
    }

    @Override
    public void initViews(View view) {
        recyclerView = view.findViewById(R.id.recycler);
        // Both null checks pass on the first call because initViews runs from the constructor, so
        // this holder keeps one layout manager and one decoration instance.
        if(layoutManager == null) {
            layoutManager = new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL);
        }
        if(decoration == null) {
            decoration = new SpacingItemDecoration(AppUtil.getAppContext());
        }
        // addItemDecoration appends to the RecyclerView's list, so each call of initViews adds
        // this decoration once more.
        recyclerView.addItemDecoration(decoration);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is built with the application context rather than the item view's context.
        adapter = new FeedAdapter(AppUtil.getAppContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bindData(int position, View view, ViewGroup parent, BusinessBlockModel data) {
        // Returning here leaves position, indexes and the inner adapter as the previous bind left
        // them.
        if (data == null || data.feed == null) {
            return;
        }

        setPosition(position);
        setIndexes(data.frontType, data.cardId);

        // A new HomeAdapterData is made on every bind so that the parent index it carries matches
        // the outer list position now being bound.
        HomeAdapterData adapterData = new HomeAdapterData(AppUtil.getAppContext());
        adapterData.setParentIndex(position);
        adapter.setAdapterData(adapterData);
        if (data.feed.baseFeedBeanList != null && !data.feed.baseFeedBeanList.isEmpty()) {
            adapter.setNewData(data.feed.baseFeedBeanList);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            // setNewData is skipped on this path, so the adapter still holds the previous list
            // while the grid is hidden.
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Passes a span count of 2 and a 10dp value to the base class. Below, spanCount is read from
     * the base class, and both gutter sizes are converted from dp to pixels once, here.
     */
    class SpacingItemDecoration extends BaseItemDecoration {
        Context context;
        int verticalSpacing;
        int horizontalSpacing;

        public SpacingItemDecoration(Context context) {
            super(2, AppUtil.DensityUtil.dip2px(context, 10.0F));
            this.context = context;
            verticalSpacing = AppUtil.DensityUtil.dip2px(context, 10.5f);
            horizontalSpacing = AppUtil.DensityUtil.dip2px(context, 6f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // The cast holds because initViews gives the RecyclerView a
            // StaggeredGridLayoutManager.
            StaggeredGridLayoutManager.LayoutParams layoutParamas =
                    (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            int spanIndex = layoutParamas.getSpanIndex();
            int itemCount = parent.getAdapter().getItemCount();
            int position = parent.getChildAdapterPosition(view);
            // Column comes from spanIndex and row from the adapter position. With 6 items, maxRow
            // is 3. Row 0 gets a bottom offset only, row 1 gets both, and row 2 (positions 4 and
            // 5) gets a top offset only.
            int column = spanIndex;
            int row = position / spanCount;
            // maxRow uses integer division, so an odd count loses the last partial row. With 5
            // items maxRow is 2: row 0 gets bottom only, row 1 (positions 2 and 3) gets top only,
            // and position 4 in row 2 falls to the last branch and gets both.
            int maxRow = itemCount / spanCount;

            LogUtil.getLogger().d("getItemOffsets---spanIndex:"+spanIndex+"---position:"+position+"---column:"+column+"----row:"+row+"---maxRow:"+maxRow);
            // Full-span items keep whatever offsets outRect already had.
            if(!layoutParamas.isFullSpan()){
                if (0 == row) {
                    // Column 0 pads its right side and column 1 its left, so the gap between
                    // columns is twice horizontalSpacing and the outer edges get none.
                    if(column == 0) {
                        outRect.right = horizontalSpacing;
                    } else {
                        outRect.left = horizontalSpacing;
                    }
                    outRect.bottom = verticalSpacing;
                } else if (row == maxRow - 1) {
                    if(column == 0) {
                        outRect.right = horizontalSpacing;
                    } else {
                        outRect.left = horizontalSpacing;
                    }
                    outRect.top = verticalSpacing;
                } else {
                    if(column == 0) {
                        outRect.right = horizontalSpacing;
                    } else {
                        outRect.left = horizontalSpacing;
                    }
                    outRect.bottom = verticalSpacing;
                    outRect.top = verticalSpacing;
                }
                LogUtil.getLogger().d("getItemOffsets---padding:"+outRect.top+":"+outRect.bottom+":"+outRect.left+":"+outRect.right);
            }
        }
    }
}
