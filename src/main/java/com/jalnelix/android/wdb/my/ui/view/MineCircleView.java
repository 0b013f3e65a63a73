/*
 * Shows a titled row of circle entries that scrolls sideways, with an optional "create" entry at
 * its head and a "more" link. setNewData replaces the title, link text, head entry and list, then
 * calls the list's report hook. appendData only updates the link text and adds items; it is meant
 * to be fed by whoever set loadMoreListener, which a scroll listener set up in initView calls.
 * Taps on items, on the head entry and on the link each open a URI from the response and record a
 * click event, and visible items are reported as exposures with their id. The response field keeps
 * the latest data, so the link always uses the newest URL.
 */
package com.jalnelix.android.wdb.my.ui.view;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.exposure.listener.ExposureRecyclerScrollListener;
import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.model.collect.MineCircleResponse;
import com.jalnelix.android.wdb.my.ui.widget.pagelayout.PagerGridRecyleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * [首页][我的]粉丝圈入口区域
 *
 */

public class MineCircleView extends ConstraintLayout implements View.OnClickListener {
    TextView titleView;
    TextView moreView;
    /**
     * Horizontal list of circles; callReport in setNewData is invoked on it after each full data
     * swap.
     */
    PagerGridRecyleView<ExposureRecyclerScrollListener> circleList;
    CircleAdapter adapter;
    /**
     * Latest response from setNewData or appendData; onClick reads its circlePage when the link is
     * tapped.
     */
    MineCircleResponse response;
    /**
     * Null until setLoadMoreListener is called; while null, reaching the load-more point only
     * logs.
     */
    OnLoadMoreListener2 loadMoreListener;

    public interface OnLoadMoreListener2{
        void onLoadMore();
    }

    public void setLoadMoreListener(OnLoadMoreListener2 loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public MineCircleView(Context context) {
        this(context, null);
    }

    public MineCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MineCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // inflate attaches the layout to this view, so the lookups below search this view's own
        // children.
        View view = inflate(getContext(), R.layout.wdb_my_circle_view, this);
        titleView = view.findViewById(R.id.txt_circle_title);
        moreView = view.findViewById(R.id.tv_circle_more);
        circleList = view.findViewById(R.id.circle_list);
        // Every item gets a 21 dp gap on its right, and the first layout position also gets a 15
        // dp left inset (see CircleItemDecoration).
        circleList.addItemDecoration(new CircleItemDecoration(getContext(), 21));
        circleList.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        adapter = new CircleAdapter();
        circleList.setAdapter(adapter);
        adapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The cast assumes every entry in the adapter data is a CircleListBean.
                MineCircleResponse.CircleListBean bean = (MineCircleResponse.CircleListBean) adapter.getData().get(position);
                Nav.from(getContext()).toUri(bean.detailPage);
            }
        });
        moreView.setOnClickListener(this);
        ExposureRecyclerScrollListener scrollListener = new ExposureRecyclerScrollListener(circleList);
        scrollListener.setTriggerRecycleToReport(new ExposureReportListener() {
            @Override
            public void triggerReport(int firstVisibleItem, int lastVisibleItem) {
                if (adapter == null) return;
                // Reports each position in the visible range, inclusive at both ends; the two
                // numbers after the listener are handed to the library as they are.
                for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
                    // Any Throwable, such as an index past the end of the data, skips only that
                    // position, so the rest of the range is still reported.
                    try {
                        Object item = adapter.getData().get(i);

                        // The instanceof test alone already rejects null.
                        if (item == null || !(item instanceof MineCircleResponse.CircleListBean)) {
                            continue;
                        }
                        MineCircleResponse.CircleListBean bean = (MineCircleResponse.CircleListBean) item;
                        HashMap<String, String> params = new HashMap<>(1);
                        params.put("circleId", String.valueOf(bean.id));
                        WDUT.trackExposure(params, WDUT.getCurPage(), "my_circle");
                    }catch (Throwable throwable){}
                }
            }
        }, 500, 0.6f);

        // setOnScrollListener sets RecyclerView's single legacy listener, while
        // addOnScrollListener below adds another, so the exposure and load-more listeners both get
        // scroll events.
        circleList.setOnScrollListener(scrollListener);
        circleList.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                LogUtil.getLogger().d("onLoadMore");
                if (loadMoreListener != null){
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    /**
     * 加载余下更多粉丝圈列表
     * @param circleResponse
     */
    public void appendData(MineCircleResponse circleResponse){
        // A null response changes nothing, not even the stored response.
        if(circleResponse == null){
            return;
        }
        // The response is replaced even when it has no items, so a later tap on the link uses this
        // page's URL.
        this.response = circleResponse;
        if (response.circlePage != null) {
            // Unlike setNewData, the text is set even when it is empty.
            moreView.setText(response.circlePage.text);
        }
        // A missing or empty list adds nothing; otherwise the new items go after the existing
        // ones.
        if(adapter == null || response.circleList == null || response.circleList.size() <= 0){
            return;
        }else{
            adapter.addData2(response.circleList);
        }

    }

    public void setNewData(MineCircleResponse circleResponse) {
        if (circleResponse == null) {
            return;
        }
        response = circleResponse;
        // An empty link text or title leaves the one already shown.
        if (response.circlePage != null && !TextUtils.isEmpty(response.circlePage.text)) {
            moreView.setText(response.circlePage.text);
        }
        if (!TextUtils.isEmpty(response.title)) {
            titleView.setText(response.title);
        }

        // The head entry is removed and rebuilt on each call rather than stacked; with no
        // createEntrance, any earlier head entry stays.
        if (adapter != null && response.createEntrance != null) {
            adapter.removeAllHeaderView();
            adapter.addHeaderView(createEntranceView(response.createEntrance));
            ViewGroup.LayoutParams layoutParams = adapter.getHeaderLayout().getLayoutParams();
            // Sets WRAP_CONTENT on the head layout's existing params so it takes only its own
            // width in the horizontal row.
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // An empty or missing list keeps the items already shown.
        if (adapter != null && response.circleList != null && response.circleList.size() > 0) {
            adapter.setNewData2(response.circleList);
        }
        // Called last, so any report made here sees the new head entry and items.
        circleList.callReport();
    }

    /**
     * Inflates the same item layout the circles use, not attached (false) because the adapter
     * places it; the mask is hidden for this entry.
     */
    private View createEntranceView(final MineCircleResponse.CreateEntrance entrance) {
        View item = LayoutInflater.from(getContext()).inflate(R.layout.wdb_my_circle_item, this, false);
        WdImageView wdImageView = item.findViewById(R.id.circle_icon);
        TextView textView = item.findViewById(R.id.circle_des);
        View badge = item.findViewById(R.id.circle_mask);
        badge.setVisibility(GONE);
        wdImageView.load(entrance.pic);
        textView.setText(entrance.text);

        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.trackClickEvent("createCircle");
                Nav.from(getContext()).toUri(entrance.url);
            }
        });

        return item;
    }

    @Override
    public void onClick(View v) {
        // Only the "more" link is routed to this listener.
        int vId = v.getId();
        if (vId == R.id.tv_circle_more) {
            // Before any data has arrived, the tap is ignored.
            if (response != null && response.circlePage != null) {
                Nav.from(getContext()).toUri(response.circlePage.url);
                JSONObject params = new JSONObject();
                try {
                    params.put("url", response.circlePage.url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WDUT.trackClickEvent("all_circle", params);
            }
        }
    }

    /**
     * Converts the spacing from dp to px once, in the constructor, using the given context.
     */
    public static class CircleItemDecoration extends RecyclerView.ItemDecoration {
        int spacing;
        Context context;

        public CircleItemDecoration(Context context, int spacing) {
            super();
            this.context = context;
            this.spacing = AppUtil.DensityUtil.dip2px(context, spacing);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // Layout position 0, the first row the adapter lays out, gets the extra 15 dp left
            // inset; every row gets the right gap.
            int position = parent.getChildLayoutPosition(view);
            outRect.right = spacing;
            if (position == 0) {
                outRect.left = AppUtil.DensityUtil.dip2px(context, 15.0f);
            }
        }
    }

    /**
     * Raw BaseQuickAdapter, so items arrive as Object and are cast. The class is inner, so click
     * handlers can reach MineCircleView.this.getContext().
     */
    public class CircleAdapter extends BaseQuickAdapter {

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            View view = getItemView(R.layout.wdb_my_circle_item, parent);
            return new BaseViewHolder(view);
        }

        @Override
        protected void convert(BaseViewHolder holder, Object item, int position) {
            // Assumes every item is a CircleListBean.
            bindCircleItem(holder, (MineCircleResponse.CircleListBean) item, position);
        }

        @Override
        protected int getDefItemViewType(int position) {
            return super.getDefItemViewType(position);
        }

        /**
         * Holders are recycled, so both branches set visibility explicitly; otherwise a reused row
         * would keep the previous circle's feature image or badge. The badge shows only when
         * extension exists and newFeedCount is above 0.
         */
        protected void bindCircleItem(BaseViewHolder holder, final MineCircleResponse.CircleListBean bean, int position) {
            WDImageView wdImageView = holder.itemView.findViewById(R.id.circle_icon);
            TextView textView = holder.itemView.findViewById(R.id.circle_des);
            final View badge = holder.itemView.findViewById(R.id.circle_badge);
            WDImageView wdFaceView = holder.itemView.findViewById(R.id.circle_feature);
            wdImageView.load(bean.logo);
            textView.setText(bean.name);
            if (!TextUtils.isEmpty(bean.featureImg)) {
                wdFaceView.load(bean.featureImg);
                wdFaceView.setVisibility(VISIBLE);
            } else {
                wdFaceView.setVisibility(GONE);
            }
            if (bean.extension != null && bean.extension.newFeedCount > 0) {
                badge.setVisibility(VISIBLE);
            } else {
                badge.setVisibility(GONE);
            }
            // A new listener is set on each bind, so it captures the bean now shown in this row.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // 1-设置点击UT
                    HashMap<String, Object> params = new HashMap<>(2);
                    params.put("circleId", bean.id);
                    params.put("circleName", bean.name);
                    WDUT.trackClickEvent("my_circle", params);
                    // The badge is hidden 500 ms after the tap, posted on the view's thread, while
                    // navigation starts at once.
                    v.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            badge.setVisibility(GONE);
                        }
                    }, 500);
                    Nav.from(MineCircleView.this.getContext()).toUri(bean.detailPage);
                }
            });
        }
    }
}
