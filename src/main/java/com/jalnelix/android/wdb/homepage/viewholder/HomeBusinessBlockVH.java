/*
 * Renders a block card as a nested two-column staggered grid. The constructor wires a RecyclerView
 * with a layout manager, a spacing decoration and a HomeChildListAdapter. bind then passes the
 * block's baseFeedBeanList to that adapter, or hides the grid when the list is empty. The inner
 * GridSpacingDecoration pads each cell by its column and row, so the two columns meet with a gap
 * and rows are separated vertically. Each bind also builds a new HomeAdapterData holding the
 * block's position and gives it to the child adapter before the data.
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
import com.jalnelix.android.wdb.homepage.adapter.HomeChildListAdapter;
import com.jalnelix.android.wdb.homepage.model.BusinessBlockModel;
import com.jalnelix.android.wdb.homepage.model.HomeAdapterData;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.BaseItemDecoration;

public class HomeBusinessBlockVH extends FeedViewHolder<BusinessBlockModel> {

    private RecyclerView recyclerView;

    /**
     * Created only when null, so a second initView call keeps the existing layout manager instead
     * of building another.
     */
    private StaggeredGridLayoutManager layoutManager;

    private HomeChildListAdapter adapter;

    private GridSpacingDecoration itemDecoration;


    public HomeBusinessBlockVH(View itemView) {
        super(itemView);
        initView(itemView);
    }

    @Override
    public void initView(View itemView) {
        // R.id.recycler must exist in the item layout, because the calls below use the result
        // without a null check.
        recyclerView = itemView.findViewById(R.id.recycler);
        if (layoutManager == null) {
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        if (itemDecoration == null) {
            itemDecoration = new GridSpacingDecoration(AppUtil.getAppContext());
        }
        // getItemOffsets casts each child's layout params to the staggered grid type, so this
        // decoration works only with the StaggeredGridLayoutManager set on the next line.
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new HomeChildListAdapter(AppUtil.getAppContext());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void bind(int position, View itemView, ViewGroup parent, BusinessBlockModel feed) {
        // A null model or null inner feed returns before anything is reset, so a recycled holder
        // keeps showing the child list from its previous block.
        if (feed == null || feed.feed == null) {
            return;
        }
        setPosition(position);
        setCardInfo(feed.frontType, feed.cardId);
        // A new HomeAdapterData is built on each bind so the child adapter gets this block's
        // position as its parent index. It is set before the new list arrives.
        HomeAdapterData adapterData = new HomeAdapterData(AppUtil.getAppContext());
        adapterData.setParentIndex(position);
        adapter.setAdapterData(adapterData);
        // Only a non-null, non-empty list reaches the adapter. In the else branch the grid is
        // hidden, but the adapter keeps its old items.
        if (feed.feed.baseFeedBeanList != null && !feed.feed.baseFeedBeanList.isEmpty()) {
            adapter.setNewData(feed.feed.baseFeedBeanList);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
        }

    }


    /**
     * Pixel sizes are converted from dp once, at construction: 10 dp goes to the base class, plus
     * a 10.5 dp vertical gap and a 6 dp horizontal gap.
     */
    class GridSpacingDecoration extends BaseItemDecoration {

        Context context;

        int verticalSpacing;

        int horizontalSpacing;

        public GridSpacingDecoration(Context context) {
            super(2, AppUtil.DensityUtil.dip2px(context, 10));
            this.context = context;
            verticalSpacing = AppUtil.DensityUtil.dip2px(context, 10.5f);
            horizontalSpacing = AppUtil.DensityUtil.dip2px(context, 6);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // This cast throws ClassCastException if the parent uses any layout manager other than
            // StaggeredGridLayoutManager.
            StaggeredGridLayoutManager.LayoutParams params = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
            int spanIndex = params.getSpanIndex();
            int totalSize = parent.getAdapter().getItemCount();

            int position = parent.getChildAdapterPosition(view);

            // Column comes from spanIndex and row from the adapter position. Example: position
            // 5 gives row 2. With 7 items, maxRow = 7 / 2 = 3 by integer division.
            int column = spanIndex;
            // spanCount is inherited from BaseItemDecoration.
            int row = position / spanCount;
            int maxRow = (int) totalSize / spanCount;
            LogUtil.getLogger().d("getItemOffsets---spanIndex:" + spanIndex + "---position:" + position + "---column:" + column + "----row:" + row + "---maxRow:" + maxRow);
            // Full-span items get no offsets. Column 0 gets a right gap and every other column a
            // left gap, so two 6 dp gaps meet between the columns. Row 0 gets only a bottom gap,
            // row maxRow - 1 only a top gap, and other rows both. Example: with 7 items, position
            // 6 has row 3, which is neither 0 nor 2, so it takes the middle branch.
            if (!params.isFullSpan()) {
                // top
                if (row == 0) {
                    if (column == 0) {
                        outRect.right = horizontalSpacing;
                    } else {
                        //center和右
                        outRect.left = horizontalSpacing;
                    }
                    outRect.bottom = verticalSpacing;
                }// bottom
                else if (row == maxRow - 1) {
                    if (column == 0) {
                        outRect.right = horizontalSpacing;
                    } else {
                        //center和右
                        outRect.left = horizontalSpacing;
                    }
                    outRect.top = verticalSpacing;
                } else {
                    if (column == 0) {
                        outRect.right = horizontalSpacing;
                    } else {
                        //center和右
                        outRect.left = horizontalSpacing;

                    }
                    outRect.bottom = verticalSpacing;
                    outRect.top = verticalSpacing;
                }
                LogUtil.getLogger().d("getItemOffsets---padding:" + outRect.top + ":" + outRect.bottom + ":" + outRect.left + ":" + outRect.right);
            }


        }
    }

}
