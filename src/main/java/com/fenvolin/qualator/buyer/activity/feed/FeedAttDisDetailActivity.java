/*
 * Lists a shop's discount and update products under date title rows, below a collapsing shop
 * header. initData takes the feed bean from a serialized extra, or builds a minimal one from a
 * route shop id. loadShopUpdates then requests 20 items at a time. showUpdates binds shop info on
 * the first response, rebuilds the special-attention header when the shop is collected, and runs
 * items through groupByDate. groupByDate sorts the items, inserts a title row whenever the date
 * label changes, and stores maxTime as the cursor for the next pull-up. maxTime and lastTimeString
 * persist across pages, so paging continues from the last item and does not repeat a date title.
 */
package com.fenvolin.qualator.buyer.activity.feed;

import android.os.Bundle;
import com.google.android.material.appbar.AppBarLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopUpdateAndDiscountVapModel;
import com.fenvolin.qualator.buyer.model.feed.DiscountAndUpdateFeedFlowBeanVap;
import com.fenvolin.qualator.buyer.model.feed.VapFeedShopInfoBean;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailInfoBean;
import com.fenvolin.qualator.buyer.request.WeiShopUpdateAndDiscountRequest;
import com.fenvolin.qualator.buyer.ut.NullMap;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.vap.VapClient;
import com.fenvolin.qualator.buyer.view.SpecialAttentionView;
import com.fenvolin.qualator.buyer.view.feed.FeedAttCommditysView;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.base.DefaultActivity;
import com.jalnelix.android.wdb.business.common.network.callback.ActivityVapCallback;
import com.jalnelix.android.wdb.business.ui.origin.LoadingInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.base.WdPullToRefreshBase;
import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;
import com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.itemDecoration.LinearLayoutItemDecoration;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.vap.android.Status;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打折详情 <p>
 */
public class FeedAttDisDetailActivity extends DefaultActivity implements View.OnClickListener, OnRefreshListener {

    private WdRecyclerView recyclerView;

    private View closeButton;

    private String shopId;

    /**
     * The paging cursor. It is 0 before the first response and afterwards holds the time of the
     * last item in the latest sorted page.
     */
    private long maxTime;

    /**
     * The server's systemTime from the latest non-empty page. groupByDate uses it as "now" when
     * deciding between today and yesterday.
     */
    private long serverTime = 0;

    private LoadingInfoView loadingView;

    private FeedUpdateAdapter adapter;

    /**
     * The last date label emitted. It is kept across pages so a page that continues the same day
     * adds no second title row.
     */
    private String lastTimeString = "";

    /**
     * Passed to every product row's bind call alongside the item.
     */
    private DiscountAndUpdateFeedFlowBeanVap feed;

    public static final String DATA_KEY = "feed_detail_data";//bundle对应key

    //顶部
    private AppBarLayout appBarLayout;
    private WdImageView shopIconView; //店铺头像
    private TextView shopNameView; //店铺名称
    private SpecialAttentionView specialAttentionView;//通知配置

    /**
     * Shop logo and name are bound from the first response only.
     */
    private boolean isFirstLoad = true;//是否第一次加载

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_att_dis_detail);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.getContentView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        closeButton = findViewById(R.id.img_close);
        closeButton.setClickable(true);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        appBarLayout = (AppBarLayout) findView(R.id.app_bar_layout);
        loadingView = findViewById(R.id.loading);
        shopIconView = findViewById(R.id.shop_icon);
        shopNameView = findViewById(R.id.shop_name);
        appBarLayout.setOnClickListener(this);
        initOffsetListener();//下拉偏移距离屏幕真实距离（用于头像和文本框动效)
    }

    /**
     * 随折叠偏移缩放店铺头像并平移店铺名称
     */
    private void initOffsetListener() {
        // percent is the absolute offset divided by the 26dp gap between the two heights, capped
        // at 1. An offset of 13dp gives 0.5, which scales the icon to 1 - 0.296875 * 0.5 =
        // 0.8515625 and moves the name 4.75dp left. Full collapse gives a scale of 0.703125.
        final int originHeight = AppUtil.DensityUtil.dip2px(this, 88);
        final int maxHeight = AppUtil.DensityUtil.dip2px(this, 114);
        final int dimen = AppUtil.DensityUtil.dip2px(this, 9.5f);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                Log.i("verticalOffset", verticalOffset + "");
                float percent = Math.min((float) Math.abs(verticalOffset) / (maxHeight - originHeight), 1);
                shopIconView.setScaleX(1 - 0.296875f * percent);
                shopIconView.setScaleY(1 - 0.296875f * percent);
                shopNameView.setTranslationX(-dimen * percent);
            }
        });
    }

    private void initData() {
        // The activity closes at once when there is no intent, or when it has neither route
        // parameters nor a serialized feed.
        if (getIntent() == null || (mParams == null && getIntent().getSerializableExtra(DATA_KEY) == null)) {
            finish();
            return;
        }

        // A passed-in feed is marked with pageType 5 and supplies the shop id from its author
        // info.
        if (getIntent().getSerializableExtra(DATA_KEY) != null) {
            feed = (DiscountAndUpdateFeedFlowBeanVap) getIntent().getSerializableExtra(DATA_KEY);
            feed.pageType = 5;
            shopId = feed.authorInfo.shopId;
        }

        // A route shop id overrides the one from the feed, with "shop_id" checked before "shopId".
        // Without a passed feed, a minimal one with frontType 6 and only the shop id is built so
        // that product rows still have a feed to bind.
        if (mParams != null && (!TextUtils.isEmpty(mParams.get("shop_id")) || !TextUtils.isEmpty(mParams.get("shopId")))) {//路由跳转进来的参数
            shopId = mParams.get("shop_id");
            if (TextUtils.isEmpty(shopId)) {
                shopId = mParams.get("shopId");
            }
            if (feed == null) {
                //从路由进来时候构造feed
                feed = new DiscountAndUpdateFeedFlowBeanVap();
                feed.frontType = 6;
                VapFeedShopInfoBean authorInfo = new VapFeedShopInfoBean();
                authorInfo.shopId = shopId;
                feed.authorInfo = authorInfo;
            }
        }

        adapter = new FeedUpdateAdapter();
        recyclerView.setAdapter(adapter);
        // Only pulling from the end triggers a load, which makes pull-up the paging gesture.
        recyclerView.setMode(WdPullToRefreshBase.Mode.PULL_FROM_END);
        recyclerView.setOnRefreshListener(this);
        recyclerView.openPreLoading(10);
        recyclerView.removeDefaultItemDecoration();
        LinearLayoutItemDecoration itemDecoration = new LinearLayoutItemDecoration(this);
        itemDecoration.setDivideHeight(AppUtil.DensityUtil.dip2px(this, 12));
        recyclerView.setItemDecoration(itemDecoration);
        // The list stays hidden behind the loading view until the first response or error.
        showLoading();
        loadShopUpdates();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //修改push开通状态
        if (specialAttentionView != null && specialAttentionView.isPushTipShown()) {
            if (TransactionUtil.isNotificationEnabled(this) && specialAttentionView.isAttentionOn()) {
                specialAttentionView.setSwitchBtnState(true);
            } else {
                specialAttentionView.setSwitchBtnState(false);
            }
        }
        // The current shop id is reported as a page property on every resume.
        NullMap<String, String> properties = new NullMap<String, String>();
        properties.put("shopId", shopId);
        WDUT.updatePageProperties(properties);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.app_bar_layout:
                // Tapping the header opens shop detail only once a shop id is known.
                if (TextUtils.isEmpty(shopId)) {
                    return;
                }
                Map<String, String> map = new HashMap<String, String>();
                map.put("shop_id", shopId);
                WDBRoute.shopDetail(AppUtil.getAppContext(), map);
                break;
            default:
                break;
        }
    }


    private void bindShopInfo(WeiShopDetailInfoBean model) {
        if (model != null) {
            // The server's shop id replaces whichever id came from the extras or the route.
            shopId = model.shopId;
            //店铺头像
            if (!TextUtils.isEmpty(model.shopLogo)) {
                ImageFetcher.loadImage(shopIconView, model.shopLogo);
            }
            //店铺名称
            if (!TextUtils.isEmpty(model.shopName)) {
                shopNameView.setText(model.shopName);
            }
        }
    }

    private void loadShopUpdates() {
        WeiShopUpdateAndDiscountRequest request = new WeiShopUpdateAndDiscountRequest();
        request.setShopId(shopId);
        // The first request sends a maxTime of 0; later requests send the last item's time from
        // the previous page.
        if (maxTime >= 0) {
            request.setMaxTime(maxTime);
        }
        request.setLimit(20);//默认请求20个
        request.setShopUpdateType(0);
        VapClient.getInstance().getShopUpdates(request, new ActivityVapCallback(this) {
            @Override
            protected void onActivityResponse(Object obj) {
                WeiShopUpdateAndDiscountVapModel model = (WeiShopUpdateAndDiscountVapModel) obj;
                handleUpdates(model);
            }

            protected void handleUpdates(WeiShopUpdateAndDiscountVapModel model) {
                // Success and error both hide the loading view, so the list becomes visible either
                // way.
                hideLoading();
                showUpdates(model);
            }

            @Override
            protected void onActivityError(Status status) {
                hideLoading();
                showError(status);
            }
        });
    }

    private List<WeiShopCommodityBean> groupByDate(List<WeiShopCommodityBean> list) {
        // A null or empty list is returned as it is, and maxTime is left unchanged.
        if (list == null || list.size() == 0) {
            return list;
        }

        List<WeiShopCommodityBean> dest = new ArrayList<WeiShopCommodityBean>();
        // Sorting uses WeiShopCommodityBean's own ordering, and it happens before labels are
        // computed so that title rows fall between runs of the same date.
        Collections.sort(list);

        for (WeiShopCommodityBean bean : list) {
            // Items with time 0 get no label and no title row, but they are still added as product
            // rows.
            if (bean.time != 0) {
                Date now = new Date(serverTime);
                Date commodDate = new Date(bean.time);
                Calendar calendar = Calendar.getInstance();

                calendar.setTime(commodDate);
                bean.dayInYear = calendar.get(Calendar.DAY_OF_YEAR);
                bean.year = calendar.get(Calendar.YEAR);

                Calendar calendarNow = Calendar.getInstance();
                calendarNow.setTime(now);
                int dayOfNow = calendarNow.get(Calendar.DAY_OF_YEAR);
                int yearOfNow = calendarNow.get(Calendar.YEAR);
                // Yesterday is found by stepping the server date back one day. On the first day of
                // a year this lands on the previous year's last day, which is why the outer test
                // accepts isYesterday even when the years differ.
                calendarNow.add(Calendar.DAY_OF_YEAR, -1);
                boolean isYesterday = calendarNow.get(Calendar.YEAR) == bean.year
                        && calendarNow.get(Calendar.DAY_OF_YEAR) == bean.dayInYear;

                StringBuilder sb = new StringBuilder();
                if (yearOfNow == bean.year || isYesterday) {
                    if (dayOfNow == bean.dayInYear) {
                        sb.append("今天");
                        bean.timeOfString = sb.toString();
                    } else if (isYesterday) {
                        sb.append("昨天");
                        bean.timeOfString = sb.toString();
                    } else {
                        // Same-year dates show month and day; Calendar.MONTH counts from 0, so a
                        // MONTH of 2 with day 5 prints "3月5日".
                        sb.append(calendar.get(Calendar.MONTH) + 1).append("月").append(calendar.get(Calendar.DAY_OF_MONTH)).append("日");
                        bean.timeOfString = sb.toString();
                    }
                } else {
                    // Dates outside the current year, other than yesterday, also include the year.
                    sb.append(calendar.get(Calendar.YEAR)).append("年").append((calendar.get(Calendar.MONTH) + 1)).append("月").append(calendar.get(Calendar.DAY_OF_MONTH)).append("日");
                    bean.timeOfString = sb.toString();
                }

                // A title row is added only when the label differs from the previous one. Three
                // items from the same day therefore produce one title followed by three product
                // rows.
                if (!lastTimeString.equals(bean.timeOfString)) {
                    lastTimeString = bean.timeOfString;
                    WeiShopCommodityBean headerBean = new WeiShopCommodityBean(bean.timeOfString);
                    dest.add(headerBean);
                }
            }
            // Type 2 marks product rows for the adapter; title beans keep the type set by their
            // constructor.
            bean.type = 2;
            dest.add(bean);
        }

        // The last element after sorting becomes the cursor for the next request.
        maxTime = list.get(list.size() - 1).time;
        return dest;
    }

    private void showUpdates(WeiShopUpdateAndDiscountVapModel model) {
        if (model != null) {

            // The header is rebuilt on every response for a collected shop. removeAllHeadView
            // clears the previous header and spacer first so they are not stacked twice.
            if (model.collected) {//关注才有特别关注
                specialAttentionView = new SpecialAttentionView(this);
                specialAttentionView.bindShop(model.specialCollect, shopId);
                recyclerView.removeAllHeadView();
                recyclerView.addHeaderView(specialAttentionView);
                View space = new View(this);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.DensityUtil.dip2px(this, 10));
                space.setLayoutParams(layoutParams);
                space.setBackgroundColor(getResources().getColor(R.color.wdb_background));
                recyclerView.addHeaderView(space);
            }
            if (isFirstLoad) {
                isFirstLoad = false;
                bindShopInfo(model.shopInfo);
            }

            // An empty page stops auto-loading before serverTime or maxTime are touched, so the
            // cursor stays where it was.
            if (model.data == null || model.data.isEmpty()) {//暂停自动加载
                recyclerView.pauseAutoLoading();
                return;
            }

            serverTime = model.systemTime;
            List<WeiShopCommodityBean> list = groupByDate(model.data);
            if (list == null || list.isEmpty()) {
                recyclerView.onRefreshComplete();
                return;
            }
            // New rows are appended, so earlier pages stay in place.
            adapter.addData(list);
            recyclerView.onRefreshComplete();
        }
    }

    private void showError(Status status) {
        recyclerView.onRefreshComplete();
        ToastManager.appDefaultToast(AppUtil.getAppContext(), status.getDescription());
    }

    private void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.showLoading();
        }
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        if (loadingView != null) {
            loadingView.dimissLoading();
        }
        if (recyclerView != null && recyclerView.getVisibility() == View.GONE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPullDownToRefresh() {
    }

    @Override
    public void onPullUpToRefresh() {
        // Each pull-up requests the page after the current maxTime.
        loadShopUpdates();
    }

    public class FeedUpdateAdapter extends com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter {

        @Override
        protected void convert(BaseViewHolder helper, Object item, int positon) {
            bindItem(helper, (WeiShopCommodityBean) item, positon);
        }

        @Override
        protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
            // View type 2 gets a product row; any other type gets a date title row.
            return viewType == 2 ? new CommodityViewHolder(getItemView(R.layout.wdb_dis_feed_item_layout, parent)) : new TimeTitleViewHolder(getItemView(R.layout.wdb_feed_discount_time_title_view, parent));
        }

        /**
         * Dispatches on holder class. Title rows show the bean's label when it is non-empty, and
         * product rows bind the bean together with the activity's feed.
         */
        protected void bindItem(BaseViewHolder holder, WeiShopCommodityBean item, int positon) {
            if (holder instanceof TimeTitleViewHolder) {
                if (!TextUtils.isEmpty(item.timeOfString)) {
                    ((TimeTitleViewHolder) holder).titleView.setText(item.timeOfString);
                }
            } else if (holder instanceof CommodityViewHolder) {
                ((CommodityViewHolder) holder).commodityView.bind(item, feed);
            }
        }

        @Override
        protected int getDefItemViewType(int position) {
            // The view type is read straight from each bean's type field, which groupByDate sets
            // for product rows.
            return ((WeiShopCommodityBean) getData().get(position)).type;
        }

    }

    /**
     * Holds the text view that shows a date label such as "今天".
     */
    public static class TimeTitleViewHolder extends BaseViewHolder {

        public TextView titleView;

        public TimeTitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.wdb_group_title);
        }
    }

    /**
     * Holds the product view that the adapter binds with the item and the activity's feed.
     */
    public static class CommodityViewHolder extends BaseViewHolder {

        public FeedAttCommditysView commodityView;

        public CommodityViewHolder(View itemView) {
            super(itemView);
            commodityView = itemView.findViewById(R.id.feed_commdity_view);
        }
    }
}
