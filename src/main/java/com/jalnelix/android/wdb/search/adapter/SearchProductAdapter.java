/*
 * Builds the search results list from SearchItem rows, each carrying a numeric viewType that
 * SearchStyleType maps to a card style. Incoming lists first pass through removeInvalidItems,
 * which strips nulls and unknown types. getDefItemViewType then folds the legacy single-item codes
 * into one type, onCreateDefViewHolder picks a holder per style, and bindItemView casts the holder
 * back to that class and feeds it the matching fields. filterInfo must be set before any row is
 * created or bound, because its viewMode == 2 switches each style between double-column and
 * single-column holders; onViewAttachedToWindow widens some styles to full span in a staggered
 * grid.
 */
package com.jalnelix.android.wdb.search.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.search.R;
import com.jalnelix.android.wdb.search.adapter.holder.item.BaseSearchHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.CorrectWordHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.CreditBannerHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.CreditProductHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.DoubleLiveHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.NavigationHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.OperationHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.RecommendGoodsHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.RankCardHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.RelationTopicHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.ReturnCustomerHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.ProductWithShopHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.SearchProductWithBackUserHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.SingleCardHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.SingleCardV1Holder;
import com.jalnelix.android.wdb.search.adapter.holder.item.SingleLiveHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.SingleProductWithShopHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.SingleSpotHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.ShopCardHolder2;
import com.jalnelix.android.wdb.search.adapter.holder.item.TagProductHolder;
import com.jalnelix.android.wdb.search.adapter.holder.item.TagRecommendHolder2;
import com.jalnelix.android.wdb.search.model.SearchFilterInfo;
import com.jalnelix.android.wdb.search.model.response.productsearch.CorrectWordsBean;
import com.jalnelix.android.wdb.search.model.response.productsearch.FeedContentBean;
import com.jalnelix.android.wdb.search.model.response.productsearch.FilterOption;
import com.jalnelix.android.wdb.search.model.response.productsearch.SearchItem;
import com.jalnelix.android.wdb.search.util.ListUtil;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melrelor.search.CollectRecShopHolder;
import melrelor.search.BannerImageHolder;
import melrelor.search.CreditRecommendHolder;
import melrelor.search.DoubleLinesItemHolder;
import melrelor.search.DoubleSpotHolder;
import melrelor.search.DoubleTagProductHolder;
import melrelor.search.DoubleTagRecommendHolder;
import melrelor.search.FeedContentHolder;
import melrelor.search.FilterOptionHolder;
import melrelor.search.FourItemHolder;
import melrelor.search.RebuyerCardHolder;
import melrelor.search.RecommendGridHolder;
import melrelor.search.RecommendListHolder;
import melrelor.search.RecommendListHolder2;
import melrelor.search.SearchDoubleLineHolder;
import melrelor.search.ShopCardHolder;
import melrelor.search.UserFeedHolder;

public class SearchProductAdapter extends BaseQuickAdapter {
    /**
     * Read without null checks when rows are created and bound and in getKeyword, so it must be
     * set before the first data arrives; viewMode, keyword and keyValueIncreServices all come from
     * here.
     */
    private SearchFilterInfo filterInfo;
    /**
     * Starts as an empty list, so setBaseData gets a list until setSelectedKeywords replaces it.
     */
    private ArrayList<String> selectedKeywords = new ArrayList<>();
    /**
     * Unlike the other listeners, this one is passed at bind time to the credit holders, so a new
     * value reaches those rows as soon as they are rebound.
     */
    private View.OnClickListener clickListener;
    /**
     * This listener and the next two are handed to holder constructors, so changing them later
     * only affects holders created afterwards.
     */
    private NavigationHolder.OnWordClickListener navigationListener;
    private FilterOptionHolder.FilterCallback filterListener;
    private CorrectWordHolder.OnKeywordClickListener correctWordListener;
    /**
     * These are the same numbers as FILTER_OPTIONS_STYLE_TYPE and SEARCH_CORRECT_WORD in
     * SearchStyleType.
     */
    public static final int FILTER_OPTIONS_VIEW_TYPE = 1000;
    public static final int CORRECT_WORD_VIEW_TYPE = 1001;

    public SearchProductAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Empties the rows and redraws everything; filterInfo, keywords and listeners are kept.
     */
    public void clearData() {
        mData.clear();
        notifyDataSetChanged();
    }

    public void setFilterInfo(SearchFilterInfo filterInfo) {
        this.filterInfo = filterInfo;
    }

    public SearchFilterInfo getFilterInfo() {
        return filterInfo;
    }

    /**
     * Stores the caller's list reference, so later edits to that list show up on the next bind.
     */
    public void setSelectedKeywords(ArrayList<String> keywords) {
        this.selectedKeywords = keywords;
    }

    public String getKeyword() {
        return filterInfo.keyword;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setNavigationListener(NavigationHolder.OnWordClickListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    public void setFilterListener(FilterOptionHolder.FilterCallback filterListener) {
        this.filterListener = filterListener;
    }

    public void setCorrectWordListener(CorrectWordHolder.OnKeywordClickListener correctWordListener) {
        this.correctWordListener = correctWordListener;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item, int position) {
        bindItemView(helper, (SearchItem) item, position);
    }

    /**
     * Every holder is cast to BaseSearchHolder and receives the keywords and filter state first.
     * The switch then uses getDefItemViewType rather than searchItem.viewType, so codes 109, 112
     * and 115 land in the SINGLE_ITEM_STYLE_TYPE branch. Each cast relies on onCreateDefViewHolder
     * having built the holder under the same viewMode, and styles with no case here get only
     * setBaseData.
     */
    protected void bindItemView(BaseViewHolder helper, SearchItem searchItem, int position) {

        ((BaseSearchHolder) helper).setBaseData(selectedKeywords, filterInfo.keyValueIncreServices, filterInfo);
        boolean isNewUI = filterInfo.viewMode == 2;
        switch (SearchStyleType.getStyleType(getDefItemViewType(position))) {
            case SINGLE_RETURN_CUSTOM_STYLE_TYPE:
            case SINGLE_ITEM_STYLE_TYPE:
            case GOOD_GROUP_STYLE_TYPE:
                //短视频样式
            case VIDEO_STYLE_TYPE:
                //可回收商品
            case SEARCH_STYLE_RECYCLE_GOODS:
                // Product rows with a missing or empty items list skip binding beyond setBaseData.
                if (!ListUtil.isEmpty(searchItem.items)) {
                    if (isNewUI) {
                        ((SearchDoubleLineHolder) helper).bindItem(searchItem);
                    } else {
                        ((ProductWithShopHolder) helper).bindItem(searchItem);
                    }
                }
                break;
            // The newer codes 139, 142, 141 and 140 use a separate pair of holders from the legacy
            // product styles above.
            case SINGLE_ITEM_VAP_TYPE_NEW:
            case SINGLE_RETURN_CUSTOM_STYLE_TYPE_NEW:
            case VIDEO_STYLE_TYPE_NEW:
            case SEARCH_STYLE_RECYCLE_GOODS_NEW:
                if (!ListUtil.isEmpty(searchItem.items)) {
                    if (isNewUI) {
                        ((DoubleLinesItemHolder) helper).bind(searchItem);
                    } else {
                        ((SingleProductWithShopHolder) helper).bind(searchItem);
                    }
                }
                break;
            case ITEMS_WITH_RETURN_CUSTOM:
                // The flag is true when this is the last row or the next row is not 104
                // (RECOMMEND_CREDIT_ITEM). For example, rows [100, 104] give false for the 100
                // row, and rows [100, 106] give true.
                boolean nextItemFlag = false;
                if (getData().size() > position + 1) {
                    nextItemFlag = ((SearchItem) getData().get(position + 1)).viewType != 104;
                } else {
                    nextItemFlag = true;
                }
                ((SearchProductWithBackUserHolder) helper).bind(searchItem.items, searchItem.shopInfo, searchItem.sayingAuthorInfo,
                        nextItemFlag);
                break;

            case CREDIT_BANNER:
                ((CreditBannerHolder) helper).bind(position, searchItem.vpointInfo, searchItem.bannerInfo);
                break;
            case RECOMMEND_CREDIT_ITEM:
                if (isNewUI) {
                    ((CreditRecommendHolder) helper).bind(position, searchItem.items, searchItem.vpointInfo, clickListener);
                } else {
                    ((CreditProductHolder) helper).bind(position, searchItem.items, searchItem.vpointInfo, clickListener);
                }
                break;
            case LIVE_CARD_TYPE:
                if (isNewUI) {
                    ((DoubleLiveHolder) helper).bindItem(searchItem);
                } else {
                    ((SingleLiveHolder) helper).bindData(searchItem);
                }
                break;
            case TAG_TYPE:
                if (isNewUI) {
                    ((DoubleTagProductHolder) helper).bind(position, searchItem.tagList);
                } else {
                    ((TagProductHolder) helper).bind(position, searchItem.tagList);
                }
                break;
            case ITEM_RETURN_CUSTOM_STYLE_TYPE:
                if (isNewUI) {
                    ((RebuyerCardHolder) helper).bind(position, searchItem.items, searchItem.count, getKeyword());
                } else {
                    ((ReturnCustomerHolder) helper).bind(position, searchItem.items, searchItem.count, getKeyword());
                }
                break;
            case HOT_RECOMMEND_STYLE_TYPE:
                // The label is written into the data item itself, so it stays set on later rebinds
                // of the same item.
                searchItem.tagName = "热门";
                // 热门推荐设置标签后按推广卡片样式绑定
            case CPC_RECOMMEND_STYLE_TYPE:
                if (isNewUI) {
                    ((DoubleTagRecommendHolder) helper).bind(searchItem.items, searchItem.tagName, searchItem.tagTitle);
                } else {
                    ((TagRecommendHolder2) helper).bind(searchItem.items, searchItem.tagName, searchItem.tagTitle);
                }
                break;
            case RECOMMEND_LIST_TYPE:
                if (isNewUI) {
                    ((RecommendGridHolder) helper).bind(searchItem);
                } else {
                    ((SingleCardHolder) helper).bind(searchItem);
                }
                break;
            case RECOMMEND_LIST_TYPE_1:
                if (isNewUI) {
                    ((RecommendListHolder) helper).bind(searchItem);
                } else {
                    ((SingleCardV1Holder) helper).bind(searchItem);
                }
                break;
            case SEARCH_STAR_AD_GOODS:
                if (isNewUI) {
                    ((RecommendListHolder2) helper).bind(searchItem);
                } else {
                    ((RecommendGoodsHolder) helper).bind(searchItem);
                }
                break;
            case SEARCH_RECOMMEND_SHOP:
                if (isNewUI) {
                    ((ShopCardHolder) helper).bind(searchItem);
                } else {
                    ((ShopCardHolder2) helper).bind(searchItem);
                }
                break;
            //单图
            case IMAGE_STYLE_TYPE:
                //可回收市场
            case SEARCH_STYLE_RECYCLE_MARKET:
                // Single-image and recycle-market rows both bind only operationVO.
                if (isNewUI) {
                    ((BannerImageHolder) helper).bind(searchItem.operationVO);
                } else {
                    ((OperationHolder) helper).bind(searchItem.operationVO);
                }
                break;
            case NAVIGATION_STYLE_TYPE:
                // Two NavigationHolder classes are used here: the fully qualified one in
                // double-column mode and the imported one otherwise.
                if (isNewUI) {
                    ((melrelor.search.NavigationHolder) helper).bindNavigation(searchItem.navigation);
                } else {
                    ((NavigationHolder) helper).bind(searchItem.navigation);
                }
                break;
            case RANK_STYLE_TYPE:
                if (isNewUI) {
                    ((FourItemHolder) helper).bindRankInfo(searchItem.rankInfo);
                } else {
                    ((RankCardHolder) helper).bindRankInfo(searchItem.rankInfo);
                }
                break;
            case FILTER_OPTIONS_STYLE_TYPE:
                // The SearchItem is cast to FilterOption, so filter rows must be FilterOption
                // instances. The background is set again on every bind: transparent in
                // double-column mode, white otherwise.
                FilterOptionHolder holder = (FilterOptionHolder) helper;
                holder.itemView.setBackgroundColor(isNewUI ? Color.TRANSPARENT : Color.WHITE);
                holder.bind((FilterOption) searchItem);
                break;
            // Correct-word rows must be CorrectWordsBean instances for the cast to succeed.
            case SEARCH_CORRECT_WORD:
                ((CorrectWordHolder) helper).bind((CorrectWordsBean) searchItem);
                break;
            // The keyword comes from filterInfo, not from the item.
            case SINGLE_SHOP_TYPE:
                ((UserFeedHolder) helper).bindData(searchItem.relatedShopList, filterInfo.keyword);
                break;
            // This holder class is the same in both modes; the mode flag was passed to it at
            // creation.
            case SEARCH_COLLECT_REC_SHOP:
                ((CollectRecShopHolder) helper).bind(searchItem.recommendedShopList, searchItem.titleInfo);
                break;
            case SEARCH_SPOT_ZONE:
                if (isNewUI) {
                    ((DoubleSpotHolder) helper).bind(searchItem);
                } else {
                    ((SingleSpotHolder) helper).bind(searchItem);
                }
                break;
            case SEARCH_CONTENT_EXPERIENCE_VIEW:
            case SEARCH_CONTENT_VIDEO_VIEW:
            case SEARCH_CONTENT_IMAGE_VIEW:
                if (isNewUI) {
                    ((FeedContentHolder) helper).bind(searchItem);
                } else {
                    ((RelationTopicHolder) helper).bindData(searchItem);
                }
                // Exposure is reported on every bind, so a topic card that is bound again is
                // tracked again.
                trackTopicExposure(searchItem);
                break;

        }
    }

    /**
     * Builds a map of topicType and feedId and sends it as a relationTopicCard exposure for the
     * current page. A missing content bean or an empty feedId both become an empty string. Any
     * exception inside the try, including one from the tracking call, is swallowed and cannot
     * escape into bindItemView.
     */
    private void trackTopicExposure(SearchItem searchItem) {
        if (searchItem == null) {
            return;
        }
        try {
            String feedId = "";
            FeedContentBean feedContentBean = searchItem.content;
            if (null != feedContentBean) {
                feedId = feedContentBean.feedId;
            }
            if (TextUtils.isEmpty(feedId)) {
                feedId = "";
            }
            //1:图话题, 2:视频话题, 3:美物体验官
            int topicType = 0;
            // Only 159, 160 and 161 map to a topic type; any other viewType is sent as 0.
            if (searchItem.viewType == 160) {
                topicType = 2;
            } else if (searchItem.viewType == 161) {
                topicType = 1;
            } else if (searchItem.viewType == 159) {
                topicType = 3;
            }
            HashMap<String, String> param = new HashMap<>();
            param.put("topicType", "" + topicType);
            param.put("feedId", "" + feedId);
            WDUT.trackExposure(param, WDUT.getCurPage(), "relationTopicCard");
        } catch (Exception e) {
        }
    }

    /**
     * 旧的单列样式（109、112、115）统一按 SINGLE_ITEM_STYLE_TYPE 处理
     */
    @Override
    public int getDefItemViewType(int position) {
        // Positions outside the data give 0 (UNDEFINED_ITEM). Codes 101, 109, 112 and 115 all come
        // back as 101, and every other stored viewType is returned as is. For example, a row with
        // viewType 112 reports 101 and one with 139 reports 139. A stored code outside the enum is
        // returned unchanged here but maps to UNDEFINED_ITEM in the switches.
        if (position >= getData().size() || position < 0) {
            return SearchStyleType.UNDEFINED_ITEM.getStyleType();
        } else if (((SearchItem) mData.get(position)).viewType != 101 &&
                ((SearchItem) mData.get(position)).viewType != SearchStyleType.SINGLE_RETURN_CUSTOM_STYLE_TYPE.getStyleType() &&
                ((SearchItem) mData.get(position)).viewType != SearchStyleType.VIDEO_STYLE_TYPE.getStyleType() &&
                ((SearchItem) mData.get(position)).viewType != SearchStyleType.GOOD_GROUP_STYLE_TYPE.getStyleType()) {
            return ((SearchItem) mData.get(position)).viewType;
        }
        return SearchStyleType.SINGLE_ITEM_STYLE_TYPE.getStyleType();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // The switch has a case for every SearchStyleType constant, and unknown codes map to
        // UNDEFINED_ITEM, so holder is never left null.
        BaseSearchHolder holder = null;
        // bindItemView reads viewMode again and casts to the class chosen here, so both must see
        // the same value.
        boolean isNewUI = filterInfo.viewMode == 2;
        switch (SearchStyleType.getStyleType(viewType)) {
            case SINGLE_RETURN_CUSTOM_STYLE_TYPE:
            case SINGLE_ITEM_STYLE_TYPE:
            case GOOD_GROUP_STYLE_TYPE:
            case VIDEO_STYLE_TYPE:
            case SEARCH_STYLE_RECYCLE_GOODS:
                holder = isNewUI ? new SearchDoubleLineHolder(parent, mLayoutInflater) : new ProductWithShopHolder(parent, mLayoutInflater);
                break;
            case SINGLE_ITEM_VAP_TYPE_NEW:
            case SINGLE_RETURN_CUSTOM_STYLE_TYPE_NEW:
            case VIDEO_STYLE_TYPE_NEW:
            case SEARCH_STYLE_RECYCLE_GOODS_NEW:
                holder = isNewUI ? new DoubleLinesItemHolder(parent, mLayoutInflater) : new SingleProductWithShopHolder(parent, mLayoutInflater);
                break;
            case ITEMS_WITH_RETURN_CUSTOM:
                holder = new SearchProductWithBackUserHolder(parent, mLayoutInflater);
                break;
            case CREDIT_BANNER:
                holder = new CreditBannerHolder(parent, mLayoutInflater);
                break;
            case RECOMMEND_CREDIT_ITEM:
                holder = isNewUI ? new CreditRecommendHolder(parent, mLayoutInflater) : new CreditProductHolder(parent, mLayoutInflater);
                break;
            case LIVE_CARD_TYPE:
                holder = isNewUI ? new DoubleLiveHolder(parent, mLayoutInflater) : new SingleLiveHolder(parent, mLayoutInflater);
                break;
            case TAG_TYPE:
                holder = isNewUI ? new DoubleTagProductHolder(parent, mLayoutInflater) : new TagProductHolder(parent, mLayoutInflater);
                break;
            case ITEM_RETURN_CUSTOM_STYLE_TYPE:
                holder = isNewUI ? new RebuyerCardHolder(parent, mLayoutInflater) : new ReturnCustomerHolder(parent, mLayoutInflater);
                break;
            case HOT_RECOMMEND_STYLE_TYPE:
            case CPC_RECOMMEND_STYLE_TYPE:
                holder = isNewUI ? new DoubleTagRecommendHolder(parent, mLayoutInflater) : new TagRecommendHolder2(parent, mLayoutInflater);
                break;
            case RECOMMEND_LIST_TYPE:
                holder = isNewUI ? new RecommendGridHolder(parent, mLayoutInflater) : new SingleCardHolder(parent, mLayoutInflater);
                break;
            case RECOMMEND_LIST_TYPE_1:
                holder = isNewUI ? new RecommendListHolder(parent, mLayoutInflater) : new SingleCardV1Holder(parent, mLayoutInflater);
                break;
            case SEARCH_STAR_AD_GOODS:
                holder = isNewUI ? new RecommendListHolder2(parent, mLayoutInflater) : new RecommendGoodsHolder(parent, mLayoutInflater);
                break;
            case SEARCH_RECOMMEND_SHOP:
                holder = isNewUI ? new ShopCardHolder(parent, mLayoutInflater) : new ShopCardHolder2(parent, mLayoutInflater);
                break;
            //可回收市场
            case IMAGE_STYLE_TYPE:
            case SEARCH_STYLE_RECYCLE_MARKET:
                holder = isNewUI ? new BannerImageHolder(parent, mLayoutInflater) : new OperationHolder(parent, mLayoutInflater);
                break;
            case NAVIGATION_STYLE_TYPE:
                holder = isNewUI ? new melrelor.search.NavigationHolder(parent, mLayoutInflater, navigationListener) :
                        new NavigationHolder(parent, mLayoutInflater, navigationListener);
                break;
            case RANK_STYLE_TYPE:
                // The rank holders get their layout from here: the double-top-product layout in
                // double-column mode and the single one otherwise.
                holder = isNewUI ? new FourItemHolder(parent, mLayoutInflater, R.layout.wdb_search_item_rcv_double_top_product) :
                        new RankCardHolder(parent, mLayoutInflater, R.layout.wdb_search_item_rcv_single_top_product);
                break;
            case FILTER_OPTIONS_STYLE_TYPE:
                holder = new FilterOptionHolder(parent, mLayoutInflater, filterListener);
                break;
            case SEARCH_CORRECT_WORD:
                holder = new CorrectWordHolder(parent, mLayoutInflater, correctWordListener);
                break;
            case SINGLE_SHOP_TYPE:
                // These two holders take the mode flag themselves instead of the adapter choosing
                // between two classes.
                holder = new UserFeedHolder(parent, mLayoutInflater, isNewUI);
                break;
            case SEARCH_COLLECT_REC_SHOP:
                holder = new CollectRecShopHolder(parent, mLayoutInflater, isNewUI);
                break;
            case SEARCH_SPOT_ZONE:
                holder = isNewUI ? new DoubleSpotHolder(parent, mLayoutInflater) : new SingleSpotHolder(parent, mLayoutInflater);
                break;
            case SEARCH_CONTENT_EXPERIENCE_VIEW:
            case SEARCH_CONTENT_VIDEO_VIEW:
            case SEARCH_CONTENT_IMAGE_VIEW:
                holder = isNewUI ? new FeedContentHolder(parent, mLayoutInflater) : new RelationTopicHolder(parent, mLayoutInflater);
                break;
            // UNDEFINED_ITEM and the deprecated guess-you-like styles still get a holder, but
            // bindItemView has no case for them, so only setBaseData runs on them.
            case ITEM_GUESS_LIKE_HEAD_STYLE_TYPE:
            case ITEM_GUESS_LIKE_STYLE_TYPE:
            case UNDEFINED_ITEM:
                holder = new SearchProductWithBackUserHolder(parent, mLayoutInflater);
                break;
        }
        return holder;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // 瀑布流中以下样式占满整行
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Full span is set only for staggered-grid params; under other layout managers the row is
        // left as it is. This runs on each attach but only ever sets full span to true, never back
        // to false.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            int pos = holder.getLayoutPosition();
            int itemType = getItemViewType(pos);
            switch (SearchStyleType.getStyleType(itemType)) {
                // Styles not listed here, including ITEM_GUESS_LIKE_STYLE_TYPE, do not have their
                // span changed here.
                case CREDIT_BANNER:
                case ITEMS_WITH_RETURN_CUSTOM:
                case ITEM_GUESS_LIKE_HEAD_STYLE_TYPE:
                case SINGLE_SHOP_TYPE:
                case SEARCH_CORRECT_WORD:
                case FILTER_OPTIONS_STYLE_TYPE:
                    StaggeredGridLayoutManager.LayoutParams slp = (StaggeredGridLayoutManager.LayoutParams) lp;
                    slp.setFullSpan(true);
                    break;

            }
        }
    }

    /**
     * Filters the incoming list in place before appending, so the caller's list loses its invalid
     * rows too.
     */
    @Override
    public void addData(List data) {
        removeInvalidItems(data);
        super.addData(data);
    }

    /**
     * Routed through replaceItems so that replacing the data is filtered the same way as appending
     * it.
     */
    @Override
    public void setNewData(List data) {
        replaceItems(data);
    }

    public void replaceItems(List<SearchItem> searchItems) {
        removeInvalidItems(searchItems);
        super.setNewData(searchItems);
    }

    /**
     * Removes nulls and rows whose viewType is 0 or has no SearchStyleType, editing the given list
     * in place, so that list must be mutable. The i-- after a removal re-checks the element that
     * slid into slot i. For example, [101, null, 999, 106] visits index 1 three times and ends as
     * [101, 106]. Legacy codes such as 112 are kept because they are enum values, and a null or
     * empty list returns at once.
     */
    private void removeInvalidItems(List<SearchItem> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            //过滤出不合法的数据
            if (isUndefinedItem(data.get(i))) {
                data.remove(i);
                i--;
            }
        }
    }

    /**
     * 是否是未定义的 Item
     *
     * @param searchItem 搜索项
     * @return true 是未定义的，否则不是
     */
    private boolean isUndefinedItem(SearchItem searchItem) {
        // A viewType of 0 also counts as undefined, since it is UNDEFINED_ITEM's own code.
        return searchItem == null ||
                SearchStyleType.UNDEFINED_ITEM == SearchStyleType.getStyleType(searchItem.viewType);
    }

    /**
     * Goes through addData, so appended rows are filtered the same way.
     */
    public void appendItems(List<? extends SearchItem> productList) {
        this.addData(productList);
    }

    /**
     * Maps the numeric viewType codes in search data to card styles. Each code belongs to only one
     * constant, so a lookup has at most one match.
     */
    public enum SearchStyleType {
        //未定义的
        UNDEFINED_ITEM(0),

        //积分推广商品
        RECOMMEND_CREDIT_ITEM(104),
        //积分Banner
        CREDIT_BANNER(105),
        @Deprecated
        ITEMS_WITH_RETURN_CUSTOM(100),
        //标签商品列表
        TAG_TYPE(106),
        ITEM_RETURN_CUSTOM_STYLE_TYPE(103),
        @Deprecated
        ITEM_GUESS_LIKE_HEAD_STYLE_TYPE(10001),
        //猜你喜欢列表商品
        @Deprecated
        ITEM_GUESS_LIKE_STYLE_TYPE(10002),
        //系统推广卡片样式
        CPC_RECOMMEND_STYLE_TYPE(102),
        //热门推荐样式
        HOT_RECOMMEND_STYLE_TYPE(108),
        //搜索推荐推广卡片
        RECOMMEND_LIST_TYPE(129),
        //推广卡片样式
        RECOMMEND_LIST_TYPE_1(130),
        //搜索推荐推广店铺
        SEARCH_RECOMMEND_SHOP(131),
        //单图template
        IMAGE_STYLE_TYPE(113),
        //导航条
        NAVIGATION_STYLE_TYPE(114),
        RANK_STYLE_TYPE(117),
        /**
         * This is also the type that getDefItemViewType folds 109, 112 and 115 into.
         */
        SINGLE_ITEM_STYLE_TYPE(101),
        //单列新样
        SINGLE_ITEM_VAP_TYPE_NEW(139),
        //单店铺样式
        SINGLE_SHOP_TYPE(127),
        //搜索页直播样式
        LIVE_CARD_TYPE(128),
        //短视频样式
        @Deprecated
        VIDEO_STYLE_TYPE(112),
        //短视频样式 - 新版
        VIDEO_STYLE_TYPE_NEW(141),
        //团购样式
        @Deprecated
        GOOD_GROUP_STYLE_TYPE(115),
        @Deprecated
        SINGLE_RETURN_CUSTOM_STYLE_TYPE(109),
        SINGLE_RETURN_CUSTOM_STYLE_TYPE_NEW(142),
        //搜索纠错词
        SEARCH_CORRECT_WORD(1001),
        //筛选选项
        FILTER_OPTIONS_STYLE_TYPE(1000),
        //可回收市场
        SEARCH_STYLE_RECYCLE_MARKET(136),
        //可回收商品
        SEARCH_STYLE_RECYCLE_GOODS(137),
        //可回收商品new
        SEARCH_STYLE_RECYCLE_GOODS_NEW(140),
        //搜索推荐推广商品
        SEARCH_STAR_AD_GOODS(138),
        SEARCH_COLLECT_REC_SHOP(151),
        //景点商品
        SEARCH_SPOT_ZONE(158),
        //话题卡片-美物体验官
        SEARCH_CONTENT_EXPERIENCE_VIEW(159),
        //话题卡片-视频
        SEARCH_CONTENT_VIDEO_VIEW(160),
        //话题卡片-图话题
        SEARCH_CONTENT_IMAGE_VIEW(161);

        public int getStyleType() {
            return styleType;
        }

        /**
         * Set only by the constructor; the initial 0 is overwritten for every constant.
         */
        private int styleType = 0;

        SearchStyleType(int styleType) {
            this.styleType = styleType;
        }

        /**
         * Scans values(), which builds a new array on each call, and checks up to all 36
         * constants. Any code without a constant, such as 999, gives UNDEFINED_ITEM, as 0 does.
         */
        public static SearchStyleType getStyleType(int type) {
            for (SearchStyleType styleType : SearchStyleType.values()) {
                if (styleType.getStyleType() == type) {
                    return styleType;
                }
            }
            return SearchStyleType.UNDEFINED_ITEM;
        }
    }
}
