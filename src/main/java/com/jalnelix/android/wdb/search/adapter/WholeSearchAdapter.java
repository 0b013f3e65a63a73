/*
 * Builds the whole-search result list from SearchWholeViewItem entries, where each entry's getType
 * picks both the holder made in onCreateDefViewHolder and the branch in bindItem. Besides binding,
 * several branches send exposure events through WDUT on every bind, so a row scrolled back into
 * view reports again. The keyword, filterInfo and currentFeedId fields are shared with holders and
 * tracking: filterInfo is read only when a product holder is created, the other two on each bind.
 * The adapter is also the shop cards' listener and writes the collected flag back into the item.
 */
package com.jalnelix.android.wdb.search.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.model.response.whole.SearchWholeViewItem;
import com.jalnelix.android.wdb.search.util.ListUtil;
import com.jalnelix.android.wdb.search.view.RecShopItemView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import melrelor.circle.CommonFeedHolder;
import melrelor.circle.FeedTopicViewHolder;
import melrelor.circle.MoreTagsViewHolder;
import melrelor.circle.PlaceholderItemHolder;
import melrelor.circle.RecFeedHolder;
import melrelor.circle.SearchUserItemHolder;
import melrelor.circle.ShopRecommendItemHolder;
import melrelor.circle.TopicTitleViewHolder;
import melrelor.circle.WholeProductHolder;
import melrelor.circle.WholeTabProductHolder;
import melrelor.search.UserFeedHolder;

public class WholeSearchAdapter extends BaseQuickAdapter<SearchWholeViewItem> implements RecShopItemView.SyveVanListener {
    /**
     * Set at construction; passed to user rows and shop-feed rows on bind and sent with shop
     * exposures.
     */
    private String keyword;
    /**
     * Read only when product holders (162, 163) are created, so it must be set before those rows
     * first appear; later changes do not reach existing holders.
     */
    private SearchFilterInfo filterInfo;
    /**
     * Passed to video cards as their top feed id and compared with each video's feedId to set
     * isTop in its exposure.
     */
    private String currentFeedId;

    public WholeSearchAdapter(String keyword) {
        this.keyword = keyword;
    }

    public void setFilterInfo(SearchFilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    public void setCurrentFeedId(String currentFeedId) {
        this.currentFeedId = currentFeedId;
    }

    /**
     * Types 122 to 124 share one feed card holder and 0, 61 and 101 share another; product holders
     * receive only filterInfo here, with the two other base-data values null.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseSearchHolder holder = null;
        switch (viewType) {
            case 121:
                holder = new ShopRecommendItemHolder(parent, getItemView(R.layout.wdb_search_author_card, parent), this);
                break;

            case 122:
            case 123:
            case 124:
                holder = new CommonFeedHolder(getItemView(R.layout.wdb_search_whole_common_feed_card, parent));
                break;
                
            case 125:
                holder = new SearchUserItemHolder(getItemView(R.layout.wdb_search_more_user, parent));
                break;
                
            case 0:
            case 61:
            case 101:
                holder = new RecFeedHolder(getItemView(R.layout.wdb_search_common_feed_card, parent));
                break;
            case 999:
                holder = new PlaceholderItemHolder(getItemView(R.layout.wdb_search_common_title, parent));
                break;

            case 162:
                WholeTabProductHolder tabProductHolder = new WholeTabProductHolder(parent, mLayoutInflater);
                holder = tabProductHolder;
                tabProductHolder.setBaseData(null, null, filterInfo);
                break;

            case 163:
                WholeProductHolder productHolder = new WholeProductHolder(parent, mLayoutInflater);
                holder = productHolder;
                productHolder.setBaseData(null, null, filterInfo);
                break;

            case 127:
                holder = new UserFeedHolder(parent, mLayoutInflater, false);
                break;

            case 134:
                holder = new FeedTopicViewHolder(getItemView(R.layout.wdb_search_item_topic_card, parent));
                break;
            case 133:
                holder = new TopicTitleViewHolder(getItemView(R.layout.wdb_search_item_topic_title, parent));
                break;
            case 135:
                holder = new MoreTagsViewHolder(getItemView(R.layout.wdb_search_item_topic_more, parent));
                break;
            // Unknown view types get an empty placeholder holder, which shows and binds nothing.
            default:
                holder = new PlaceholderItemHolder(new View(parent.getContext()));
                break;
        }
        if (holder != null) {
            // Column span comes from isFullSpanType; every branch assigns a new holder, so this
            // null check never skips it.
            setFullSpan(holder, isFullSpanType(viewType));
        }
        return holder;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, SearchWholeViewItem bean, int position) {
        bindItem(baseViewHolder, bean, position);
    }

    protected void bindItem(BaseViewHolder baseViewHolder, SearchWholeViewItem bean, int position) {
        // Each branch reads the type again from mData and casts to the holder built for it, so
        // both switches must list the same types. Type 999 and unknown types are left unbound.
        switch (getDefItemViewType(position)) {
            case 122:
            case 123:
            case 124:
                CommonFeedHolder holder = (CommonFeedHolder) baseViewHolder;
                holder.setTopFeedId(currentFeedId);
                holder.bindData(bean,position);
                // Sent after binding, with the zero-based adapter position as positionIndex.
                trackVideoExposure(bean,position);
                break;
            case 125:
                SearchUserItemHolder userItemHolder = (SearchUserItemHolder) baseViewHolder;
                userItemHolder.setKeyword(keyword);
                break;
            case 121:
                ShopRecommendItemHolder shopRecommendHolder = (ShopRecommendItemHolder) baseViewHolder;
                shopRecommendHolder.bindData(bean);
                break;
            case 134:
                FeedTopicViewHolder videoTagViewHolder = (FeedTopicViewHolder) baseViewHolder;
                videoTagViewHolder.bind(bean);
                break;

            case 133:
                TopicTitleViewHolder titleViewHolder = (TopicTitleViewHolder) baseViewHolder;
                titleViewHolder.bind(bean);
                break;

            case 135:
                MoreTagsViewHolder moreTagsViewHolder = (MoreTagsViewHolder) baseViewHolder;
                moreTagsViewHolder.bind(bean);
                break;

            case 0:
            case 61:
            case 101:
                RecFeedHolder recFeedHolder = (RecFeedHolder) baseViewHolder;
                recFeedHolder.bindData(bean);
                break;

            case 162:
                // An empty items list skips binding, leaving whatever a recycled holder showed
                // before, but the commodity exposure is still sent.
                if (!ListUtil.isEmpty(bean.items)) {
                    WholeTabProductHolder tabProductHolder = (WholeTabProductHolder) baseViewHolder;
                    tabProductHolder.bind(bean);
                }
                trackCommodityExposure(bean);
                break;

            case 163:
                if (!ListUtil.isEmpty(bean.items)) {
                    WholeProductHolder productHolder = (WholeProductHolder) baseViewHolder;
                    productHolder.bind(bean);
                }
                trackCommodityExposure(bean);
                break;

            case 127:
                UserFeedHolder userFeedHolder = (UserFeedHolder) baseViewHolder;
                // Binds the item's related shop list, not the item itself, together with the
                // search keyword.
                userFeedHolder.bindData(bean.relatedShopList, keyword);
                trackShopExposure(bean);
                break;

        }
    }


    public void clear() {
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Position must be inside mData; the bean's type decides the holder, so it must not change
        // while its row is shown.
        final SearchWholeViewItem feedBean = mData.get(position);
        return feedBean.getType();
    }

    public void setData(List<SearchWholeViewItem> data) {
        setNewData(data);
    }

    public void appendData(List<SearchWholeViewItem> data) {
        addData(data);
    }


    @Override
    public void onShopCollected(int position, boolean isCollected) {
        // -1 means no position; an out-of-range index is swallowed and nothing is redrawn.
        if (position == -1) {
            return;
        }
        try {
            mData.get(position).isCollected = isCollected;
        } catch (Exception e) {

        }
    }



    /**
     * Reports a product card with its view type and shop id, plus itemId, spoor and adsk taken
     * from the first item only, each added only when non-empty. Exceptions are swallowed so a
     * tracking failure does not stop binding.
     */
    private void trackCommodityExposure(SearchWholeViewItem bean) {
        if (bean == null) {
            return;
        }

        try {
            final HashMap exposeMap = new HashMap();
            exposeMap.put("cardType", ""+bean.viewType);

            if (bean.shopInfo != null) {
                exposeMap.put("shopId", bean.shopInfo.shopId);
            }
            if (!ListUtil.isEmpty(bean.items)) {
                final SearchItemDO itemBean = bean.items.get(0);
                if (!TextUtils.isEmpty(itemBean.itemId)) {
                    exposeMap.put("itemId", itemBean.itemId);
                }
                if (!TextUtils.isEmpty(itemBean.spoor)) {
                    exposeMap.put("spoor", itemBean.spoor);
                }
                if (!TextUtils.isEmpty(itemBean.adsk)) {
                    exposeMap.put("adsk", itemBean.adsk);
                }
            }
            WDUT.trackExposure(exposeMap, WDUT.getCurPage(), "wholeCommodityCard");
        } catch (Exception e) {

        }

    }

    private void trackVideoExposure(SearchWholeViewItem bean, int position) {
        try {
            final HashMap exposeMap = new HashMap();
            String topicType;
            String type;
            // Maps the card type to fixed topicType and type strings: 123 gives 2 and 61, 122
            // gives 3 and 101, 124 gives 1 and 0, and any other viewType gets 0 and 0.
            switch (bean.viewType) {
                case 123:
                    topicType = "2";
                    type = "61" ;
                    break;
                case 122:
                    topicType = "3";
                    type = "101";
                    break;
                case 124:
                    topicType = "1";
                    type = "0";
                    break;
                default:
                    topicType = "0";
                    type = "0";
                    break;
            }

            exposeMap.put("topicType", topicType);
            exposeMap.put("type", type);

            String currendId = null;
            if (bean.content != null && !TextUtils.isEmpty(bean.content.feedId)) {
                currendId = bean.content.feedId;
                exposeMap.put("feedId", bean.content.feedId);
            }

            if (!TextUtils.isEmpty(bean.spoor)) {
                exposeMap.put("spoor", bean.spoor);
            }
            // isTop compares currentFeedId with the feedId found above; e.g. both f1 gives 1,
            // while a current id of f2 or null against f1 gives 0.
            exposeMap.put("isTop", Objects.equals(currentFeedId, currendId) ? "1" : "0");
            exposeMap.put("cardType", ""+bean.viewType);
            if (!TextUtils.isEmpty(bean.adsk))
                exposeMap.put("adsk", bean.adsk);
            // A materialId of 0 is left out; any other id is sent as a string.
            if (bean.materialId != 0)
                exposeMap.put("materialId", String.valueOf(bean.materialId));
            if (!TextUtils.isEmpty(bean.materialKey))
                exposeMap.put("materialKey", bean.materialKey);
            exposeMap.put("positionIndex", String.valueOf(position));

            if (bean.content != null && !TextUtils.isEmpty(bean.content.vid)) {
                exposeMap.put("videoId", bean.content.vid);
            }
            exposeMap.put("scene", "1");

            WDUT.trackExposure(exposeMap, WDUT.getCurPage(), "video_click");
        } catch (Throwable ignored) {

        }
    }
    
    private void trackShopExposure(SearchWholeViewItem bean) {
        try {
            HashMap exposeMap = new HashMap<>();
            // The keyword is put even when null, since HashMap accepts null values.
            exposeMap.put("keyWord", keyword);

            if (bean.shopInfo != null)
                exposeMap.put("shopId", bean.shopInfo.shopId);

            exposeMap.put("cardType", ""+bean.viewType);
            WDUT.trackExposure(exposeMap, WDUT.getCurPage(), "shop_follow");
        } catch (Throwable ignored) {

        }
    }

    /**
     * Types not listed here, including the feed cards, the product cards 162 and 163 and any
     * unknown type, take one column instead of the full row.
     */
    static boolean isFullSpanType(int defItemViewType) {
        return defItemViewType == 125
                || defItemViewType == 121
                || defItemViewType == 127
                || defItemViewType == 134
                || defItemViewType == 999
                || defItemViewType == 133
                || defItemViewType == 135;
    }

}
