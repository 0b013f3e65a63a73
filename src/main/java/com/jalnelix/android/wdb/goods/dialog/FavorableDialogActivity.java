/*
 * Shows a coupon and promotion dialog for one shop. Promotions and discount-formula data from the
 * intent go into FavorableAdapter at once; loadData then asks GoodsThorApi for the shop's
 * available coupons and passes them to the same adapter. onCreate reads the extras first, then
 * inflates views, sets up the list with exposure tracking, binds listeners and loads. The
 * show*State helpers switch between loading, list, empty and error panels. Each dismiss button and
 * the root view go through the finish override, which returns the incoming intent with RESULT_OK.
 */
package com.jalnelix.android.wdb.goods.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalnelix.android.lib.exposure.listener.ExposurePartlyReportView;
import com.jalnelix.android.lib.exposure.listener.ExposureRecyclerScrollListener;
import com.jalnelix.android.lib.exposure.listener.ExposureReportListener;
import com.jalnelix.android.lib.exposure.util.ExposureUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.activity.BaseDialogActivity;
import com.jalnelix.android.wdb.goods.adapter.FavorableAdapter;
import com.jalnelix.transaction.vap.coupon.model.GetCouponListByShopReqDTO;
import com.jalnelix.android.wdb.goods.bean.response.FavorableListItem;
import com.jalnelix.android.wdb.goods.bean.response.GetCouponListByShopRespDTO;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.transaction.util.TransactionUtil;
import com.vidan.android.navtomain.ActivityStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melrelor.api2.GoodsThorApi;

public class FavorableDialogActivity extends BaseDialogActivity {

    public static final String SHOPPING_CART = "cart";
    public static final String ORDER_CONFIRM = "order_confirm";
    public static final String GOODS_DETAIL = "itemDetail";
    private RecyclerView couponRecycler;
    private LinearLayout blankLayout;
    private LinearLayout loadingLayout;
    private TextView cancelText;
    private TextView noCouponText;
    private ImageView closeButton;
    private FavorableAdapter couponAdapter;

    private ArrayList<ItemInfoResponse.AppPromotion> promotions;
    private Button refreshButton;
    private List<String> itemIds;
    private String source;
    private String shopId;
    /**
     * Stays null unless the intent carries a non-empty discountPriceFormula list.
     */
    private FavorableListItem.FavorablePriceInfo formulaInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adjustDialogLayout();
        initViews();
        setupCouponList();
        bindListeners();
        loadData();
    }

    private void adjustDialogLayout() {
        // Reads every intent extra. It runs first because setupCouponList hands promotions and
        // formulaInfo to the adapter, and loadData sends shopId, itemIds and source.
        promotions = (ArrayList<ItemInfoResponse.AppPromotion>) getIntent().getSerializableExtra("promotion");
        ArrayList discountPriceList = (ArrayList) getIntent().getSerializableExtra("discountPriceFormula");
        String formulaPrice = getIntent().getStringExtra("formulaPrice");
        String orgPrice = getIntent().getStringExtra("orgPrice");
        String sufMainPromotionTips = getIntent().getStringExtra("sufMainPromotionTips");

        // The price formula is built only when the discount list is non-empty; otherwise the
        // adapter receives null from setFavorablePrice.
        if (discountPriceList != null && discountPriceList.size() > 0) {
            FavorableListItem.FavorablePriceInfo favorablePriceInfo = new FavorableListItem.FavorablePriceInfo();
            favorablePriceInfo.discountPriceFormula = discountPriceList;
            favorablePriceInfo.formulaPrice = formulaPrice;
            favorablePriceInfo.orgPrice = orgPrice;
            favorablePriceInfo.sufMainPromotionTips = sufMainPromotionTips;

            formulaInfo = favorablePriceInfo;
        }

        shopId = getIntent().getStringExtra("shopId");
        itemIds = getIntent().getStringArrayListExtra("itemIds");
        source = getIntent().getStringExtra("source");
        if(TextUtils.isEmpty(source)){
            // Calls the superclass finish directly, skipping this class's override, so no result
            // is set and ActivityStore is not notified.
            super.finish();
        }
    }

    private void initViews() {
        setContentView(R.layout.wdb_goods_favorable_dialog);
        couponRecycler = findViewById(R.id.coupon_recycler);
        blankLayout = findViewById(R.id.coupon_blank_listview);
        loadingLayout = findViewById(R.id.coupon_loading_listview);
        cancelText = findViewById(R.id.cancel_button);
        refreshButton = findViewById(R.id.refresh_button);
        noCouponText = findViewById(R.id.no_coupon_txt);
        closeButton = findViewById(R.id.close_btn);
    }

    private void setupCouponList() {
        couponRecycler.setLayoutManager(new LinearLayoutManager(this));
        couponAdapter = new FavorableAdapter(this);
        couponRecycler.setAdapter(couponAdapter);

        couponAdapter.setAppPromotions(promotions);
        couponAdapter.setFavorablePrice(formulaInfo);

        // Maps the recycler's partly visible first and last positions, using the fraction passed
        // in, for the exposure scroll listener.
        ExposurePartlyReportView partlyVisible = new ExposurePartlyReportView() {
            @Override
            public int getFirstPartVisibleVisiblePosition(float v) {
                return ExposureUtil.getFirstPartVisiblePosition(couponRecycler, v);
            }

            @Override
            public int getLastPartVisibleVisiblePosition(float v) {
                return ExposureUtil.getLastPartVisiblePosition(couponRecycler, v);
            }
        };

        ExposureRecyclerScrollListener exposureRecyclerScrollListener = new ExposureRecyclerScrollListener(partlyVisible);

        // Reports every item from firstPos to lastPos inclusive. Type 3 sends one exposure with
        // empty params, types 2 and 6 send the coupon's id and type text, and other types send
        // nothing.
        exposureRecyclerScrollListener.setTriggerRecycleToReport(new ExposureReportListener() {
            @Override
            public void triggerReport(int firstPos, int lastPos) {

                if(couponAdapter.getItems() == null || couponAdapter.getItems().size() < lastPos){
                    return;
                }

                // firstPos is the callback parameter and is advanced in place as the loop index.
                for(; firstPos<=lastPos; firstPos++){
                    FavorableListItem favorableListItem = (FavorableListItem) couponAdapter.getItems().get(firstPos);
                    if (favorableListItem.type == 3) {
                        HashMap<String, String> ctx = new HashMap<>();
                        WDUT.trackExposure(ctx, "item", "priceCalculateCard");
                    } else if(favorableListItem.type == 2 || favorableListItem.type == 6) {
                        HashMap<String, String> spm = new HashMap<>();
                        spm.put("activityId", String.valueOf(favorableListItem.coupon.couponId));
                        spm.put("activityName", favorableListItem.coupon.couponTypeText);
                        WDUT.trackExposure(spm, "item", "item_coupon_lingqu");
                    }
                }
            }
        }, 500, 0.6f);

        couponRecycler.addOnScrollListener(exposureRecyclerScrollListener);


    }

    private void bindListeners() {
        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        // A tap on the activity's root content view also dismisses the dialog.
        findViewById(android.R.id.content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public int getDialogHeight() {
        // Multiplies before dividing so integer math keeps precision: a 2000 px window gives 2000
        // * 90 / 100 = 1800.
        return TransactionUtil.getWindowHeight(this) * 90 / 100;
    }

    @Override
    public void finish() {
        // The caller gets back its own intent with RESULT_OK. The result is set before
        // super.finish so it is delivered, and ActivityStore is notified afterwards.
        setResult(RESULT_OK, getIntent());
        super.finish();
        ActivityStore.detectAppTask(this);
    }

    private void showErrorState() {
        couponRecycler.setVisibility(View.GONE);
        blankLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void showLoadingState() {
        couponRecycler.setVisibility(View.GONE);
        blankLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only this state and showEmptyState change noCouponText; the loading and error states leave
     * it as it was.
     */
    private void showListState() {
        noCouponText.setVisibility(View.GONE);
        couponRecycler.setVisibility(View.VISIBLE);
        blankLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void showEmptyState() {
        noCouponText.setVisibility(View.VISIBLE);
        couponRecycler.setVisibility(View.GONE);
        blankLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Also runs from the refresh button. It shows the loading panel first, and adds item ids to
     * the request only when the list is non-empty.
     */
    public void loadData() {
        showLoadingState();
        GetCouponListByShopReqDTO getCouponListByShopReqDTO = new GetCouponListByShopReqDTO();

        if(itemIds != null && itemIds.size() > 0){
            getCouponListByShopReqDTO.setItemIdList(itemIds);
        }

        getCouponListByShopReqDTO.setQuerySource(source);
        getCouponListByShopReqDTO.setShopId(shopId);
        GoodsThorApi goodsThorApi = ThorManager.getInstance().getService(GoodsThorApi.class);
        goodsThorApi.queryAvailableCouponsByShop(getCouponListByShopReqDTO, new ThorCallback<GetCouponListByShopRespDTO>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, GetCouponListByShopRespDTO getCouponListByShopRespDTO) {
                handleCoupons(thorStatus, getCouponListByShopRespDTO);
            }

            public void handleCoupons(ThorStatus thorStatus, GetCouponListByShopRespDTO getCouponListByShopRespDTO) {
                // A non-null response switches to the list and hands the coupons and shopId to the
                // adapter; a null response leaves the loading panel showing.
                if(isResponseValid(getCouponListByShopRespDTO)){
                    showListState();
                    couponAdapter.updateCoupons(getCouponListByShopRespDTO, shopId);
                }
            }

            @Override
            public void onFailure(ThorException e) {
                // Any request failure shows the error panel.
                showErrorState();
            }
        });
    }

    /**
     * The only check made is that the response is non-null.
     */
    private boolean isResponseValid(GetCouponListByShopRespDTO getCouponListByShopRespDTO) {
        return getCouponListByShopRespDTO != null;
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        // Recorded before the call, because the call's return value is passed straight back.
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
