/*
 * Drives a staggered grid of shop goods that mixes product cards, time group headers, a title
 * image, a search footer and an empty-state row with recommendation cards. getDefItemViewType
 * gives recommendation rows a converted type and every other row its cardType.
 * onCreateDefViewHolder builds the holder for that type, and convert passes it to bindHolder. A
 * shared RecommendHolderFactory creates and binds the recommendation types. The tabType set
 * through setTabType picks the source key given to product cards, and WDMessager delivers removal
 * events to removeNegativeCommodity.
 */
package com.jalnelix.android.wdb.shop.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.messager.core.WDMessage;
import com.jalnelix.android.messager_annotation.WDSubscribe;
import com.jalnelix.android.wdb.business.common.recommend.holder.BaseRecommendViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.message.CommodityNegativeEvent;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.model.GuessYouLikeHeadBean;
import com.jalnelix.android.wdb.shop.model.ShopCommodityBeanV1;
import com.jalnelix.android.wdb.shop.view.ShopNewProductViewV1;
import com.jalnelix.android.wdb.shop.view.ShopProductViewV1;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.Iterator;
import java.util.List;

/**
 * 店铺类目页商品Adapter
 */

public class WeiShopCategoryGoodsAdapterV1 extends BaseQuickAdapter<RecommendItemModel> {

    /**
     * 全部
     */
    public  static final int ALL_ITEM_TYPE = 0;
    /**
     * 最热
     */
    public static final int HOT_ITEM_TYPE = 1;
    /**
     * 保留type
     */
    public static final int RESERVED_TYPE_2 = 2;
    /**
     * 上新
     */
    public static final int NEW_ITEM_TYPE  = 3;
    /**
     * 类目tab
     */
    public static final int CATEGORY_TAB_ITEM_TYPE = 5;
    /**
     * 类目某件商品
     */
    public  static final int CATEGORY_GOODS_TYPE = 6;
    /**
     * 搜索商品bottom布局,点击查看更多
     */
    public static final int SEARCH_BOTTOM_TYPE = 7;
    /**
     * 无商品
     */
    public static final int NO_GOODS_TYPE = 8;
    /**
     * 商品详情标题
     * */
    public  static final int TITLE_TYPE = 9;
    /**
     * 保留type
     */
    public static final int RESERVED_TYPE_10 = 10;
    /**
     * 保留type
     */
    public static final int RESERVED_TYPE_11 = 11;
    /**
     * 保留type
     */
    public static final int RESERVED_TYPE_12 = 12;
    /**
     * 保留type
     */
    public static final int RESERVED_TYPE_13 = 13;
    /**
     * 时间分组
     */
    public static final int TIME_TYPE =14;

    /**
     * Read only by getTabKey while binding product cards, so a change reaches only rows bound
     * after it.
     */
    private int tabType;
    /**
     * Both onCreateDefViewHolder and bindHolder hand recommendation types to this one factory.
     */
    private RecommendHolderFactory recommendHolderFactory;
    /**
     * Starts on ALL_ITEM_TYPE; the messager registration sits in finally, so it runs even if a
     * setup step throws.
     */
    public WeiShopCategoryGoodsAdapterV1() {
        try {
            tabType = ALL_ITEM_TYPE;
            recommendHolderFactory = new RecommendHolderFactory();
            setNeedFullSpanInStaggeredGrid(true);
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    /**
     * Nothing is refreshed here; rows already on screen keep the key they were bound with.
     */
    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    /**
     * Treats its argument as a list index. Recommendation rows stay in one column; time headers,
     * category goods, the search footer, the empty state and the title span the whole width, and
     * any other cardType, such as NEW_ITEM_TYPE, takes one column.
     */
    @Override
    protected boolean isFullSpan(int itemType) {
        if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendConvertType(getDefItemViewType(itemType))) {
            return false;
        }
        int cardType = mData.get(itemType).cardType;
        return (cardType == TIME_TYPE || cardType == CATEGORY_GOODS_TYPE || cardType == SEARCH_BOTTOM_TYPE || cardType == NO_GOODS_TYPE || cardType == TITLE_TYPE);
    }

    /**
     * Recommendation rows have their viewType mapped through typeConvert, and other rows return
     * cardType directly, which matches the cases in onCreateDefViewHolder.
     */
    @Override
    protected int getDefItemViewType(int position) {
        if (mData.get(position) instanceof RecommendItemModel && RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendType(mData.get(position))) {
            return RecommendHolderFactory.DEFAULT_TYPE_CONVERT.typeConvert(mData.get(position).viewType);
        } else {
            return mData.get(position).cardType;
        }
    }
    /**
     *  填充界面数据
     * @param position 列表position
     */
    @Override
    protected void convert(BaseViewHolder helper, RecommendItemModel item, int position) {
        bindHolder(helper, item, position);
    }

    /**
     * Non-recommendation rows are bound according to the holder's class. Product and time holders
     * need a ShopCommodityBeanV1 item, and title holders need a GuessYouLikeHeadBean. The search
     * footer's plain BaseViewHolder gets no binding.
     */
    protected void bindHolder(final BaseViewHolder helper, RecommendItemModel item, int position) {
        if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendConvertType(getDefItemViewType(position))) {
            // The cast holds because onCreateDefViewHolder took this type's holder from the same
            // factory.
            recommendHolderFactory.setData((BaseRecommendViewHolder) helper, mData.get(position), true);
            return;
        }

        if (helper instanceof CategoryGoodsViewHolderV1) {
            ((CategoryGoodsViewHolderV1)helper).productView.bindDataWithSource((ShopCommodityBeanV1) item, getTabKey(tabType));
        } else if (helper instanceof CategoryNewGoodsViewHolderV1) {
            ((CategoryNewGoodsViewHolderV1)helper).productView.bindDataWithSource((ShopCommodityBeanV1) item, getTabKey(tabType));
        } else if (helper instanceof CategoryTimeViewHolder){
            ShopCommodityBeanV1 bean = (ShopCommodityBeanV1) item;
            // An empty timeOfString leaves the TextView untouched, so a recycled holder keeps its
            // earlier text.
            if (!TextUtils.isEmpty(bean.timeOfString)){
                // The enlarged span ends at index - 1, one character before the slash. For "08
                // /12" the slash is at 3, so 0 to 2, "08", is drawn twice as large. Without a
                // slash the whole string is enlarged.
                int index = bean.timeOfString.indexOf("/");
                Spannable spanText = new SpannableString(bean.timeOfString);
                if (index != -1){
                    spanText.setSpan(new RelativeSizeSpan(2f), 0, index - 1,Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    spanText.setSpan(new RelativeSizeSpan(2f), 0, bean.timeOfString.length(),Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                ((CategoryTimeViewHolder) helper).titleText.setText(spanText, TextView.BufferType.SPANNABLE);
            }
        } else if (helper instanceof TitleViewHolder) {
            GuessYouLikeHeadBean bean = (GuessYouLikeHeadBean) item;
            // The VISIBLE branch undoes the GONE a recycled holder may carry from an earlier row
            // with no picture.
            if (TextUtils.isEmpty(bean.picUrl)) {
                helper.itemView.setVisibility(View.GONE);
            } else {
                helper.itemView.setVisibility(View.VISIBLE);
                ((TitleViewHolder)helper).titleImage.setAspectRatio(WdImageUrl.from(bean.picUrl).getRatioInPath(5));
                ((TitleViewHolder)helper).titleImage.load(bean.picUrl);
            }
        } else if (helper instanceof NoGoodsViewHolder) {
            ((NoGoodsViewHolder)helper).showEmptyImage();
        }
    }

    /**
     * Recommendation types come from the factory with a fixed tag string. CATEGORY_TAB_ITEM_TYPE,
     * NEW_ITEM_TYPE and every unlisted type, including ALL_ITEM_TYPE and HOT_ITEM_TYPE, get the
     * new goods card.
     */
    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        if (recommendHolderFactory.typeConvert.isRecommendConvertType(viewType)) {
            return recommendHolderFactory.getViewHolder(viewType, parent, LayoutInflater.from(parent.getContext()), "wd_shop_classify_glike");
        }

        switch (viewType) {
            case CATEGORY_TAB_ITEM_TYPE:
            case NEW_ITEM_TYPE:
                return new CategoryNewGoodsViewHolderV1(getItemView(R.layout.wdb_shop_category_new_goods_itemview_v1, parent));
            case CATEGORY_GOODS_TYPE:
                return new CategoryGoodsViewHolderV1(getItemView(R.layout.wdb_shop_category_goods_itemview_v1, parent));
            case SEARCH_BOTTOM_TYPE:
                return new BaseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_search_bottom_layout,parent,false));
            case NO_GOODS_TYPE:
                return new NoGoodsViewHolder(LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_filter_no_data_layout,parent,false));
            case TITLE_TYPE:
                return new TitleViewHolder(LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_guess_you_like_head_layout,parent,false));
            case TIME_TYPE:
                return new CategoryTimeViewHolder(getItemView(R.layout.wdb_shop_update_and_discount_group_view,parent));
            default:
                return new CategoryNewGoodsViewHolderV1(getItemView(R.layout.wdb_shop_category_new_goods_itemview_v1, parent));
        }
    }

    /**
     * Acts only when the event's activityString equals mContext.toString(), so events for other
     * screens leave this list alone. Only the first item whose itemId matches is removed before
     * the whole list is refreshed, and items with an empty itemId never match. The payload is cast
     * to CommodityNegativeEvent.
     */
    @WDSubscribe(route = "event_commodity_negative")
    public void removeNegativeCommodity(WDMessage commodityNegativeEvent) {
        CommodityNegativeEvent event = (CommodityNegativeEvent) commodityNegativeEvent.getValue();
        String activityString = event.activityString;
        String itemId = event.itemId;
        if (!TextUtils.isEmpty(activityString) && activityString.equals(mContext.toString())) {
            Iterator<RecommendItemModel> iterator = getData().iterator();
            while (iterator.hasNext()) {
                RecommendItemModel item = iterator.next();
                if (!TextUtils.isEmpty(item.itemId) && item.itemId.equals(itemId)) {
                    iterator.remove();
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Joins the ids of the first ten ShopCommodityBeanV1 rows that have a non-empty itemId, using
     * "_". Skipped rows don't count toward the ten. For ids "a", "", "b" it returns "a_b", and a
     * null or empty list gives "".
     */
    public String getTopItemIds() {
        if (getData() == null || getData().isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        List<RecommendItemModel> data = getData();
        int count = 0;
        for (int index = 0; index < data.size() && count < 10; index++) {
            if (!(data.get(index) instanceof ShopCommodityBeanV1)) {
                continue;
            }

            String itemId = ((ShopCommodityBeanV1) data.get(index)).itemId;
            if (TextUtils.isEmpty(itemId)) {
                continue;
            }

            if (builder.length() == 0) {
                builder.append(itemId);
            } else {
                builder.append("_").append(itemId);
            }
            count++;
        }

        return builder.toString();
    }

    /**
     * The reserved types 10 to 13 and TIME_TYPE keep the starting "shop_cate_more_item".
     * RESERVED_TYPE_2 and any unlisted value reach default and get "". For example, HOT_ITEM_TYPE
     * gives "shop_hot_item".
     */
    private String getTabKey(int tabType) {
        String key = "shop_cate_more_item";
        switch (tabType) {
            case ALL_ITEM_TYPE:
                key = "shop_all_item";
                break;
            case HOT_ITEM_TYPE:
                key = "shop_hot_item";
                break;
            case NEW_ITEM_TYPE:
                key = "shop_tab_new_item";
                break;
            case CATEGORY_GOODS_TYPE:
                key = "shop_tab_all_item&3";
                break;
            case CATEGORY_TAB_ITEM_TYPE:
                key = "shop_tab_all_item&4";
                break;
            case NO_GOODS_TYPE:
                key = "shop_tab_all_item&1";
                break;
            case SEARCH_BOTTOM_TYPE:
                key = "shop_tab_all_item&6";
                break;
            case TITLE_TYPE:
                key = "shop_tab_all_item&7";
                break;
            case RESERVED_TYPE_10:
            case RESERVED_TYPE_11:
            case RESERVED_TYPE_12:
            case RESERVED_TYPE_13:
            case TIME_TYPE:
                break;
            default:
                key = "";
                break;
        }
        return key;
    }

    /**
     * Holder for CATEGORY_GOODS_TYPE rows; the view found by wdb_product_item is cast to
     * ShopProductViewV1.
     */
    public static class CategoryGoodsViewHolderV1 extends BaseViewHolder {
        public ShopProductViewV1 productView;
        public CategoryGoodsViewHolderV1(View itemView) {
            super(itemView);
            productView = (ShopProductViewV1)itemView.findViewById(R.id.wdb_product_item);
        }
    }

    public static class CategoryNewGoodsViewHolderV1 extends BaseViewHolder {
        public ShopNewProductViewV1 productView;
        public CategoryNewGoodsViewHolderV1(View itemView) {
            super(itemView);
            productView = (ShopNewProductViewV1) itemView.findViewById(R.id.wdb_new_product_item);
        }
    }

    public static class NoGoodsViewHolder extends BaseViewHolder {
        public ImageView emptyImage;
        public NoGoodsViewHolder(View itemView) {
            super(itemView);
            emptyImage = itemView.findViewById(R.id.no_data_img);
        }

        /**
         * Sets the empty-cart drawable again on every bind, taking it from another package's R
         * class.
         */
        public void showEmptyImage(){
            emptyImage.setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_empty_cart);
        }
    }

    /**
     * The item view itself is cast to LinearLayout, so this layout's root must be one.
     */
    public static final class TitleViewHolder extends BaseViewHolder {
        /**
         * 推荐标题图
         */
        public WDImageView titleImage;

        public LinearLayout titleLayout;

        public TitleViewHolder(View itemView) {
            super(itemView);
            titleImage=itemView.findViewById(R.id.iv_recommend_tilte);
            titleLayout = (LinearLayout) itemView;
        }
    }

    public static class CategoryTimeViewHolder extends BaseViewHolder {
        public TextView titleText;
        public CategoryTimeViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.wdb_group_title);
        }
    }
}
