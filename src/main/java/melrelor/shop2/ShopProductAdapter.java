/*
 * Feeds a shop's goods list in a staggered grid, mixing recommendation rows built by
 * RecommendHolderFactory with shop rows chosen by cardType: product cards, group titles, a picture
 * header, a bottom row and an empty-result image. The constructor registers the adapter with
 * WDMessager, so removeNegativeCommodity can drop an item when an "event_commodity_negative"
 * message for the same context arrives. setTabPosition chooses the tracking key passed to each
 * product view on bind, and getItemIds reports the first ten item ids in the list. Recommendation
 * rows and new-goods style cards take one column; the rest span the full width.
 */
package melrelor.shop2;

import android.text.Spannable;
import android.text.SpannableString;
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

public class ShopProductAdapter extends BaseQuickAdapter<RecommendItemModel> {

    /**
     * The TYPE_ values serve both as card types for rows and as tab positions in getTabTrackKey.
     */
    public static final int TYPE_BOTTOM = 7;
    public static final int TYPE_PRODUCT = 6;
    public static final int TYPE_TAB_4 = 5;
    public static final int TYPE_NO_DATA = 8;
    public static final int TYPE_GUESS_HEAD = 9;
    public static final int TYPE_NEW = 3;
    public static final int TYPE_2 = 2;
    public static final int TYPE_HOT = 1;
    public static final int TYPE_ALL = 0;
    public static final int TYPE_10 = 10;
    public static final int TYPE_11 = 11;
    public static final int TYPE_12 = 12;
    public static final int TYPE_13 = 13;
    public static final int TYPE_GROUP_TITLE = 14;
    private RecommendHolderFactory holderFactory = new RecommendHolderFactory();
    /**
     * Starts at 0 (TYPE_ALL), so binds before any setTabPosition call use "shop_all_item".
     */
    private int tabPosition = 0;

    @Override
    protected void convert(BaseViewHolder baseViewHolder, RecommendItemModel o, int i) {
        RecommendItemModel item = (RecommendItemModel) o;
        bindItem(baseViewHolder, item, i);
    }

    public ShopProductAdapter() {
        // The finally block registers for messages even if enabling full-span support throws; the
        // exception still propagates from the constructor.
        try {
            setNeedFullSpanInStaggeredGrid(true);
        } finally {
            WDMessager.getInstance().register(this);
        }
    }

    /**
     * Affects only rows bound after the call; rows already on screen keep their old key until they
     * are rebound.
     */
    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
    }

    protected void bindItem(BaseViewHolder holder, RecommendItemModel item, int position) {

        // Recommendation view types are bound by the factory; everything else is matched on the
        // holder class that onCreateDefViewHolder built for the row's cardType.
        if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendConvertType(getDefItemViewType(position))) {
            holderFactory.setData((BaseRecommendViewHolder) holder, mData.get(position), true);
        } else if (holder instanceof ShopProductViewHolder) {
            ShopProductViewHolder shopProductViewHolder = (ShopProductViewHolder) holder;

            // Both product holder kinds expect a ShopCommodityBeanV1 and tag it with the current
            // tab's tracking key.
            shopProductViewHolder.productView.bindDataWithSource((ShopCommodityBeanV1) item, getTabTrackKey(tabPosition));
        } else if (holder instanceof ShopNewProductViewHolder) {
            ((ShopNewProductViewHolder) holder).productView.bindDataWithSource((ShopCommodityBeanV1) item, getTabTrackKey(tabPosition));
        } else if (holder instanceof ShopGroupTitleViewHolder) {
            ShopCommodityBeanV1 commodityBean = (ShopCommodityBeanV1) item;
            // Nothing is set when timeOfString is empty or null.
            if (!TextUtils.isEmpty(commodityBean.timeOfString)) {
                ShopGroupTitleViewHolder groupTitleViewHolder = (ShopGroupTitleViewHolder) holder;
                // The text before the slash is drawn at double size, ending one character before
                // the slash: for "12 /05" the slash is at index 3, so characters 0 to 1, "12", are
                // enlarged. Without a slash the whole string is enlarged.
                int index = commodityBean.timeOfString.indexOf("/");
                SpannableString spannableString = new SpannableString(commodityBean.timeOfString);

                if (index != -1) {
                    spannableString.setSpan(new RelativeSizeSpan(2.0f), 0, index - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {
                    spannableString.setSpan(new RelativeSizeSpan(2.0f), 0, commodityBean.timeOfString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                // The SPANNABLE buffer type keeps the size span on the displayed text.
                groupTitleViewHolder.titleView.setText(spannableString, TextView.BufferType.SPANNABLE);
            }

        } else if (holder instanceof ShopGuessLikeHeadViewHolder) {
            GuessYouLikeHeadBean headBean = (GuessYouLikeHeadBean) item;
            // An empty or null picUrl hides the header row; a later non-empty one makes the
            // recycled row visible again.
            if (TextUtils.isEmpty(headBean.picUrl)) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                ShopGuessLikeHeadViewHolder guessLikeHeadViewHolder = (ShopGuessLikeHeadViewHolder) holder;
                WdImageUrl wdImageUrl = WdImageUrl.from(headBean.picUrl);

                guessLikeHeadViewHolder.image.setAspectRatio(wdImageUrl.getRatioInPath(5.0f));

                guessLikeHeadViewHolder.image.load(headBean.picUrl);
            }
        } else if (holder instanceof ShopNoDataViewHolder) {
            ShopNoDataViewHolder noDataViewHolder = (ShopNoDataViewHolder) holder;
            noDataViewHolder.showEmptyImage();

        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {

        // Converted recommendation types are built by the factory, with "wd_shop_classify_glike"
        // passed along.
        if (holderFactory.typeConvert.isRecommendConvertType(viewType)) {
            return holderFactory.getViewHolder(viewType, parent, LayoutInflater.from(parent.getContext()), "wd_shop_classify_glike");
        }

        BaseViewHolder baseViewHolder;
        switch (viewType) {

            // Card types 3, 1, 0 and the default case share the new-goods layout; only
            // TYPE_PRODUCT uses the other goods layout, and isFullSpan gives it the full width.
            case TYPE_NEW:
                baseViewHolder = new ShopNewProductViewHolder(getItemView(R.layout.wdb_shop_category_new_goods_itemview_v1, parent));
                break;
            case TYPE_HOT:
                baseViewHolder = new ShopNewProductViewHolder(getItemView(R.layout.wdb_shop_category_new_goods_itemview_v1, parent));
                break;
            case TYPE_ALL:
                baseViewHolder = new ShopNewProductViewHolder(getItemView(R.layout.wdb_shop_category_new_goods_itemview_v1, parent));
                break;
            case TYPE_PRODUCT:
                baseViewHolder = new ShopProductViewHolder(getItemView(R.layout.wdb_shop_category_goods_itemview_v1, parent));
                break;
            case TYPE_BOTTOM:
                baseViewHolder = new BaseViewHolder(LayoutInflater.from(mContext).inflate(R.layout.wdb_shop_search_bottom_layout, parent, false));
                break;
            case TYPE_NO_DATA:
                baseViewHolder = new ShopNoDataViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.wdb_shop_filter_no_data_layout, parent, false));
                break;
            case TYPE_GUESS_HEAD:
                baseViewHolder = new ShopGuessLikeHeadViewHolder(LayoutInflater.from(mContext)
                        .inflate(R.layout.wdb_shop_guess_you_like_head_layout, parent, false));
                break;
            case TYPE_GROUP_TITLE:
                baseViewHolder = new ShopGroupTitleViewHolder(getItemView(R.layout.wdb_shop_update_and_discount_group_view, parent));
                break;
            default:
                baseViewHolder = new ShopNewProductViewHolder(getItemView(R.layout.wdb_shop_category_new_goods_itemview_v1, parent));
                break;
        }
        return baseViewHolder;
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Recommendation items get the factory's converted view type from their viewType; all
        // other items use cardType directly, which bindItem and onCreateDefViewHolder both rely
        // on.
        if (mData.get(position) instanceof RecommendItemModel && RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendType(mData.get(position))) {
            return RecommendHolderFactory.DEFAULT_TYPE_CONVERT.typeConvert(((RecommendItemModel) mData.get(position)).viewType);
        }
        return mData.get(position).cardType;
    }

    @Override
    protected boolean isFullSpan(int position) {
        // Recommendation rows take one column. The listed card types span the full width; every
        // other card type, including 0, 1 and 3 for new-goods cards, takes one column.
        if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendConvertType(getDefItemViewType(position))) {
            return false;
        }
        return TYPE_GROUP_TITLE == mData.get(position).cardType
                || TYPE_PRODUCT == mData.get(position).cardType
                || TYPE_BOTTOM == mData.get(position).cardType
                || TYPE_NO_DATA == mData.get(position).cardType
                || TYPE_GUESS_HEAD == mData.get(position).cardType;
    }


    public static class ShopNoDataViewHolder extends BaseViewHolder {
        public ImageView icon;

        public ShopNoDataViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.no_data_img);
        }

        public void showEmptyImage() {
            // The drawable comes from another module's resources, not this module's R.
            icon.setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_empty_cart);
        }

    }

    public static final class ShopGuessLikeHeadViewHolder extends BaseViewHolder {
        public WDImageView image;
        public LinearLayout container;

        // 猜你喜欢headview
        public ShopGuessLikeHeadViewHolder(final View view) {
            super(view);
            image = view.findViewById(R.id.iv_recommend_tilte);
            // The header layout's root must be a LinearLayout or this cast throws
            // ClassCastException.
            container = (LinearLayout) view;
        }
    }

    public static class ShopProductViewHolder extends BaseViewHolder {
        public ShopProductViewV1 productView;

        public ShopProductViewHolder(View view) {
            super(view);
            // The explicit cast throws ClassCastException if the view with this id is not a
            // ShopProductViewV1.
            productView = (ShopProductViewV1) view.findViewById(R.id.wdb_product_item);
        }
    }

    public static class ShopNewProductViewHolder extends BaseViewHolder {
        public ShopNewProductViewV1 productView;

        public ShopNewProductViewHolder(View view) {
            super(view);
            productView = (ShopNewProductViewV1) view.findViewById(R.id.wdb_new_product_item);
        }
    }

    public static class ShopGroupTitleViewHolder extends BaseViewHolder {
        public TextView titleView;

        public ShopGroupTitleViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.wdb_group_title);
        }
    }

    @WDSubscribe(route = "event_commodity_negative")
    public void removeNegativeCommodity(WDMessage message) {
        CommodityNegativeEvent result = (CommodityNegativeEvent) message.getValue();
        String mContextString = result.activityString;
        String mItemId = result.itemId;

        // Only events whose activityString equals this adapter's context string are handled, so
        // adapters in other contexts leave their lists alone; an empty string or a mismatch
        // returns with no change.
        if (TextUtils.isEmpty(mContextString) || !mContextString.equals(mContext.toString())) {

            return;
        }
        List<RecommendItemModel> dataList = getData();
        Iterator<RecommendItemModel> dataIterator = dataList.iterator();
        RecommendItemModel dataElement = null;
        // Removes only the first item with a matching non-empty itemId, then stops; removing
        // through the iterator avoids a ConcurrentModificationException, and a full data-set
        // refresh redraws the list.
        while (dataIterator.hasNext()) {
            dataElement = dataIterator.next();
            if (!TextUtils.isEmpty(dataElement.itemId) && dataElement.itemId.equals(mItemId)) {
                dataIterator.remove();
                notifyDataSetChanged();
                break;
            }
        }


    }

    /**
     * Joins up to ten non-empty item ids of ShopCommodityBeanV1 rows with "_" in list order, e.g.
     * "a_b_c"; rows of other types and empty ids are skipped and not counted. Empty or null data
     * gives "".
     */
    public String getItemIds() {
        if (null == getData() || getData().isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        List<RecommendItemModel> dataList = getData();
        int count = 0;
        for (int i = 0; i < dataList.size(); i++) {
            // Checked before reading each row, so the loop ends right after the tenth id is
            // appended.
            if (count >= 10) {
                break;
            }
            RecommendItemModel model = dataList.get(i);
            if (model instanceof ShopCommodityBeanV1) {
                ShopCommodityBeanV1 productItemModel = (ShopCommodityBeanV1) model;
                if (!TextUtils.isEmpty(productItemModel.itemId)) {
                    // The first id is written bare and each later one is prefixed with "_", so no
                    // separator leads or trails.
                    if (sb.length() == 0) {
                        sb.append(productItemModel.itemId);
                    } else {
                        sb.append("_").append(productItemModel.itemId);
                    }
                    count++;
                }
            }
        }
        return sb.toString();
    }

    /**
     * Maps the tab position to the key passed to product views: 0 "shop_all_item", 1
     * "shop_hot_item", 3 "shop_tab_new_item", 5 and 6 to 9 get "shop_tab_all_item&" keys, and 10
     * to 14 keep "shop_cate_more_item". Any other value, such as 2 or 4, gives "".
     */
    private String getTabTrackKey(int tabPosition) {
        String s = "shop_cate_more_item";
        switch (tabPosition) {
            case TYPE_ALL:
                s = "shop_all_item";
                break;
            case TYPE_HOT:
                s = "shop_hot_item";
                break;
            case TYPE_NEW:
                s = "shop_tab_new_item";
                break;
            case TYPE_TAB_4:
                s = "shop_tab_all_item&4";
                break;
            case TYPE_GROUP_TITLE:
                break;
            case TYPE_10:
                break;
            case TYPE_11:
                break;
            case TYPE_12:
                break;
            case TYPE_13:
                break;
            case TYPE_GUESS_HEAD:
                s = "shop_tab_all_item&7";
                break;
            case TYPE_BOTTOM:
                s = "shop_tab_all_item&6";
                break;
            case TYPE_PRODUCT:
                s = "shop_tab_all_item&3";
                break;
            case TYPE_NO_DATA:
                s = "shop_tab_all_item&1";
                break;
            default:
                s = "";
        }
        return s;
    }

    /** Appends one page of goods after what the list already shows. */
    public void addData2(java.util.List<? extends RecommendItemModel> items) {
        // Null or empty pages are ignored; the items are copied into a list of the adapter's
        // element type before being appended.
        if (items != null && !items.isEmpty()) {
            addData(new java.util.ArrayList<RecommendItemModel>(items));
        }
    }
}
