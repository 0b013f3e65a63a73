/*
 * Builds the horizontal guide row shown among search results: a card list of guide entries, each
 * with an image and a name. init inflates the layout, sets up the list with spacing, a click
 * handler and exposure tracking, and setData then supplies the cards and chooses the row
 * background. A click on a card logs a "classifyGuide" click event with the card's name and
 * position, then passes the name to the listener set through setReloadKeywordClickListener.
 * Scrolling logs one "classifyGuide" exposure event for each card in the range that the scroll
 * listener reports as visible.
 */
package com.jalnelix.android.wdb.search.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jalnelix.android.lib.exposure.listener.ExposurePartlyReportView;
import com.jalnelix.android.lib.exposure.listener.ExposureRecyclerScrollListener;
import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.exposure.util.ExposureUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.NavigationHolder;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.ClubGuideDo;
import com.jalnelix.android.wdb.search.view.pagelayout.PagerGridRecyleView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * 搜索结果页的导航行
 */
public class ClubGuideView extends LinearLayout {

    /**
     * Gets the name of the clicked card. The click handler calls it without a null check, so it
     * must be set before the user can tap a card.
     */
    private NavigationHolder.OnWordClickListener reloadKeywordClickListener;


    private PagerGridRecyleView club_guide_list;
    private ClubGuideAdapter clubGuideAdapter;
    private Context mContext;

    public ClubGuideView(Context context) {
        super(context);
        init(context);
    }

    public ClubGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ClubGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setReloadKeywordClickListener(NavigationHolder.OnWordClickListener listener) {
        reloadKeywordClickListener = listener;
    }

    private void init(Context context) {
        mContext = context;
        // Inflates the layout as children of this view, so the findViewById calls below search
        // inside it.
        inflate(context, R.layout.wdb_search_club_guide_view, this);
        //设置上下12dp的padding
        setPadding(0, AppUtil.DensityUtil.dip2px(getContext(), 12),
                0, AppUtil.DensityUtil.dip2px(getContext(), 12));
        club_guide_list = findViewById(R.id.club_guide_list);

        // Passes 6 dp as the gap after each card. The decoration converts it to pixels itself, so
        // the value here stays in dp.
        club_guide_list.addItemDecoration(new DividerItemDecoration(getContext(),6));
        club_guide_list.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.HORIZONTAL,false));
        clubGuideAdapter = new ClubGuideAdapter();
        club_guide_list.setAdapter(clubGuideAdapter);

        // The click position indexes the adapter's data directly, so it must match the card that
        // was tapped.
        clubGuideAdapter.setOnRecyclerViewItemClickListener(new BaseQuickAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                String name = clubGuideAdapter.getData().get(position).name;
                JSONObject args = new JSONObject();
                try {
                    // JSON keys match the exposure map keys below, so clicks and exposures for the
                    // same card carry the same fields.
                    args.put("classifyName",name);
                    args.put("itemPosition",String.valueOf(position));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                WDUT.trackClickEvent("classifyGuide",args);
                // Sends the card name with false as the second argument. The same listener type is
                // also used by NavigationHolder.
                reloadKeywordClickListener.onClick(name,false);
            }
        });

        // Lets the scroll listener ask for the first and last cards that are partly visible.
        // ExposureUtil works them out from club_guide_list using the fraction v.
        ExposurePartlyReportView exposureView = new ExposurePartlyReportView() {
            @Override
            public int getFirstPartVisibleVisiblePosition(float v) {
                return ExposureUtil.getFirstPartVisiblePosition(club_guide_list, v);
            }

            @Override
            public int getLastPartVisibleVisiblePosition(float v) {
                return ExposureUtil.getLastPartVisiblePosition(club_guide_list, v);
            }
        };
        ExposureRecyclerScrollListener listener = new ExposureRecyclerScrollListener(exposureView);
        listener.setTriggerRecycleToReport(new ExposureReportListener() {
            @Override
            public void triggerReport(int start, int end) {
                if (clubGuideAdapter == null) {
                    return;
                }
                // The range is inclusive at both ends. Each index has its own try, so a missing
                // index skips only that card and not the rest of the range.
                for (int i = start; i <= end; i++) {
                    try {
                        ClubGuideDo.GuideCardListBean itemDO = (ClubGuideDo.GuideCardListBean) clubGuideAdapter.getData().get(i);
                        if (itemDO != null) {
                            HashMap<String, String> map = new HashMap<>(1);
                            map.put("classifyName",itemDO.name);
                            map.put("itemPosition",String.valueOf(i));

                            WDUT.trackExposure(map, WDUT.getCurrentPage(), "classifyGuide");
                        }
                    } catch (Throwable e) {
                        //下标越界
                    }
                }
            }
        }, 500, 0.6f);
        // The listener reports only when the list scrolls, because it is attached as a scroll
        // listener.
        club_guide_list.addOnScrollListener(listener);
    }

    /**
     * cgd must not be null, since its guideCardList is read before any check. When guideCardList
     * is null, the adapter is left unchanged and only the background is updated.
     */
    public void setData(ClubGuideDo cgd, SearchFilterInfo searchFilterInfo, boolean isRecommendKeyword) {
        if(clubGuideAdapter != null && cgd.guideCardList != null){
            clubGuideAdapter.addData2(cgd.guideCardList);
        }
        // A recommended-keyword row uses a transparent background, and any other row uses the f8
        // color.
        if (isRecommendKeyword) {
            setBackgroundResource(R.color.wdb_search_transparent);
        } else {
            setBackgroundResource(R.color.wdb_search_f8);
        }
    }

    /**
     * Every item gets the given gap on its right. Position 0 gets 12 dp on its left, and the last
     * item gets 12 dp on its right instead of the gap. With three items: item 0 has left 12 and
     * right 6, item 1 has right 6, item 2 has right 12. A single item takes the first branch only,
     * so its right stays 6.
     */
    public static class DividerItemDecoration extends RecyclerView.ItemDecoration{

        Context context;
        int padding;

        public DividerItemDecoration(Context context, int padding) {
            this.context = context;
            // The dp value is converted to pixels once, here, rather than on each layout pass.
            this.padding = AppUtil.DensityUtil.dip2px(context,padding);
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int childLayoutPosition = parent.getChildLayoutPosition(view);
            int itemCount = parent.getAdapter().getItemCount();
            outRect.right = padding;
            if(childLayoutPosition == 0){
                outRect.left = AppUtil.DensityUtil.dip2px(context,12);
            }else if(childLayoutPosition + 1 == itemCount){
                outRect.right = AppUtil.DensityUtil.dip2px(context,12);
            }
        }
    }

    public class ClubGuideAdapter extends BaseQuickAdapter<ClubGuideDo.GuideCardListBean>{

        @Override
        protected void convert(BaseViewHolder holder, ClubGuideDo.GuideCardListBean data, int position) {
            // Looks the views up by id each time a row is bound; no references are kept in the
            // holder.
            WDImageView icon = holder.itemView.findViewById(R.id.icon);
            TextView title = holder.itemView.findViewById(R.id.title);
            icon.load(data.showPic);
            title.setText(data.name);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            return new BaseViewHolder(getItemView(R.layout.wdb_search_club_guide_item, parent));
        }

        @Override
        protected int getDefItemViewType(int position) {
            // Adds nothing to the base class behavior, so all cards share one view type.
            return super.getDefItemViewType(position);
        }
    }
}
