/*
 * Shows a row of filter shortcuts inside the recommend feed. Each FilterItemInfo in the model's
 * filterList becomes a view with an icon and a title. Tapping one opens RecommendFilterActivity
 * for that title with this holder's source and commits a "filter" click event. The two-argument
 * setData sets the item's side margins and then rebuilds the row.
 */
package com.jalnelix.android.wdb.business.common.recommend.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.recommend.filter.RecommendFilterActivity;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.model.response.filter.FilterItemInfo;
import com.jalnelix.android.wdb.compat.R;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

public class FilterViewHolder extends BaseRecommendViewHolder {
    private LinearLayout contentFilter;
    private String source;

    public FilterViewHolder(ViewGroup parent, LayoutInflater inflater, String source) {
        super(inflater.inflate(R.layout.wdb_common_item_filter_view, parent, false));
        contentFilter = itemView.findViewById(R.id.content_filter);
        contentFilter.removeAllViews();
        this.source = source;
    }

    @Override
    public void setData(RecommendItemModel recommendItemModel, boolean hasSpacing) {
        // The side margin is 4.5 dp on each side when spacing is requested and zero otherwise. A
        // holder without layout params gets new wrap-content params carrying those margins.
        int sixOffset = hasSpacing ? DensityUtils.dip2px(itemView.getContext(), 4.5F) : 0;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) itemView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.leftMargin = sixOffset;
            layoutParams.rightMargin = sixOffset;
        } else {
            layoutParams = new ViewGroup.MarginLayoutParams(-2, -2);
            layoutParams.leftMargin = sixOffset;
            layoutParams.rightMargin = sixOffset;
            itemView.setLayoutParams(layoutParams);
        }
        setData(recommendItemModel);

    }

    @Override
    public void setData(RecommendItemModel recommendItemModel) {
        // Holders are reused, so old filter views are removed before rebuilding. This also makes
        // the child index below equal to the loop counter.
        contentFilter.removeAllViews();

        if (!CollectionUtil.isEmpty(recommendItemModel.filterList)) {
            final int count = recommendItemModel.filterList.size();
            for (int i = 0; i < count; i++) {
                // Inflating with contentFilter as root attaches the new sub-filter view and
                // returns contentFilter itself, so getChildAt(i) picks the view just added. That
                // holds only while each inflate adds exactly one child.
                ViewGroup constraintLayout = (ViewGroup) LayoutInflater.from(itemView.getContext()).inflate(R.layout.wdb_common_item_sub_filter, contentFilter);
                constraintLayout = (ViewGroup) constraintLayout.getChildAt(i);
                // The sub-filter layout must put the title TextView at child 0 and the WdImageView
                // at child 1.
                TextView title = (TextView) constraintLayout.getChildAt(0);
                WdImageView iconImage = (WdImageView) constraintLayout.getChildAt(1);
                final FilterItemInfo itemInfo = recommendItemModel.filterList.get(i);
                iconImage.load(itemInfo.icon);
                title.setText(itemInfo.title);
                // Each row's listener captures its own itemInfo, so a tap opens the filter shown
                // on that row.
                constraintLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity is looked up at click time from itemView's context chain.
                        AppCompatActivity activity = getActivityFromView(itemView);
                        RecommendFilterActivity.startActivity(activity, itemInfo.title, source);
                        // ut上报
                        HashMap<String, String> map = new HashMap<>();
                        map.put("filterword", itemInfo.title);
                        WDUT.commitClickEvent("filter", map);

                    }
                });
            }
        }
    }
}
