/*
 * A recommended-products panel: a horizontal row of category chips, a popup grid of the same
 * categories, and a two-column product grid. bindFilter builds the chips and the popup's list from
 * a shop filter. loadRecommendGoods and loadCategoryProducts send requests whose callback objects
 * are handed this view, and products enter the grid through setProducts or ProductAdapter. Paging
 * state (page, filterOffset, wdOffset) and selectedCategoryId are package-private fields, and the
 * callback, scroll and click helper classes all receive this view. selectCategory keeps the chip
 * row's highlight in step with a chosen id.
 */
package com.fenvolin.qualator.buyer.goodsdetail.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.goodsdetail.adapter.BaseListAdapter;
import com.fenvolin.qualator.buyer.goodsdetail.bean.request.RecommendGoodsRequest;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailResponse;
import com.fenvolin.qualator.buyer.goodsdetail.service.RecommendGoodsService;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.request.WeiShopDetailFilterSearchRequest;
import com.fenvolin.qualator.buyer.util.StockUtil;
import com.fenvolin.qualator.buyer.vap.api.vgate.VapService;
import com.fenvolin.qualator.buyer.widget.WDLoadingLayout;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class GoodsRecommendView extends FrameLayout {
    LinearLayout filterLayout;
    ImageView moreImage;
    private RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    ProductAdapter productAdapter;
    WDLoadingLayout loadingLayout;
    private TextView pullTip;
    private View tipLayout;
    PopupWindow categoryPopup;
    private String shopId;
    private String itemId;
    TextView titleView;
    private HorizontalScrollView scrollView;
    View floatView;

    private CategoryFilterAdapter categoryAdapter = new CategoryFilterAdapter();

    /**
     * Sent with every page after the first; page 1 always sends 0 for both.
     */
    int filterOffset;
    int wdOffset;

    boolean loading = false;
    int page = 1;
    /**
     * "-1" is the id bindFilter gives its leading recommendation entry, so that entry starts out
     * highlighted in the popup.
     */
    String selectedCategoryId = "-1";
    boolean noMore = false;

    public interface OnProductsLoadedListener {
        void onLoaded(List<WeiShopCommodityBean> items);
    }

    public GoodsRecommendView(Context context) {
        super(context);
        initViews();
    }

    public GoodsRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GoodsRecommendView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GoodsRecommendView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_goodsdetail_view_recommed, this, true);

        filterLayout = (LinearLayout) findViewById(R.id.filter_layout);
        moreImage = (ImageView) findViewById(R.id.img_more);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        loadingLayout = (WDLoadingLayout) findViewById(R.id.loading_layout);
        pullTip = (TextView) findViewById(R.id.pull_tip);
        tipLayout = findViewById(R.id.tip_layout);
        titleView = (TextView) findViewById(R.id.tv_title);
        scrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        floatView = findViewById(R.id.float_view);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        titleView.setVisibility(GONE);
        // Two columns, matching GridSpaceDecoration's even/odd column rule.
        layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        productAdapter = new ProductAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(productAdapter);
        recyclerView.addItemDecoration(new GridSpaceDecoration(8));
        recyclerView.addOnScrollListener(new RecommendScrollListener(this));
        // The loading view is shown from construction on, and nothing in this class hides it.
        loadingLayout.showLoading();

        moreImage.setOnClickListener(new RecommendMoreClickListener(this));
    }

    public void setTipHeight(int height) {
        // Height is in pixels. The new params are LinearLayout params, so the tip's parent has to
        // be a LinearLayout for them to apply.
        tipLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Sends whatever itemId and shopId hold now, so setItemId and setShopId must come first. The
     * listener is passed along inside the callback.
     */
    public void loadRecommendGoods(final OnProductsLoadedListener listener) {
        RecommendGoodsRequest request = new RecommendGoodsRequest();
        request.itemId = itemId;
        request.shopId = shopId;
        RecommendGoodsService.getInstance().getRecommendGoods(request,
                new RecommendLoadCallback(this, getContext(), listener));
    }

    public void loadCategoryProducts(String categoryId, final boolean more) {
        WeiShopDetailFilterSearchRequest request = new WeiShopDetailFilterSearchRequest();
        request.setShopId(shopId);
        request.setCategoryId(String.valueOf(categoryId));
        // A fresh load restarts at page 1. A "more" load reuses the current page, which this
        // method does not advance.
        if (!more) {
            page = 1;
        }
        request.setPage(page);
        // Requests 32 products per page. String.valueOf on a String returns it unchanged, or
        // "null" for null.
        request.setLimit(32);
        request.setfxOffset(page == 1 ? 0 : filterOffset);
        request.setWdOffset(page == 1 ? 0 : wdOffset);

        VapService.getAresServer().getProductsInCategory(request,
                new ProductsCallback(this, getContext(), more));
    }

    final void showCategoryPopup() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.wdb_goodsdetail_recommend_category, null);
        // Builds a new popup on each call: width MATCH_PARENT (-1), height WRAP_CONTENT (-2),
        // focusable. The single categoryAdapter is reused, so the highlighted category carries
        // over between openings.
        categoryPopup = new PopupWindow(view, -1, -2, true);
        categoryPopup.setBackgroundDrawable(new BitmapDrawable());//如果不设置一个空的背景,setOutsideTouchable无效。
        //设置弹出、隐藏动画
        categoryPopup.setAnimationStyle(R.style.RecommendCategoryPopupStyle);
        //点击外部关闭窗口
        categoryPopup.setOutsideTouchable(true);
        categoryPopup.setOnDismissListener(new CategoryDismissListener(this));
        // This local list shadows the recyclerView field and belongs to the popup only.
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new GridSpaceDecoration(24));
        recyclerView.setAdapter(categoryAdapter);

        categoryPopup.showAsDropDown(filterLayout);
    }

    public void setProducts(List<WeiShopCommodityBean> items) {
        productAdapter.replaceItems(items);
    }

    public void bindFilter(GoodsDetailResponse.ShopExtendInfo.Filter filter) {
        // filter.categories must be non-null and modifiable, since the leading entry is inserted
        // into that same list and each bind of the same object adds one more.
        List<GoodsDetailResponse.ShopExtendInfo.Filter.Category> categoryList = filter.categories;
        filterLayout.removeAllViews();
        // One params object is shared by every chip: wrap-content size and a 12 dp left margin,
        // e.g. 36 px at density 3.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        params.leftMargin = (int) (12 * Resources.getSystem().getDisplayMetrics().density);
        GoodsDetailResponse.ShopExtendInfo.Filter.Category commodity
                = new GoodsDetailResponse.ShopExtendInfo.Filter.Category();
        commodity.name = "商品推荐";
        commodity.id = "-1";
        categoryList.add(0, commodity);
        List<GoodsDetailResponse.ShopExtendInfo.Filter.Category> selectCategoryList = new ArrayList<>();
        for (int i = 0; i < categoryList.size(); i++) {
            GoodsDetailResponse.ShopExtendInfo.Filter.Category category = categoryList.get(i);
            if (category == null) {
                continue;
            }

            String name = category.name;
            String id = category.id;
            // Chips with an empty name or id come back null and are skipped, along with null
            // entries.
            RecommendCategoryTextView tv = createCategoryView(name, id);
            if (tv == null) {
                continue;
            }

            tv.setMaxLines(1);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            List<GoodsDetailResponse.ShopExtendInfo.Filter.Category> childCategoryList = category.childCates;
            if (childCategoryList == null || childCategoryList.isEmpty()) {
                // selectCategoryList is built in chip order, so the popup lists exactly the
                // categories that got chips.
                selectCategoryList.add(category);
                // Leaf top-level chips get CategoryAllClickListener, while child chips get
                // CategoryClickListener. Both receive this view, the id and the chip.
                tv.setOnClickListener(new CategoryAllClickListener(this, id, tv));
                filterLayout.addView(tv, params);
            } else {
                // Categories with children show their children instead of themselves
                for (int j = 0; j < childCategoryList.size(); j++) {
                    GoodsDetailResponse.ShopExtendInfo.Filter.Category subCategory = childCategoryList.get(j);
                    if (subCategory == null) {
                        continue;
                    }

                    String id2 = subCategory.id;
                    RecommendCategoryTextView tv2 = createCategoryView(subCategory.name, id2);
                    if (tv2 == null) {
                        continue;
                    }

                    selectCategoryList.add(subCategory);
                    tv2.setOnClickListener(new CategoryClickListener(this, id2, tv2));
                    filterLayout.addView(tv2, params);
                }
            }
        }
        // Needs at least one chip. The leading entry has a name and id, so it is child 0 whenever
        // it carries no child list.
        filterLayout.getChildAt(0).setSelected(true);
        this.categoryAdapter.setData(selectCategoryList);
    }

    final void selectCategory(String categoryId) {
        // An empty id is ignored. An id matching no chip deselects them all.
        if (TextUtils.isEmpty(categoryId)) {
            return;
        }
        int childCount = filterLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = filterLayout.getChildAt(i);
            if (child == null) {
                continue;
            }
            if (!(child instanceof RecommendCategoryTextView)) {
                continue;
            }
            RecommendCategoryTextView textView = (RecommendCategoryTextView) child;
            if (categoryId.equals(textView.getCategoryId())) {
                child.setSelected(true);
                try {
                    // Calls HorizontalScrollView's private scrollToChild by reflection to bring
                    // the chip into view. If lookup or invocation throws, the trace is printed and
                    // the selection still stands.
                    Method method = HorizontalScrollView.class.getDeclaredMethod("scrollToChild", View.class);
                    method.setAccessible(true);
                    method.invoke(scrollView, child);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                child.setSelected(false);
            }
        }
    }

    /**
     * Returns null for an empty name or id, and callers skip it. Text is 13 sp, and padding is 8
     * dp at the sides and 6 dp top and bottom, using the system density.
     */
    private RecommendCategoryTextView createCategoryView(String name, String categoryId) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(categoryId)) {
            return null;
        }
        RecommendCategoryTextView tv = new RecommendCategoryTextView(getContext());
        tv.setText(name);
        tv.setCategoryId(categoryId);
        tv.setCategoryName(name);
        tv.setTextColor(Color.parseColor("#666666"));
        tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.wdb_btn_bg_circle_2dp));
        float density = Resources.getSystem().getDisplayMetrics().density;
        tv.setTextSize(13);
        tv.setPadding((int) (8 * density), (int) (6 * density), (int) (8 * density), (int) (6 * density));
        return tv;
    }

    public void hidePullTip() {
        pullTip.setVisibility(GONE);
    }

    public void showPullTip() {
        pullTip.setVisibility(VISIBLE);
    }

    /**
     * Changes the text and adds a left arrow with 8 px padding. Visibility is left to showPullTip
     * and hidePullTip.
     */
    public void showPullHint() {
        pullTip.setText("下拉返回商品简介");
        pullTip.setCompoundDrawablePadding(8);
        pullTip.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.wdb_icon_arrow_bottom), null, null, null);
    }

    /**
     * Turns an amount in hundredths into text, e.g. 1999 gives 19.99 and "19.99".
     */
    public static String formatPrice(long price) {
        double dPrice = 0;
        dPrice = price / 100d;
        Log.e("GoodsRecommendView", "price:" + dPrice);
        String res = "";
        // Double.toString switches to E notation from 1e7, so 1000000000 gives 1.0E7. NumberFormat
        // without grouping prints that as "10000000".
        if (String.valueOf(dPrice).contains("E")) {
            //科学计数法情况
            NumberFormat nf = NumberFormat.getInstance();
            nf.setGroupingUsed(false);
            res = nf.format(dPrice);
        } else {
            // Rounds to two decimals through "#.00" and parses back to a double before printing.
            DecimalFormat df = new DecimalFormat("#.00");
            try {
                dPrice = Double.parseDouble(df.format(dPrice));
            } catch (Exception e) {
            }
            res = String.valueOf(dPrice);
        }
        Log.e("GoodsRecommendView", "price2:" + dPrice);
        if (res.endsWith(".00")) {
            res = res.substring(0, res.indexOf(".") - 1);
        } else if (res.contains(".") && res.endsWith("0")) {
            res = res.substring(0, res.lastIndexOf("0") - 1);

        }
        return res;
    }

    /**
     * Spacing is in pixels. Every item gets it below, and only odd positions (the right column)
     * get it on the left; with 8, position 0 gets left 0 and position 1 gets left 8.
     */
    public static class GridSpaceDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public GridSpaceDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            outRect.left = spacing;
            outRect.bottom = spacing;

            // No left spacing for items in the first column.
            if (parent.getChildLayoutPosition(view) % 2 == 0) {
                outRect.left = 0;
            }
        }
    }

    /**
     * Inner (non-static) so bindItem can read the view's selectedCategoryId. A row is selected
     * when its id equals it.
     */
    public final class CategoryFilterAdapter extends BaseListAdapter<GoodsDetailResponse.ShopExtendInfo.Filter.Category> {

        @Override
        public int getLayoutId() {
            return R.layout.wdb_goodsdetail_recommend_category_item;
        }

        @Override
        public void bindItem(BaseListAdapter.ItemHolder holder, int position, final GoodsDetailResponse.ShopExtendInfo.Filter.Category item) {
            if (item == null) {
                return;
            }
            TextView tvName = (TextView) holder.getView(R.id.tv_name);
            tvName.setMaxLines(1);
            tvName.setEllipsize(TextUtils.TruncateAt.END);

            tvName.setText(item.name);
            if (!TextUtils.isEmpty(selectedCategoryId) && selectedCategoryId.equals(item.id)) {
                tvName.setSelected(true);
            } else {
                tvName.setSelected(false);
            }
            // The click listener receives this adapter and the row's category.
            tvName.setOnClickListener(new CategoryItemClickListener(this, item));
        }
    }

    /**
     * Both update methods ignore null or empty lists, so an empty result leaves the current
     * products shown. Each change rebinds the whole list through notifyDataSetChanged.
     */
    public static final class ProductAdapter extends RecyclerView.Adapter {
        private List<WeiShopCommodityBean> items = new ArrayList<>();

        public void replaceItems(List<WeiShopCommodityBean> products) {
            if (products == null || products.isEmpty()) {
                return;
            }
            items.clear();
            items.addAll(products);
            notifyDataSetChanged();
        }

        public void appendItems(List<WeiShopCommodityBean> products) {
            if (products == null || products.isEmpty()) {
                return;
            }
            items.addAll(products);
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProductViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.wdb_goodsdetail_recommend_item,
                            parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ProductViewHolder viewHolder = (ProductViewHolder) holder;
            WeiShopCommodityBean item = items.get(position);
            // Every branch below sets its view's state explicitly because holders are recycled; a
            // skipped branch would leave the previous product's overlay or old price showing.
            viewHolder.cover.load(String.valueOf(item.itemMainPic));

            //商品库存
            if (item.itemStock != null) {
                // The sold-out overlay shows only when stock is present and StockUtil.toLong gives
                // 0 or less. Missing stock counts as in stock.
                if (StockUtil.toLong(item.itemStock) <= 0) {
                    viewHolder.soldOutView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.soldOutView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.soldOutView.setVisibility(View.GONE);
            }

            viewHolder.nameView.setText(item.itemName);
            viewHolder.priceView.setText(formatPrice(item.itemPrice));
            // The original price is shown struck through only when it differs, e.g. 1999 against
            // 2599 shows "25.99" next to "19.99".
            if (item.itemPrice != item.itemOriginalPrice) {
                viewHolder.oldPriceView.setText(formatPrice(item.itemOriginalPrice));
                viewHolder.oldPriceView.setVisibility(View.VISIBLE);
                viewHolder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                viewHolder.oldPriceView.setText("");
                viewHolder.oldPriceView.setVisibility(View.GONE);
                viewHolder.oldPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // The click listener receives this adapter and the bound product.
            viewHolder.itemView.setOnClickListener(new ProductClickListener(this, item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public static final class ProductViewHolder extends RecyclerView.ViewHolder {
            public WdImageView cover;
            public TextView nameView;
            public TextView priceView;
            public TextView oldPriceView;
            public View soldOutView;

            /**
             * Looks up the five views once so each rebinding reuses them.
             */
            public ProductViewHolder(View itemView) {
                super(itemView);
                cover = (WdImageView) itemView.findViewById(R.id.img_cover);
                nameView = (TextView) itemView.findViewById(R.id.tv_name);
                priceView = (TextView) itemView.findViewById(R.id.tv_price);
                oldPriceView = (TextView) itemView.findViewById(R.id.tv_old_price);
                soldOutView = itemView.findViewById(R.id.soldout_view);
            }
        }
    }
}
