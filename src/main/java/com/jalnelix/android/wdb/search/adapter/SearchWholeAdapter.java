/*
 * Feeds a mixed search-results list in which each SearchWholeViewItem's getType() picks a row
 * kind: onCreateDefViewHolder builds a holder and sets its span for that type, and bindViewHolder
 * casts the holder back and hands it the item. Product, video-feed and shop rows also report an
 * exposure event through WDUT each time they are bound. The constructor's keyword and the
 * filterInfo and topFeedId setters supply shared state that holders and tracking read. filterInfo
 * only reaches product holders created after it is set, while topFeedId is read again on every
 * bind. Rows enter through replaceData and appendData and are removed by clearData.
 */
package com.jalnelix.android.wdb.search.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.CommonTitleHolder;
import com.jalnelix.android.wdb.search.adapter.holder.CommonUserHolder;
import com.jalnelix.android.wdb.search.adapter.holder.MoreUserHolder;
import com.jalnelix.android.wdb.search.adapter.holder.RecFeedHolder;
import com.jalnelix.android.wdb.search.adapter.holder.TopicCardHolder;
import com.jalnelix.android.wdb.search.adapter.holder.TopicMoreHolder;
import com.jalnelix.android.wdb.search.adapter.holder.TopicTitleHolder;
import com.jalnelix.android.wdb.search.adapter.holder.WholeTabCommonFeedHolder;
import melrelor.circle.WholeTabProductHolder;
import com.jalnelix.android.wdb.search.adapter.holder.WholeTabProductHolderV2;
import com.jalnelix.android.wdb.search.adapter.holder.item.doublelines.SingleShopHolder;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItemDO;
import com.jalnelix.android.wdb.search.model.response.whole.SearchWholeViewItem;
import com.jalnelix.android.wdb.search.util.ListUtil;
import com.jalnelix.android.wdb.search.view.RecShopItemView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Also acts as the RecShopItemView.SyveVanListener given to CommonUserHolder, whose
 * onShopCollected callback writes the collect state back into the backing items.
 */
public class SearchWholeAdapter extends BaseQuickAdapter<SearchWholeViewItem> implements
        RecShopItemView.SyveVanListener {

    /**
     * Search keyword fixed at construction; passed to the more-users and shop rows and sent with
     * the shop-follow exposure.
     */
    private String keyWord;
    /**
     * Given to product holders (types 162 and 163) only when they are created, so it must be set
     * before those rows are first laid out for them to receive it.
     */
    private SearchFilterInfo filterInfo;
    /**
     * Id of the feed to mark as top; pushed into each common feed holder on every bind and
     * compared with the feed id for the isTop flag.
     */
    private String topFeedId;

    @Override
    protected void convert(BaseViewHolder helper, SearchWholeViewItem item, int position) {
        bindViewHolder(helper, item, position);
    }

    protected void bindViewHolder(BaseViewHolder holder, SearchWholeViewItem feed, int position) {
        // The type comes from the same item lookup that chose the holder in onCreateDefViewHolder,
        // so each cast below matches the holder built for that type. Adding a type means adding it
        // to both switches, or the cast throws ClassCastException.
        int itemViewType = getDefItemViewType(position);
        // Type 999 and unlisted types have no case here, so their holders receive no item data
        // from this adapter.
        switch (itemViewType) {
            case 0:
                ((RecFeedHolder) holder).bindFeed(feed);
                break;
            case 61:
                ((RecFeedHolder) holder).bindFeed(feed);
                break;
            case 101:
                ((RecFeedHolder) holder).bindFeed(feed);
                break;
            case 135:
                final TopicMoreHolder moreHolder = (TopicMoreHolder) holder;

                moreHolder.bindFeed(feed);
                break;
            case 134:
                final TopicCardHolder subHolder = (TopicCardHolder) holder;

                subHolder.bindFeed(feed);
                break;
            case 133:
                final TopicTitleHolder headHolder = (TopicTitleHolder) holder;

                headHolder.bindFeed(feed);
                break;
            // The more-users row is not bound to the item; it only receives the current keyword.
            case 125:
                ((MoreUserHolder) holder).setKeyword(keyWord);
                break;
            case 162:
                // An empty item list skips binding, but exposure is still reported, then carrying
                // only cardType and possibly shopId.
                if (!ListUtil.isEmpty(feed.items)) {
                    ((WholeTabProductHolder) holder).bindFeed(feed);
                }
                trackWholeCommodityExposure(feed);
                break;
            case 163:
                if (!ListUtil.isEmpty(feed.items)) {
                    ((WholeTabProductHolderV2) holder).bindFeed(feed);
                }
                trackWholeCommodityExposure(feed);
                break;
            case 121:
                ((CommonUserHolder) holder).bindFeed(feed);
                break;
            case 122:
            case 123:
            case 124:
                final WholeTabCommonFeedHolder tabCommonFeedHolder = ((WholeTabCommonFeedHolder) holder);

                // topFeedId is set before bindFeed so the holder sees the current value when it
                // draws this feed.
                tabCommonFeedHolder.setTopFeedId(topFeedId);
                tabCommonFeedHolder.bindFeed(feed, position);
                // The adapter position passed here is reported as positionIndex.
                trackVideoExposure(feed, position);
                break;
            case 127:
                ((SingleShopHolder) holder).bindShops(feed.relatedShopList, keyWord);
                trackShopFollowExposure(feed);
                break;
        }
    }

    public SearchWholeAdapter(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setFilterInfo(SearchFilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    public void setTopFeedId(String topFeedId) {
        this.topFeedId = topFeedId;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        switch (viewType) {
            case 0:
            case 61:
            case 101:
                // Three feed types share one card layout and one holder class.
                baseViewHolder = new RecFeedHolder(getItemView(R.layout.wdb_search_common_feed_card, parent));
                break;
            case 133:
                baseViewHolder = new TopicTitleHolder(getItemView(R.layout.wdb_search_item_topic_title, parent));
                break;
            case 134:
                baseViewHolder = new TopicCardHolder(getItemView(R.layout.wdb_search_item_topic_card, parent));
                break;
            case 135:
                baseViewHolder = new TopicMoreHolder(getItemView(R.layout.wdb_search_item_topic_more, parent));
                break;
            case 122:
            case 123:
            case 124:
                baseViewHolder = new WholeTabCommonFeedHolder(getItemView(R.layout.wdb_search_whole_common_feed_card, parent));
                break;
            case 162:
                // Product holders inflate their own layout through mLayoutInflater instead of
                // getItemView, and receive only filterInfo, with the first two base-data arguments
                // null.
                WholeTabProductHolder productHolder = new WholeTabProductHolder(parent, mLayoutInflater);

                productHolder.setBaseData(null, null, filterInfo);
                baseViewHolder = productHolder;
                break;
            case 163:
                WholeTabProductHolderV2 productHolderV2 = new WholeTabProductHolderV2(parent, mLayoutInflater);

                productHolderV2.setBaseData(null, null, filterInfo);
                baseViewHolder = productHolderV2;
                break;
            case 121:
                // This adapter is passed as the holder's SyveVanListener.
                baseViewHolder = new CommonUserHolder(parent, getItemView(R.layout.wdb_search_author_card, parent),
                        this);
                break;
            case 125:
                baseViewHolder = new MoreUserHolder(getItemView(R.layout.wdb_search_more_user, parent));
                break;
            case 127:
                baseViewHolder = new SingleShopHolder(parent, mLayoutInflater, false);
                break;
            case 999:
                baseViewHolder = new CommonTitleHolder(getItemView(R.layout.wdb_search_common_title, parent));
                break;
            default:
                baseViewHolder = new BaseViewHolder(new View(parent.getContext()));
                break;
        }

        // An unlisted view type gets an empty holder, which shows and binds nothing. Types in
        // isFullSpanType get full span; every other type takes a single span.
        if (baseViewHolder != null) {
            setFullSpan(baseViewHolder, isFullSpanType(viewType));
        }

        return baseViewHolder;
    }

    public void clearData() {
        // Empties the backing list in place and redraws every row.
        mData.clear();
        notifyDataSetChanged();
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Throws IndexOutOfBoundsException for a position outside mData; the view type is whatever
        // getType() returns for the item.
        return mData.get(position).getType();
    }

    /**
     * 替换
     *
     * @param newData
     */
    public void replaceData(List<SearchWholeViewItem> newData) {
        // Hands the caller's list to the base adapter's setNewData, replacing all current rows.
        setNewData(newData);
    }

    /**
     * 追加
     *
     * @param newData
     */
    public void appendData(List<SearchWholeViewItem> newData) {
        // Adds the rows after the existing ones through the base adapter's addData.
        addData(newData);
    }

    @Override
    public void onShopCollected(int position, boolean isCollected) {
        // -1 stands for no position and is ignored.
        if (position == -1) {
            return;
        }
        // Any failure, such as a position past the end of mData, is swallowed and leaves the data
        // unchanged; the flag is only stored on the item, and no refresh is requested here.
        try {
            SearchWholeViewItem item = mData.get(position);
            item.isCollected = isCollected;
        } catch (Exception e) {
        }
    }

    // UT ----------------------------------------------------------------------------------------------------

    private void trackWholeCommodityExposure(SearchWholeViewItem item) {
        if (item == null) {
            return;
        }

        try {
            // cardType is always present; shopId is added when shopInfo exists; itemId, spoor and
            // adsk come only from the first product and only when non-empty. Exceptions stop here
            // and do not reach bindViewHolder.
            Map<String, String> map = new HashMap<>();

            map.put("cardType", String.valueOf(item.viewType));

            if (item.shopInfo != null) {
                map.put("shopId", item.shopInfo.shopId);
            }

            if (!ListUtil.isEmpty(item.items)) {
                SearchItemDO searchItemDO = item.items.get(0);
                if (!TextUtils.isEmpty(searchItemDO.itemId)) {
                    map.put("itemId", searchItemDO.itemId);
                }

                if (!TextUtils.isEmpty(searchItemDO.spoor)) {
                    map.put("spoor", searchItemDO.spoor);
                }

                if (!TextUtils.isEmpty(searchItemDO.adsk)) {
                    map.put("adsk", searchItemDO.adsk);
                }
            }

            WDUT.trackExposure(map, WDUT.getCurPage(), "wholeCommodityCard");
        } catch (Exception e) {
            // ignore
        }
    }

    private void trackVideoExposure(SearchWholeViewItem item, int position) {
        // Throwable is caught, so even errors raised while building the map are dropped without
        // affecting the bind.
        try {
            Map<String, String> map = new HashMap<>();
            String topicType = "0";
            String type = "0";
            // Maps the card type to the reported codes: 122 gives topicType 3 and type 101, 123
            // gives 2 and 61, and 124 gives 1 and 0. Any other viewType keeps 0 and 0. The type
            // codes equal the view types that use RecFeedHolder rows.
            switch (item.viewType) {
                case 122:
                    topicType = "3";
                    type = "101";
                    break;
                case 123:
                    topicType = "2";
                    type = "61";
                    break;
                case 124:
                    topicType = "1";
                    type = "0";
                    break;
            }

            map.put("topicType", topicType);
            map.put("type", type);

            String feedId = null;

            if (item.content != null && !TextUtils.isEmpty(item.content.feedId)) {
                feedId = item.content.feedId;

                map.put("feedId", item.content.feedId);
            }

            if (!TextUtils.isEmpty(item.spoor)) {
                map.put("spoor", item.spoor);
            }

            // isTop is 1 when the feed id equals topFeedId. When no top id is set and the item has
            // no feed id, both are null and the flag is also 1.
            map.put("isTop", Objects.equals(topFeedId, feedId) ? "1" : "0");
            map.put("cardType", String.valueOf(item.viewType));

            if (!TextUtils.isEmpty(item.adsk)) {
                map.put("adsk", item.adsk);
            }

            // A materialId of 0 counts as absent and is left out.
            if (item.materialId != 0) {
                map.put("materialId", String.valueOf(item.materialId));
            }

            if (!TextUtils.isEmpty(item.materialKey)) {
                map.put("materialKey", item.materialKey);
            }

            map.put("positionIndex", String.valueOf(position));

            if (item.content != null && !TextUtils.isEmpty(item.content.vid)) {
                map.put("videoId", item.content.vid);
            }

            map.put("scene", "1");

            WDUT.trackExposure(map, WDUT.getCurPage(), "video_click");
        } catch (Throwable e) {
        }
    }

    private void trackShopFollowExposure(SearchWholeViewItem item) {
        try {
            Map<String, String> map = new HashMap<>();

            // 搜索关键词
            map.put("keyWord", keyWord);

            if (item.shopInfo != null) {
                map.put("shopId", item.shopInfo.shopId);
            }

            map.put("cardType", String.valueOf(item.viewType));

            WDUT.trackExposure(map, WDUT.getCurPage(), "shop_follow");
        } catch (Throwable e) {
        }
    }

    /**
     * The more-users, author, topic title, topic card, topic more, common title and shop rows get
     * full span; the feed and product card types are not listed, so each takes a single span.
     */
    static boolean isFullSpanType(int type) {
        return type == 125
                || type == 121
                || type == 133
                || type == 134
                || type == 135
                || type == 999
                || type == 127;
    }
}
