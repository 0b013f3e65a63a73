/*
 * Lays out search results in a staggered grid whose rows come from two sources. Items that
 * RecommendHolderFactory treats as recommendation types get a converted view type, and that
 * factory builds and binds them. All other items use their cardType as the view type: 9 is a
 * picture header, 11 a bottom row, 12 an empty-result image and 13 a product card. Product cards
 * and recommendation rows take one column and every other row spans the full width. Tapping a
 * product card opens goods detail with the keyword set through setKeyWord.
 */
package melrelor.shop2;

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

public class SearchAdapter extends BaseQuickAdapter<RecommendItemModel> {

    private RecommendHolderFactory holderFactory = new RecommendHolderFactory();
    /**
     * Read when a product is tapped, not when it is bound, so a later setKeyWord also applies to
     * rows already on screen.
     */
    private String keyWord;
    private Context context;

    public SearchAdapter(Context context) {
        this.context = context;
        setNeedFullSpanInStaggeredGrid(true);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, RecommendItemModel o, int i) {
        RecommendItemModel item = (RecommendItemModel) o;
        bindItem(baseViewHolder, item, i);
    }

    protected void bindItem(final BaseViewHolder holder, final RecommendItemModel item, final int position) {

        // The check uses the view type from getDefItemViewType, so a recommendation item goes to
        // the factory whatever its cardType; the early return keeps it out of the cardType switch.
        if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendConvertType(getDefItemViewType(position))) {
            holderFactory.setData((BaseRecommendViewHolder) holder, mData.get(position), true);
            return;
        }
        // cardType is also the view type here, so each cast below matches the holder
        // onCreateDefViewHolder built for that value; card type 11 and unlisted values bind
        // nothing.
        switch (mData.get(position).cardType) {

            case 12:
                ((NoDataViewHolder) holder).showEmptyImage();
                break;
            case 13:
                SearchItemViewHolder searchItemViewHolder = (SearchItemViewHolder) holder;
                bindProduct(searchItemViewHolder.productView, (SearchItemDO) item);
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) searchItemViewHolder.itemView.getLayoutParams();
                // Splits a 3dp gap between the two columns: an even position such as 4 gets 1.5dp
                // on its right, the odd position 5 gets 1.5dp on its left, and both get 3dp below.
                // The column is judged from the adapter position alone.
                if (position % 2 == 0) {
                    layoutParams.setMargins(0, 0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 1.5f), AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3.0f));
                } else {
                    layoutParams.setMargins(AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 1.5f), 0, 0, AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 3.0f));
                }
                searchItemViewHolder.itemView.setLayoutParams(layoutParams);
                break;
            case 9:
                String picUrl = ((GuessYouLikeHeadBean) item).picUrl;
                // An empty or null picUrl hides the whole header row instead of showing an empty
                // image.
                if (TextUtils.isEmpty(picUrl)) {
                    ((GuessLikeHeadViewHolder) holder).itemView.setVisibility(View.GONE);
                } else {
                    GuessLikeHeadViewHolder guessLikeHeadViewHolder = (GuessLikeHeadViewHolder) holder;
                    guessLikeHeadViewHolder.itemView.setVisibility(View.VISIBLE);
                    guessLikeHeadViewHolder.image.load(picUrl);
                }

                break;
        }
    }

    @Override
    protected int getDefItemViewType(int position) {
        // Recommendation items are mapped from their viewType to the factory's converted type;
        // everything else uses cardType directly as the view type.
        if (mData.get(position) instanceof RecommendItemModel && RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendType(mData.get(position))) {
            return RecommendHolderFactory.DEFAULT_TYPE_CONVERT.typeConvert(((RecommendItemModel) mData.get(position)).viewType);
        }
        return ((RecommendItemModel) getItem(position)).cardType;
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Converted recommendation types are built by the factory, with "item_detail" passed
        // along.
        if (holderFactory.typeConvert.isRecommendConvertType(viewType)) {
            return holderFactory.getViewHolder(viewType, parent, LayoutInflater.from(parent.getContext()), "item_detail");
        }
        // 13 and any value not listed fall through to a product-card holder.
        switch (viewType) {
            case 11:
                return new BaseViewHolder(LayoutInflater.from(context).inflate(R.layout.wdb_shop_search_bottom_layout, parent, false));
            case 12:
                return new NoDataViewHolder(LayoutInflater.from(context).inflate(R.layout.wdb_shop_search_no_data_layout, parent, false));
            case 13:
                break;
            case 9:
                return new GuessLikeHeadViewHolder(LayoutInflater.from(context).inflate(R.layout.wdb_shop_guess_you_like_head_layout, parent, false));
        }
        return new SearchItemViewHolder(LayoutInflater.from(context).inflate(R.layout.wdb_shop_search_item,
                parent, false));
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    private void bindProduct(final ShopNewProductView view, final SearchItemDO item) {
        view.setData(item);

        // Each bind sets a new listener, replacing the one left from the item this recycled view
        // showed before, so a tap opens the current item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs the tap under "shop_ss_results", then opens goods detail with the item id
                // and the keyword current at tap time.
                WDUT.commitClickEvent("shop_ss_results");
                Map<String, String> params = new HashMap<>(5);
                params.put("product_id", item.getItemId());
                params.put("keyWord", keyWord);
                WDBRoute.goodsDetail(context, params);
            }
        });
    }

    @Override
    protected boolean isFullSpan(int position) {

        if (RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendConvertType(getDefItemViewType(position))) {
            return false;
        }
        // Product cards (13) also take one column; every other non-recommendation row spans the
        // full width.
        return 13 == ((RecommendItemModel) getItem(position)).cardType || RecommendHolderFactory.DEFAULT_TYPE_CONVERT.isRecommendConvertType(getDefItemViewType(position)) ? false : true;
    }

    private static class SearchItemViewHolder extends BaseViewHolder {
        ShopNewProductView productView;

        public SearchItemViewHolder(View view) {
            super(view);
            productView = view.findViewById(R.id.product_item);
        }
    }


    public static class NoDataViewHolder extends BaseViewHolder {
        public ImageView icon;

        public NoDataViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.no_data_img);
        }

        public void showEmptyImage() {
            // The drawable comes from another module's resources, not this module's R.
            icon.setImageResource(com.fenvolin.qualator.buyer.R.drawable.wdb_empty_cart);
        }

    }

    public static final class GuessLikeHeadViewHolder extends BaseViewHolder {
        public WDImageView image;
        public LinearLayout container;

        // 猜你喜欢headview
        public GuessLikeHeadViewHolder(final View view) {
            super(view);
            image = view.findViewById(R.id.iv_recommend_tilte);
            // Casting the root means the inflated header layout must have a LinearLayout root,
            // otherwise construction throws ClassCastException.
            container = (LinearLayout) view;
        }
    }

    /** Appends one page of search results after what the list already shows. */
    public void addData2(java.util.List<? extends RecommendItemModel> items) {
        // Null or empty pages are ignored; the items are copied into a new list of the adapter's
        // element type before being appended.
        if (items != null && !items.isEmpty()) {
            addData(new java.util.ArrayList<RecommendItemModel>(items));
        }
    }
}
