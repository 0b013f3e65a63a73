/*
 * Lists recommendation cards only, with view types and holders produced by RecommendHolderFactory
 * using an empty source string. Every item's server viewType is converted for the adapter, and
 * binding goes through the factory, with V1 staggered holders also getting an extra itemType click
 * parameter.
 */
package com.jalnelix.android.wdb.goods.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.jalnelix.android.wdb.business.common.recommend.holder.BaseRecommendViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.holder.StaggeredRecommendV1ViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashMap;

public class StaggeredRecommendAdapter extends BaseQuickAdapter {

    private RecommendHolderFactory holderFactory = new RecommendHolderFactory();

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return holderFactory.getViewHolder(viewType, parent, LayoutInflater.from(parent.getContext()), "");
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item, int position) {
        bindItem(holder, (RecommendItemModel) item, position);
    }

    @Override
    protected int getDefItemViewType(int position) {
        // No recommend-type check is made here, so every item in mData is treated as a recommend
        // card and has its viewType converted.
        return RecommendHolderFactory.DEFAULT_TYPE_CONVERT.typeConvert(((RecommendItemModel) mData.get(position)).viewType); // 推荐卡片类型转换
    }

    protected void bindItem(BaseViewHolder holder, RecommendItemModel item, int position) {
        // Factory binding always runs first; a V1 staggered holder then gets a new map with
        // itemType "1" added to its click params on each bind.
        holderFactory.setData((BaseRecommendViewHolder) holder, item, true);
        if (holder instanceof StaggeredRecommendV1ViewHolder) {
            HashMap<String, String> extraClickParams = new HashMap<>();
            extraClickParams.put("itemType", "1");
            StaggeredRecommendV1ViewHolder staggeredRecommendV1ViewHolder = (StaggeredRecommendV1ViewHolder) holder;
            staggeredRecommendV1ViewHolder.addExtraClickParams(extraClickParams);
        }
    }

}
