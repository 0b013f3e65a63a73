/*
 * Shows a marketing activity card whose body is one content view that receives the whole bean. The
 * shared card config is kept except for the function button. openShopDetail replaces the inherited
 * shop action. It opens shop detail with the author's shop id and adsk, then records a click event
 * carrying the activity type and activity id.
 */
package com.jalnelix.android.wdb.follow.viewHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.follow.R;
import com.jalnelix.android.wdb.follow.model.FeedMarketActivityBean;
import com.jalnelix.android.wdb.follow.util.FeedTrackParams;
import com.jalnelix.android.wdb.follow.view.FeedMarketActivityContentView;
import com.jalnelix.android.wdb.route.WDBRoute;

import java.util.HashMap;
import java.util.Map;

/**
 *@ClassName MarketActivityViewHolder
 --------------------------------------
 --------------------------------------
 描述(干什么用)：活动模板
 **/
public class MarketActivityViewHolder extends FeedCardViewHolder<FeedMarketActivityBean> {

    FeedMarketActivityContentView marketContentView;

    public MarketActivityViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public View createCardContent(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.wdb_follow_market_content, parent);
    }

    @Override
    public void initCardLayout(View defaultContentView) {
        marketContentView = defaultContentView.findViewById(R.id.feed_market_content_view);
    }

    @Override
    public void bindData(int position, View contentView, ViewGroup parent, FeedMarketActivityBean item) {
        // All binding is handed to the content view, which receives the item as given.
        marketContentView.setData(item);
    }

    @Override
    protected FeedViewHolderConfig createConfig() {
        FeedViewHolderConfig config = super.createConfig();
        config.setShowFunBtn(false);
        return config;
    }

    @Override
    public void openShopDetail() {
        Map<String, String> param = new HashMap<>();
        param.put("shop_id",data.authorInfo.shopId);
        param.put("adsk",data. adsk);
        WDBRoute.shopDetail(AppUtil.getAppContext(), param);
        // Tracking is committed after the navigation call. It uses the feed-level params plus the
        // activity type and id converted to strings.
        NullMap itemPramaMap = FeedTrackParams.buildFeedParams(data);
        itemPramaMap.put("activityType", String.valueOf(data.getFeed().getActivityInfo().getNewType()));
        itemPramaMap.put("activityId", String.valueOf(data.getFeed().getActivityInfo().getActivityId()));
        WDUT.commitClickEvent("feedcard_shop",itemPramaMap);
    }
}
