/*
 * Lays out shop search results as a mix of recommend cards and the adapter's own card types in a
 * staggered grid. getDefItemViewType decides each row's type: recommend items get a converted type
 * from RecommendHolderFactory, and other items use their cardType. onCreateDefViewHolder and
 * bindItem both branch on that type. They hand recommend types to the factory and handle 9 (header
 * image), 11 (bottom), 12 (no-data) and 13 (product) themselves. isFullSpan lets products and
 * recommend cards share rows while the other types span the width. setKeyword supplies the keyword
 * sent when a product is opened.
 */
package com.jalnelix.android.wdb.shop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.recommend.holder.BaseRecommendViewHolder;
import com.jalnelix.android.wdb.business.common.recommend.model.response.RecommendItemModel;
import com.jalnelix.android.wdb.business.common.recommend.util.RecommendHolderFactory;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.model.GuessYouLikeHeadBean;
import com.jalnelix.android.wdb.shop.model.SearchItemDO;
import com.jalnelix.android.wdb.shop.view.ShopNewProductView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;

import java.util.HashMap;
import java.util.Map;

public class ShopSearchItemAdapter extends BaseQuickAdapter<RecommendItemModel> {

    private Context context;
    /**
     * Creates and fills the holders for recommend types; the type checks elsewhere use the shared
     * RecommendHolderFactory.DEFAULT_TYPE_CONVERT.
     */
    private RecommendHolderFactory holderFactory = new RecommendHolderFactory();
    /**
     * Null until setKeyword is called; a product tap sends it as keyWord whatever its value.
     */
    private String keyword;

    public ShopSearchItemAdapter(Context context) {
        this.context = context;
        // Turns on the full-span handling that isFullSpan below answers per position.
        setNeedFullSpanInStaggeredGrid(true);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Recommend types are checked first, so a converted recommend type never reaches the
        // switch below.
        if (holderFactory.typeConvert.isRecommendConvertType(viewType)) {
            return holderFactory.getViewHolder(viewType, parent, LayoutInflater.from(parent.getContext()), "item_detail");
        }
        switch (viewType) {
            case 9:
                return new TitleViewHolder(LayoutInflater.from(context).inflate(R.layout.wdb_shop_guess_you_like_head_layout, parent, false));
            case 11:
                return new BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.wdb_shop_search_bottom_layout, parent, false));
            case 12:
                return new NoGoodsViewHolder(LayoutInflater.from(context).inflate(R.layout.wdb_shop_search_no_data_layout, parent, false));
            case 13:
                return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.wdb_shop_search_item, parent, false));
            // Types other than 9, 11 and 12 all get a product holder, but bindItem only fills it
            // for cardType 13.
            default:
                return new ProductViewHolder(LayoutInflater.from(context).inflate(R.layout.wdb_shop_search_item, parent, false));

        }

    }

    @Override
    protected void convert(BaseViewHolder holder, RecommendItemModel item, int position) {
        RecommendItemModel recommendItemModel = (RecommendItemModel) item;
        bindItem(holder, recommendItemModel, position);
    }

    protected void bindItem(BaseViewHolder holder, RecommendItemModel recommendItemModel, int position) {
        // The type comes from getDefItemViewType, and the factory is given the model read from
        // mData at this position rather than the passed item.
        if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendConvertType(getDefItemViewType(position))) {
            holderFactory.setData((BaseRecommendViewHolder) holder, (RecommendItemModel) mData.get(position), true);
            return;
        }
        switch (mData.get(position).cardType) {
            case 13:
                ProductViewHolder productViewHolder = (ProductViewHolder) holder;
                // Items with cardType 13 must be SearchItemDO instances, or this cast fails.
                bindProduct(productViewHolder.productView, (SearchItemDO) recommendItemModel);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) productViewHolder.itemView.getLayoutParams();
                // Margins by position parity form a two-column gap. Position 4 gets 1.5dp on its
                // right and position 5 gets 1.5dp on its left, so the columns sit 3dp apart, and
                // each product has 3dp below it.
                if (position % 2 == 0) {
                    layoutParams.setMargins(0, 0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 1.5f), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3f));
                } else {
                    layoutParams.setMargins(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 1.5f), 0, 0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3f));
                }
                productViewHolder.itemView.setLayoutParams(layoutParams);
                break;
            case 9:
                String picUrl = ((GuessYouLikeHeadBean) recommendItemModel).picUrl;
                // With no picture URL the header view is hidden instead of showing an empty image.
                if (TextUtils.isEmpty(picUrl)) {
                    ((TitleViewHolder) holder).itemView.setVisibility(View.GONE);
                } else {
                    ((TitleViewHolder) holder).itemView.setVisibility(View.VISIBLE);
                    ((TitleViewHolder) holder).recommendImage.load(picUrl);
                }
                break;
            case 12:
                ((NoGoodsViewHolder) holder).setEmptyImage();
                break;
            default:
                break;

        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Only RecommendItemModel entries that the factory recognizes get a converted type. For
        // example, a row with cardType 13 that is not a recommend type returns 13.
        if (mData.get(position) instanceof RecommendItemModel && RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendType(mData.get(position))) {
            return RecommendHolderFactory.DEFAULT_TYPE_CONVERT.typeConvert(((RecommendItemModel) mData.get(position)).viewType);
        }
        return ((RecommendItemModel) getItem(position)).cardType;
    }

    @Override
    protected boolean isFullSpan(int position) {
        // Recommend cards stay in one column, like products.
        if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendConvertType(getDefItemViewType(position))) {
            return false;
        }
        // At this point only cardType 13 returns false, so the header, bottom and no-data views
        // span the full row.
        return 13 != (((RecommendItemModel) getItem(position)).cardType) && (!RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendConvertType(getDefItemViewType(position)));
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Fills the product view and replaces its click listener on each bind, so a tap opens the
     * product of the item currently shown.
     */
    private void bindProduct(final ShopNewProductView productView, final SearchItemDO searchItemDO) {
        productView.setData(searchItemDO);
        productView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click event is logged without parameters; the route gets product_id and the
                // current keyword.
                WDUT.commitClickEvent("shop_ss_results");
                Map<String, String> params = new HashMap<>(5);
                params.put("product_id", searchItemDO.getItemId());
                params.put("keyWord", keyword);
                WDBRoute.goodsDetail(context, params);
            }
        });
    }

    private static class ProductViewHolder extends BaseViewHolder {
        ShopNewProductView productView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            productView = itemView.findViewById(R.id.product_item);
        }
    }

    public static final class TitleViewHolder extends BaseViewHolder {
        public WDImageView recommendImage;
        public LinearLayout rootLayout;

        public TitleViewHolder(View itemView) {
            super(itemView);
            recommendImage = itemView.findViewById(R.id.iv_recommend_tilte);
            rootLayout = (LinearLayout) itemView;
        }
    }

    public static class NoGoodsViewHolder extends BaseViewHolder {

        public ImageView imageView;

        public NoGoodsViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.no_data_img);
        }

        public void setEmptyImage() {
            // The empty-state image comes from another module's R class, not this module's.
            imageView.setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_empty_cart);
        }
    }
}
