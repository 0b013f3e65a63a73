/*
 * Shows a manicure product's detail page: the product passed in the intent is sent in a detail
 * request, and the response replaces it and fills the zooming header image, title, description,
 * addition grid and price texts. onCreate closes the screen at once when the intent has no
 * product; otherwise it builds the views, then onRetry shows the loading view, hides the list and
 * bottom controls, and sends the request. The reply arrives in onRequestSuccess or onRequestFail.
 * Success binds the data and reveals the content, and failure shows the error state, whose retry
 * listener is this activity. selectedItem, the chosen addition, feeds both updatePrice and the buy
 * intent.
 */
package com.fenvolin.qualator.buyer.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.lib.stat.StatParams;
import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.adapter.ServiceGridAdapter;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.manicure.BeautyServiceItem;
import com.fenvolin.qualator.buyer.model.manicure.ManicureAddition;
import com.fenvolin.qualator.buyer.request.manicure.ProductDetailRequest;
import com.fenvolin.qualator.buyer.stat.StatReporter;
import com.fenvolin.qualator.buyer.user.UserManager;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.LocationHelper;
import com.fenvolin.qualator.buyer.util.LocationInfo;
import com.fenvolin.qualator.buyer.view.LoadingInfoView;
import com.fenvolin.qualator.buyer.view.OnRetryListener;
import com.fenvolin.qualator.buyer.widget.pulltozoom.PullToZoomListViewEx;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 指甲：产品详情界面
 */
public class ManicureProductActivity extends BaseActivity implements OnRetryListener {

    /**
     * Set from the "manicure_product" intent extra in onCreate, then replaced by the detail
     * response in onRequestSuccess. The request, the bindings and updatePrice all read the current
     * value.
     */
    BeautyServiceItem product;

    /**
     * The addition being bought along with the product. bindDetail sets it to the first addition
     * whenever the list is non-empty, and otherwise leaves it as it was. updatePrice adds its
     * price and duration and counts null as zero, and buyListener sends it under "suit".
     */
    ManicureAddition selectedItem;

    private LoadingInfoView loadingInfoView;

    private PullToZoomListViewEx listView;

    private TextView titleText;

    private TextView priceText;

    private TextView originalPriceText;

    private TextView durationText;

    private TextView countText;

    private GridView serviceGrid;

    private TextView descriptionText;

    private TextView noteText;

    private SimpleDraweeView headerImage;

    private View headerView;

    View topView;

    TextView tipText;

    View buyButton;

    View shareView;

    private View callButton;

    /**
     * Filled and attached in bindDetail, and only when the product has two or more additions, with
     * the first one marked selected.
     */
    ServiceGridAdapter gridAdapter = new ServiceGridAdapter();

    /**
     * Opens the manicure order (activity/MakeMenicureOrderActivity, named here as it is not in the
     * build yet) with the product and the selected addition, under the keys it reads.
     */
    final View.OnClickListener buyListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClassName(ManicureProductActivity.this, "com.fenvolin.qualator.buyer.activity.MakeMenicureOrderActivity");
            intent.putExtra("product", product);
            intent.putExtra("suit", selectedItem);
            startActivity(intent);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manicure_product_layout);

        /**
         * 提前取产品信息
         */
        product = (BeautyServiceItem) getIntent().getSerializableExtra("manicure_product");
        // With no product there is nothing to request, so the activity finishes before initViews,
        // and none of the view fields are looked up.
        if (null == product) {
            finish();
        } else {
            initViews();
            // The first load uses the same path as a retry, so the hidden-until-loaded state is
            // set up in one place.
            onRetry();
            // Reports a view event for this item under the "meijia" category, keyed by the product
            // code from the intent, before the detail reply arrives.
            StatParams params = new StatParams();
            params.setEventId("SERVICE_ITEMINFO");
            params.setCategory("meijia");
            params.setItemId(product.getCode());
            StatReporter.report(params);
        }
    }

    @Override
    public void onRetry() {
        // Keeps the content and the bottom controls hidden while the request runs. INVISIBLE keeps
        // their layout space, and onRequestSuccess turns them visible again.
        loadingInfoView.showLoading();
        loadingInfoView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        topView.setVisibility(View.INVISIBLE);
        shareView.setVisibility(View.INVISIBLE);
        callButton.setVisibility(View.INVISIBLE);
        requestDetail();
    }

    private void initViews() {
        topView = findViewById(R.id.bottom_view);
        tipText = findViewById(R.id.tv_tip);
        buyButton = findViewById(R.id.buy_product);
        shareView = findViewById(R.id.share_product);
        buyButton.setOnClickListener(buyListener);
        callButton = findViewById(R.id.call_service);
        // The contact button's handler gets this activity, so it can read the activity's state
        // when clicked.
        callButton.setOnClickListener(new OrderCancelClickHandler(this));

        loadingInfoView = findViewById(R.id.view_loadinginfo);
        loadingInfoView.setOnRetryListener(this);

        // The info layout is inflated without a parent because it is not placed in the activity
        // layout; it becomes a header of the inner list further down.
        headerView = View.inflate(this, R.layout.manicure_list_product_info, null);
        titleText = headerView.findViewById(R.id.tv_title);
        priceText = headerView.findViewById(R.id.tv_price);
        originalPriceText = headerView.findViewById(R.id.tv_original_price);
        durationText = headerView.findViewById(R.id.tv_duration);
        countText = headerView.findViewById(R.id.tv_service_count);
        descriptionText = headerView.findViewById(R.id.tv_description);
        serviceGrid = headerView.findViewById(R.id.addition_service_gv);
        noteText = headerView.findViewById(R.id.tv_note);

        // 顶部图片
        Drawable dr = getResources().getDrawable(R.drawable.goods_detail_defaultlong);
        // One default drawable is used as both the placeholder and the failure image, stretched
        // with FIT_XY, while a loaded image is centre-cropped and fades in over 300 ms.
        GenericDraweeHierarchy hierachy =  new GenericDraweeHierarchyBuilder(getResources())
                .setFadeDuration(300)
                .setPlaceholderImage(dr, ScalingUtils.ScaleType.FIT_XY)
                .setFailureImage(dr, ScalingUtils.ScaleType.FIT_XY)
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        headerImage = new SimpleDraweeView(this, hierachy);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // listview
        int screenWidth = AppUtil.getScreenWidth(this);
        // The zoom header is 80% of the screen width tall; for example, a 1080 px wide screen
        // gives Math.round(864.0) = 864. bindDetail repeats this formula so the image it loads has
        // the same size.
        int pictureHeight = Math.round(screenWidth * 0.8f);
        listView = findViewById(R.id.listView);
        listView.setZoomView(headerImage);
        listView.setHeaderSize(screenWidth, pictureHeight);
        // The cast relies on this widget returning its inner pull-to-refresh list from
        // getRootView; the header is added to that inner list.
        PullAndAutoLoadListView internalListView = (PullAndAutoLoadListView) listView.getRootView();

        // The null data and false isSelectable mean the info header cannot be selected or clicked
        // as a list item.
        internalListView.addHeaderView(headerView, null, false);

        // The handler gets the picture height, which is the same value used for the header size.
        OrderDetailClickHandler orderDetailClickHandler = new OrderDetailClickHandler(this, pictureHeight);
        // The list has no item adapter, so everything shown scrolls as header views.
        listView.setAdapter((ListAdapter) null);

        listView.setListener(orderDetailClickHandler);

    }

    private void requestDetail() {
        // productCode is always sent. cellphone is added only for a logged-in user, and lat and
        // lng only when LocationHelper has a location; for example, lat 31.2 is sent as the text
        // "31.2".
        HashMap<String, String> params = new HashMap<String, String>();
        LocationInfo location = LocationHelper.getLocation();
        params.put("productCode", product.getCode());
        if (UserManager.isLoggedIn(this)) {
            params.put("cellphone", UserManager.getUser(this).cellphone);
        }
        if (location != null) {
            String lat = String.valueOf(location.lat);
            String lng = String.valueOf(location.lng);

            params.put("lat", lat);
            params.put("lng", lng);
        }
        // Code 1001 is the taskCode that onRequestSuccess switches on to take the reply.
        Message task = handler.obtainMessage(1001);
        new ProductDetailRequest(this, params, task).execute();
    }

    /**
     * Runs only after a non-null detail reply has replaced product, so every getter here reads the
     * server's version of the item.
     */
    private void bindDetail() {
        // header image
        String url = product.getImageUrl();
        int screenWidth = AppUtil.getScreenWidth(this);
        int height = Math.round(screenWidth * 0.8f);
        ImageFetcher.loadWithSize(headerImage, url, screenWidth, height);

        ArrayList<ManicureAddition> manicureAdditions = product.getAdditions();
        // When there are no additions, selectedItem and the grid's visibility stay as they were,
        // and the price counts only the selectedItem left from earlier (null on the first load).
        if (null != manicureAdditions && manicureAdditions.size() > 0) {
            selectedItem = manicureAdditions.get(0);
            // A single addition is selected without asking, so there is nothing to choose and the
            // grid is hidden.
            if (manicureAdditions.size() > 1) {
                gridAdapter.setItems(manicureAdditions);
                gridAdapter.setSelectedId(manicureAdditions.get(0).getId());
                serviceGrid.setAdapter(gridAdapter);
                serviceGrid.setVisibility(View.VISIBLE);
            } else {
                serviceGrid.setVisibility(View.GONE);
            }
        }

        // The item click listener is set even when the grid is hidden; it gets this activity so a
        // tap can act on the activity's state.
        serviceGrid.setOnItemClickListener(new OrderPayClickHandler(ManicureProductActivity.this));

        titleText.setText(product.getTitle());
        descriptionText.setText(product.getDescription());
        String addition = product.getDiscountNote();
        // The same discount note decides here whether noteText is shown and, in updatePrice, which
        // price is the main one.
        if (TextUtils.isEmpty(addition)) {
            noteText.setVisibility(View.GONE);
        } else {
            noteText.setText(addition);
            noteText.setVisibility(View.VISIBLE);
        }
        updatePrice();
    }

    /**
     * Recomputes the price, duration and sales texts from product and selectedItem. With no
     * discount note, priceText shows getPrice plus the addition price and originalPriceText is
     * hidden. With a note, priceText shows getDiscountPrice plus the addition price, and
     * originalPriceText shows getPrice plus the addition price, struck through. For example, price
     * 100, discount price 80 and addition 20 give a main price of 100 and a struck-through 120.
     */
    final void updatePrice() {
        double additionPrice = null == selectedItem ? 0 : selectedItem.getPrice();
        double totalPrice = product.getPrice() + additionPrice;
        double originalPrice = product.getDiscountPrice() + additionPrice;
        String addition = product.getDiscountNote();
        boolean hasTips = !TextUtils.isEmpty(addition);
        if (!hasTips) {
            priceText.setText(getString(R.string.qualator_rmb) + AppUtil.subZeroAndDot(String.valueOf(totalPrice)));
            originalPriceText.setVisibility(View.GONE);
        } else {
            priceText.setText(getString(R.string.qualator_rmb) + AppUtil.subZeroAndDot(String.valueOf(originalPrice)));
            originalPriceText.setText(getString(R.string.qualator_rmb) + AppUtil.subZeroAndDot(String.valueOf(totalPrice)));
            // delete line
            originalPriceText.getPaint().setFlags(
                    Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            originalPriceText.setVisibility(View.VISIBLE);
        }

        // The duration shown is the product's duration plus the addition's; for example, 60 plus
        // 15 gives 75, and 60 alone when there is no addition.
        durationText.setText(getString(R.string.qualator_duration_time, product.getDuration()
                + (null == selectedItem ? 0 : selectedItem.getDuration())));
        countText.setText(getString(R.string.qualator_sales_count, product.getSalesCount()));
    }

    /**
     * A null reply leaves the loading view up and the content hidden, with no error state shown.
     */
    @Override
    protected void onRequestSuccess(int taskCode, Object result) {
        super.onRequestSuccess(taskCode, result);
        switch (taskCode) {
            case 1001:
                // This local shadows the product field; the next assignment stores it in the field
                // so the binding reads it.
                BeautyServiceItem product = (BeautyServiceItem) result;
                if (product != null) {
                    this.product = product;
                    bindDetail();
                    loadingInfoView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    topView.setVisibility(View.VISIBLE);
                    shareView.setVisibility(View.VISIBLE);
                    callButton.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * This handler has no taskCode switch, so any failed request puts the screen into its error
     * state with the content hidden.
     */
    @Override
    protected void onRequestFail(int taskCode, NetError error) {
        super.onRequestFail(taskCode, error);
        loadingInfoView.showError(true);
        loadingInfoView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        topView.setVisibility(View.INVISIBLE);
        shareView.setVisibility(View.INVISIBLE);
        callButton.setVisibility(View.INVISIBLE);
    }

}
