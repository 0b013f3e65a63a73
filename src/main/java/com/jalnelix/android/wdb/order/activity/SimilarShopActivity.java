/*
 * Shows a list of shops similar to the one whose "shopId" arrives in the page parameters, under a
 * header card for that shop. onCreate wires the views and asks for page 1. loadData keeps the page
 * counter and sends each request; its callback fills the header on a refresh and puts the shops
 * into SimilarShopAdapter, replacing them on a refresh and appending them on a later page.
 * Scrolling adds to scrollOffset, which updateTitleAlpha turns into the title bar's colour and
 * alpha. HeaderHolder and its FavouriteItemHolder children bind the header card and route its
 * clicks to shop or item detail pages.
 */
package com.jalnelix.android.wdb.order.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Outline;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.lib.utils.DensityUtils;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.WDBOutLine;
import com.jalnelix.android.wdb.business.tool.WDBStatusBarUtils;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.request.GetSimilarShopListRequest;
import com.jalnelix.android.wdb.order.model.response.similarshop.SimilarShopListResponse;
import com.jalnelix.android.wdb.order.thor.service.OrderService;
import com.jalnelix.android.wdb.order.ui.FooterViewFactory;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.base.listener.TriggerRecycleToReport;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.common.TrackingUtils;
import melrelor.common.UiUtils;
import melrelor.order.SimilarShopAdapter;

/**
 * Acts as its own retry listener for the loading layout and as the pull-to-refresh listener for
 * the list, so both paths end in loadData.
 */
public class SimilarShopActivity extends DefaultActivity implements WDLoadingLayout.OnRetryListener,OnRefreshListener{

    private RelativeLayout titleHead;
    private WDLoadingLayout loadingLayout;
    private WdRecyclerView recyclerView;
    /**
     * Page number of the last request: 1 after a refresh, raised for each load-more and lowered
     * again when that load fails.
     */
    private int page;
    private SimilarShopAdapter adapter;
    private HeaderHolder headerHolder;
    private String shopId;
    private TextView titleView;
    private ImageView backButton;
    /**
     * Running sum of vertical scroll deltas since the activity was created; a refresh does not
     * reset it.
     */
    private int scrollOffset = 0;
    /**
     * Scroll distance in pixels for the whole title fade, 200dp converted at the device density.
     */
    private int fadeDistance;
    private View statusBar;
    /**
     * Footer shown once a load-more returns no shops; it is created once so it can be removed
     * before being added again.
     */
    private View footerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shopId = mParams.get("shopId");
        // Without a shop id there is nothing to request, so the activity closes before any layout
        // is inflated or view is looked up.
        if(TextUtils.isEmpty(shopId)){
            finish();
            return;
        }
        setContentView(R.layout.wdb_order_activity_similar_shop);
        titleHead = findViewById(R.id.title_head_content);
        loadingLayout = findViewById(R.id.loading_layout);
        statusBar = findViewById(R.id.status_bar);
        // The placeholder view is given the status bar height so the title row sits below the
        // status bar.
        statusBar.getLayoutParams().height = WDBStatusBarUtils.getStatusBarHeight(this);
        recyclerView = findViewById(R.id.rcv_content);
        backButton = findViewById(R.id.back_iv);
        titleView = findViewById(R.id.title_tv);
        adapter = new SimilarShopAdapter();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimilarShopActivity.this.finish();
            }
        });
        footerView = FooterViewFactory.create(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.removeDefaultItemDecoration();
        recyclerView.openPreLoading(4);
        recyclerView.setOnRefreshListener(this);
        recyclerView.getContentView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the total scroll position, since onScrolled only reports the change since
                // the last call.
                scrollOffset += dy;
                updateTitleAlpha();
            }
        });
        loadingLayout.setOnRetryListener(this);
        // Only the end of the list takes a pull, which reaches onPullUpToRefresh and loads the
        // next page.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        // The header is inflated with no parent and added as the list's header view rather than as
        // an adapter item.
        View view = LayoutInflater.from(this).inflate(R.layout.wdb_order_item_similar_shop_head,null);
        headerHolder = new HeaderHolder(view);
        recyclerView.addHeaderView(headerHolder.itemView);
        loadData(true);
        fadeDistance = AppUtil.DensityUtil.dip2px(this,200);
        Map<String,String> pageProperties = new HashMap<>();
        pageProperties.put("shopId",shopId);
        WDUT.appendPageProperty(this,pageProperties);
        recyclerView.setTriggerRecycleToReportListener(new TriggerRecycleToReport() {
            @Override
            public void triggerReport(int startIndex, int endIndex) {
                // Walks the inclusive range startIndex..endIndex and reports each shop in the
                // adapter data; a throw for one index is caught so later indices are still
                // reported.
                int index = startIndex;
                while (index <= endIndex){
                    try {
                        TrackingUtils.trackSimilarShop(index,(SimilarShopListResponse.SimilarShop) adapter.getData().get(index));
                    } catch (Throwable e) {
                    }
                    index++;
                }
            }
        });
    }

    // Fades the title bar out over the first half of the distance, then back in on white
    private void updateTitleAlpha() {
        // Worked example with fadeDistance = 600px, so half is 300: at scrollOffset 150 alpha is 1
        // - 150/300 = 0.5 on a transparent bar with white text; at 450 alpha is (450 - 300)/300 =
        // 0.5 on white with black text; at 900 the value 2 is capped to 1.
        float alphaF = 1;
        if (scrollOffset < fadeDistance / 2) {
            titleView.setTextColor(Color.WHITE);
            backButton.setImageResource(R.drawable.wdb_order_white_back_arrow);
            statusBar.setBackgroundColor(Color.TRANSPARENT);
            titleHead.setBackgroundColor(Color.TRANSPARENT);
            // Drops from 1 at offset 0 to 0 at half the distance.
            alphaF = 1 - scrollOffset * 1f / (fadeDistance /2);
            statusBar.setAlpha(alphaF);
            titleHead.setAlpha(alphaF);
        }else {
            titleView.setTextColor(Color.BLACK);
            statusBar.setBackgroundColor(Color.WHITE);
            titleHead.setBackgroundColor(Color.WHITE);
            backButton.setImageResource(R.drawable.wdb_order_black_back_arrow);
            // Rises from 0 at half the distance to 1 at the full distance; beyond that it is
            // capped below.
            alphaF = (scrollOffset -fadeDistance /2) * 1f / (fadeDistance /2);
            if(alphaF > 1){
                alphaF = 1;
            }
            statusBar.setAlpha(alphaF);
            titleHead.setAlpha(alphaF);
        }
    }



    /**
     * A refresh resets to page 1 and shows the loading state; otherwise the next page is
     * requested. Each request asks for 10 shops of this shop id.
     */
    protected void loadData(final boolean refresh) {
        if(refresh){
            page = 1;
            loadingLayout.showLoading();
        }else {
            page++;
        }
        GetSimilarShopListRequest request = new GetSimilarShopListRequest();
        request.page = page;
        request.limit = 10;
        request.shopId = shopId;
        OrderService.getService().getSimilarShopList(request, new ThorLifecycleCallback(this){
            @Override
            public void onSuccessWithLifecycle(ThorStatus thorStatus, Object o) {
                handleResponse(thorStatus,(SimilarShopListResponse) o);
            }

            // The header and the title text are bound only on a refresh, and the loading layout
            // leaves its loading state only then, since a load-more never showed it.
            public void handleResponse(ThorStatus thorStatus, SimilarShopListResponse response) {
                if(refresh){
                    if(response != null){
                        bindHeader(response);
                    }
                    loadingLayout.showNormal();
                }
                // Ends the pull state whether or not the response carries shops.
                recyclerView.onRefreshComplete();
                if(response == null || CollectionUtil.isEmpty(response.similarShopList)){
                    // An empty later page means the list has ended: auto-loading is paused and the
                    // end footer is shown. Removing it first keeps a second empty page from adding
                    // it twice. An empty first page leaves the adapter as it was.
                    if(!refresh){
                        recyclerView.pauseAutoLoading();
                        recyclerView.removeFooterView(footerView);
                        recyclerView.addFooterView(footerView);
                    }
                }else {
                    // Page 1 replaces the adapter data, so a retry after an error does not repeat
                    // rows; later pages are appended.
                    if(refresh){
                        adapter.setNewData(response.similarShopList);
                    }else {
                        adapter.addData(response.similarShopList);
                    }
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // A failed refresh shows the error in the loading layout, whose retry calls
                // onRetry and so loadData(true).
                if(refresh){
                    recyclerView.onRefreshComplete();
                    loadingLayout.showError(e.getDescription());
                }else {
                    // Undoes the increment from loadData so the next pull-up asks for the same
                    // page again; the existing rows stay and only a toast reports the error.
                    page--;
                    recyclerView.onAutoLoadingFinish();
                    UiUtils.showToast(SimilarShopActivity.this, e.getDescription());
                }
            }
        });
    }

    private void bindHeader(SimilarShopListResponse response) {
        // The page title comes from the response and goes in the title bar, which updateTitleAlpha
        // fades.
        titleView.setText(response.pageTitle);
        headerHolder.bind(response);
    }

    @Override
    public void onPullDownToRefresh() {

    }

    @Override
    public void onPullUpToRefresh() {
        loadData(false);
    }

    @Override
    public void onRetry(Object o) {
        loadData(true);
    }


    @Override
    public void finish() {
        // ActivityStore is told about the task before the activity actually finishes.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Each start override tells ActivityStore that another activity is being started. Here the
        // record follows the super call.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        // The record comes before the super call here, because that call's result is what this
        // method returns.
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

    /**
     * Holds the views of the header card and binds one response into them; it is created once in
     * onCreate and bound again on every refresh.
     */
    private static class HeaderHolder{
        View itemView;
        CardView cardView;
        WDImageView backImg;
        WdImageView shopHead;
        TextView shopNameTv;
        LinearLayout tagContent;
        TextView reBuyNameTv;
        TextView reBuyRateTv;
        TextView collectNameTv;
        TextView collectNumTv;
        ImageView enterIcon;
        TextView mainTitleTv;
        TextView subTitleTv;

        LinearLayout favouriteItems;
        TextView itemListTitleTv;
        View dividerLine;

        /**
         * One holder per favourite slot, filled in the constructor; bindFavouriteItems shows at
         * most this many items.
         */
        List<FavouriteItemHolder> favouriteHolders;



        public HeaderHolder(View itemView) {
            this.itemView = itemView;
            cardView = itemView.findViewById(R.id.cardview);
            backImg = itemView.findViewById(R.id.back_img);
            shopHead = itemView.findViewById(R.id.shop_head);
            shopNameTv = itemView.findViewById(R.id.shop_name_tv);
            reBuyRateTv = itemView.findViewById(R.id.num_huitoulv_tv);
            collectNumTv = itemView.findViewById(R.id.num_collect_tv);
            reBuyNameTv = itemView.findViewById(R.id.name_huitoulv_tv);
            collectNameTv = itemView.findViewById(R.id.name_collect_tv);
            enterIcon = itemView.findViewById(R.id.shop_enter_iv);
            dividerLine = itemView.findViewById(R.id.divider_line);
            favouriteItems = itemView.findViewById(R.id.favourite_items);
            itemListTitleTv = itemView.findViewById(R.id.tv_title_name);
            favouriteHolders = new ArrayList<>();
            // Child 0 of the favourites row is skipped. The row must have at least five children,
            // and children 1 to 4 must each be a ViewGroup that FavouriteItemHolder can take
            // apart.
            favouriteHolders.add(new FavouriteItemHolder((ViewGroup) favouriteItems.getChildAt(1)));
            favouriteHolders.add(new FavouriteItemHolder((ViewGroup) favouriteItems.getChildAt(2)));
            favouriteHolders.add(new FavouriteItemHolder((ViewGroup) favouriteItems.getChildAt(3)));
            favouriteHolders.add(new FavouriteItemHolder((ViewGroup) favouriteItems.getChildAt(4)));
            tagContent = itemView.findViewById(R.id.tag_content);
            mainTitleTv = itemView.findViewById(R.id.main_title_tv);
            subTitleTv = itemView.findViewById(R.id.sub_title_tv);
            // Outline clipping needs API 21 or later; on older devices the card keeps its default
            // shape.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                final int radius = AppUtil.DensityUtil.dip2px(cardView.getContext(),6);
                cardView.setOutlineProvider(new WDBOutLine.OutlineRoundRect(radius,1));
                cardView.setClipToOutline(true);
                // Clips the card to a rounded rectangle of the view's current size with a 6dp
                // radius, and gives the outline an alpha of 0.3.
                cardView.setOutlineProvider(new ViewOutlineProvider() {
                    @Override
                    public void getOutline(View view, Outline outline) {
                        outline.setRoundRect(0,0,view.getWidth(),view.getHeight(),radius);
                        outline.setAlpha(0.3f);
                    }
                });
            }
        }

        public void bind(final SimilarShopListResponse response) {
            // The background image is a fixed address and does not depend on the response.
            backImg.load("https://img.example/img-257a0000016c0960da950a21924a-unadjust_1125_624.png");
            // Shop fields are bound only when shopInfo is present; otherwise the views keep what
            // they had.
            if(response.shopInfo != null){
                bindShop(response.shopInfo);
            }
            itemListTitleTv.setText(response.itemListTitle);

            // The favourites row and the divider above it are shown or hidden together, depending
            // on whether the list has items.
            if(!CollectionUtil.isEmpty(response.myFavouriteItems)){
                bindFavouriteItems(response.myFavouriteItems);
                dividerLine.setVisibility(View.VISIBLE);
                favouriteItems.setVisibility(View.VISIBLE);
            }else {
                dividerLine.setVisibility(View.GONE);
                favouriteItems.setVisibility(View.GONE);
            }

            if(!TextUtils.isEmpty(response.shopListTitle)){
                mainTitleTv.setText(response.shopListTitle);
                mainTitleTv.setVisibility(View.VISIBLE);
            }else {
                mainTitleTv.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(response.shopListSubTitle)){
                // The part between "**" markers is highlighted
                String[] arr = response.shopListSubTitle.split("\\*\\*");
                // Only exactly one marked part is highlighted. "ab**cd**" loses its trailing empty
                // part in split, gives length 2, and is shown raw with its asterisks.
                if(arr.length == 3){
                    SpannableStringBuilder builder = new SpannableStringBuilder(arr[0] + arr[1] +arr[2]);
                    // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the end of the coloured part
                    // would take the colour too.
                    builder.setSpan(new ForegroundColorSpan(0xfff2263f),arr[0].length(),arr[0].length() + arr[1].length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    subTitleTv.setText(builder);
                }else {
                    subTitleTv.setText(response.shopListSubTitle);
                }
                subTitleTv.setVisibility(View.VISIBLE);
            }else {
                subTitleTv.setVisibility(View.GONE);
            }
        }

        private void bindShop(final SimilarShopListResponse.ShopInfo shop){
            shopHead.load(shop.shopLogo);
            // One listener is shared by the logo and the enter arrow, so both open the same shop
            // page.
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openShopDetail(shop);
                }
            };
            shopHead.setOnClickListener(clickListener);
            enterIcon.setOnClickListener(clickListener);
            shopNameTv.setText(shop.shopName);
            // The label and the value are hidden together when there is no value, so no label is
            // left without a number.
            if(!TextUtils.isEmpty(shop.reBuyRatePercent)){
                reBuyNameTv.setVisibility(View.VISIBLE);
                reBuyRateTv.setVisibility(View.VISIBLE);
                reBuyRateTv.setText(shop.reBuyRatePercent);
            }else {
                reBuyNameTv.setVisibility(View.GONE);
                reBuyRateTv.setVisibility(View.GONE);
            }
            StringBuilder builder = new StringBuilder();
            if(shop.syveVanNum > 0){
                collectNameTv.setVisibility(View.VISIBLE);
                collectNumTv.setVisibility(View.VISIBLE);
                // Counts above 9999 are shown in units of 万 (ten thousand) with one decimal place:
                // 12345 gives 1.2345, formatted "1.2", shown as "1.2万人"; 9999 stays as "9999人".
                if(shop.syveVanNum > 9999){
                    double f = shop.syveVanNum/ 10000d;
                    String fString = new DecimalFormat("0.0").format(f);
                    builder.append(fString + "万");
                }else {
                    builder.append(shop.syveVanNum);
                }
                collectNumTv.setText(builder.toString() + "人");
            }else {
                collectNameTv.setVisibility(View.GONE);
                collectNumTv.setVisibility(View.GONE);
            }
            // Cleared on every bind so a repeated bind replaces the tag instead of stacking
            // another.
            tagContent.removeAllViews();
            if(shop.tag != null){
                tagContent.addView(createTagView(shop.tag));
            }
        }

        private void openShopDetail(SimilarShopListResponse.ShopInfo shop){
            Map<String,String> params = new HashMap<>();
            // Routing gets shop_id, adsk and spoor; the click event sends the same values, with
            // the id under "shopId".
            params.put("shop_id",shop.shopId);
            params.put("adsk",shop.adsk);
            params.put("spoor",shop.spoor);
            WDBRoute.shopDetail(itemView.getContext(),params);
            Map<String,String> properties = new HashMap<>();
            properties.put("shopId",shop.shopId);
            properties.put("adsk",shop.adsk);
            properties.put("spoor",shop.spoor);
            WDUT.commitClickEvent("favorite_shop",properties);
        }

        /**
         * Builds the orange-bordered tag: 11sp text, 17dp high, 6dp horizontal padding and a 3dp
         * right margin, in the same red as the subtitle highlight.
         */
        private View createTagView(SimilarShopListResponse.Tag tag){
            TextView textView = new TextView(itemView.getContext());
            textView.setTextSize(11);
            textView.setText(tag.name);
            textView.setTextColor(0xfff2263f);
            textView.setGravity(Gravity.CENTER);
            textView.setIncludeFontPadding(false);
            textView.setBackgroundResource(R.drawable.wdb_order_bg_orange_border_tag);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,AppUtil.DensityUtil.dip2px(itemView.getContext(),17));
            layoutParams.rightMargin = DensityUtils.dip2px(itemView.getContext(),3);
            textView.setLayoutParams(layoutParams);
            int paddingH = AppUtil.DensityUtil.dip2px(itemView.getContext(),6);
            textView.setPadding(paddingH,0,paddingH,0);
            return textView;

        }

        private void bindFavouriteItems(List<SimilarShopListResponse.MyFavouriteItem> items){
            // Goes over the fixed slots rather than the items, so items past the fourth are
            // dropped. Slots without an item become INVISIBLE rather than GONE, so they keep their
            // space and the filled slots don't shift.
            for(int i = 0; i < favouriteHolders.size() ; i++){
                FavouriteItemHolder itemHolder = favouriteHolders.get(i);
                if(i < items.size()){
                    itemHolder.itemContainer.setVisibility(View.VISIBLE);
                    final SimilarShopListResponse.MyFavouriteItem item = items.get(i);
                    // A new listener is set on every bind so each slot opens the item it currently
                    // shows.
                    itemHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Map<String,String> params = new HashMap<>();
                            // The item id is sent under both "product_id" and "itemId".
                            params.put("product_id",item.itemId);
                            params.put("itemId",item.itemId);
                            params.put("adsk",item.adsk);
                            params.put("spoor",item.spoor);
                            WDBRoute.goodsDetail(itemView.getContext(),params);
                            Map<String,String> properties = new HashMap<>();
                            properties.put("adsk",item.adsk);
                            properties.put("spoor",item.spoor);
                            properties.put("itemId",item.itemId);
                            WDUT.commitClickEvent("favorite_item",properties);
                        }
                    });
                    itemHolder.bind(items.get(i));
                }else {
                    itemHolder.itemContainer.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Wraps one favourite slot, whose child 0 must be a WdImageView and child 1 a TextView;
         * the casts throw if the layout differs.
         */
        private class FavouriteItemHolder{
            View itemContainer;
            WdImageView itemImg;
            TextView itemTagTv;

            public FavouriteItemHolder(ViewGroup itemContainer) {
                this.itemContainer = itemContainer;
                itemImg = (WdImageView) itemContainer.getChildAt(0);
                itemTagTv = (TextView) itemContainer.getChildAt(1);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    this.itemContainer.setClipToOutline(true);
                    this.itemContainer.setOutlineProvider(new ViewOutlineProvider(){
                        @Override
                        public void getOutline(View view, Outline outline) {
                            // The 3dp radius is converted from the view's own context each time
                            // the outline is asked for.
                            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), AppUtil.DensityUtil.dip2px(view.getContext(),3));
                        }
                    });
                }
            }

            public void bind(SimilarShopListResponse.MyFavouriteItem item){
                itemImg.load(item.itemMainPic);
                if(item.tag != null){
                    itemTagTv.setVisibility(View.VISIBLE);
                    itemTagTv.setText(item.tag.name);
                }else {
                    // INVISIBLE keeps the tag's space, so slots with and without tags keep the
                    // same height.
                    itemTagTv.setVisibility(View.INVISIBLE);
                }
            }
        }

    }
}
