/*
 * Binds a list of history-progress items, each supplying its own view type through getType(), to
 * one of three holder classes. The adapter reads the type once to create the holder and again at
 * bind time to pick the matching bind call. Types 2, 3 and 4 are handled; any other type gets no
 * holder from onCreateDefViewHolder and no binding.
 */
package com.jalnelix.android.wdb.search.adapter.process;

import android.view.ViewGroup;

import com.jalnelix.android.wdb.search.adapter.holder.history.HistorySearchFindHolder;
import com.jalnelix.android.wdb.search.adapter.holder.history.HistorySearchRecommendHolder;
import com.jalnelix.android.wdb.search.adapter.holder.history.HistorySearchRecommendHolderV2;
import com.jalnelix.android.wdb.search.model.response.process.BaseHistoryBean;
import com.jalnelix.android.wdb.search.model.response.process.TopicListModel;
import com.jalnelix.android.wdb.search.model.response.process.TopicShopRecommendModel;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

/**
 * Function: 历史进度适配器
 */

public class HistoryProcessAdapter extends BaseQuickAdapter<BaseHistoryBean> {

    @Override
    protected void convert(BaseViewHolder holder, BaseHistoryBean item, int position) {
        // Delegates so subclasses can override the binding without touching convert.
        bindItem(holder, item, position);
    }

    protected void bindItem(BaseViewHolder holder, BaseHistoryBean item, int position) {
        // The type comes from the item at this position, so it matches the type that chose the
        // holder class in onCreateDefViewHolder.
        int type = getDefItemViewType(position);
        switch (type) {
            case 2:
                // The instanceof guard means an item whose class does not fit its declared type is
                // skipped, leaving the holder showing whatever it held before, rather than being
                // cast.
                if (item instanceof TopicListModel.SearchFoundBean) {
                    HistorySearchFindHolder searchFindHolder = (HistorySearchFindHolder) holder;
                    searchFindHolder.bindFoundData((TopicListModel.SearchFoundBean) item);
                }
                break;
            case 3:
                if (item instanceof TopicShopRecommendModel) {
                    HistorySearchRecommendHolder recommendHolder = (HistorySearchRecommendHolder) holder;
                    recommendHolder.bindRecommend((TopicShopRecommendModel) item);
                }
                break;
            // Types 3 and 4 take the same model class but render it through different holder
            // classes, so the item's type value alone decides the layout.
            case 4:
                if (item instanceof TopicShopRecommendModel) {
                    HistorySearchRecommendHolderV2 recommendHolder = (HistorySearchRecommendHolderV2) holder;
                    recommendHolder.bindRecommend((TopicShopRecommendModel) item);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any type other than 2, 3 or 4.
        BaseViewHolder viewHolder = null;
        switch (viewType) {
            case 2:
                viewHolder = new HistorySearchFindHolder(parent, mLayoutInflater);
                break;
            case 3:
                viewHolder = new HistorySearchRecommendHolder(parent, mLayoutInflater);
                break;
            case 4:
                viewHolder = new HistorySearchRecommendHolderV2(parent, mLayoutInflater);
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Reads getType() from the item, so every item in mData must be non-null and report one of
        // the handled types.
        return mData.get(position).getType();
    }
}
