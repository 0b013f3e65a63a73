/*
 * Shows a commodity page's strip of group-buy, shop coupon, free-postage and service-sign entries,
 * and opens a detail dialog or H5 page when one is tapped. bind stores the shop and item beans,
 * then updateGroupBuy and updateShopInfo decide which children and divider lines are visible.
 * onClick reads those same stored beans, so the three dialog entries do nothing until bind has set
 * shopInfo. A coupon tap while logged out only sets pendingCoupon, and resumePendingCoupon later
 * opens the coupon dialog once for that flag and clears it.
 */
package com.fenvolin.qualator.buyer.view.spu;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.dialog.detailpage.CouponDetialDialog;
import com.fenvolin.qualator.buyer.dialog.detailpage.DetailPageDialog;
import com.fenvolin.qualator.buyer.goodsdetail.dialog.MailDetailDialogInGood;
import com.fenvolin.qualator.buyer.goodsdetail.dialog.ServiceDetailDialogInGood;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.commodity.CommodityDetailBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityDetailResponse;
import com.fenvolin.qualator.buyer.model.commodity.CommodityGrouponBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityShopInfoBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.ClickGuard;
import com.fenvolin.qualator.buyer.util.StockUtil;
import com.fenvolin.qualator.buyer.view.EnoughPriceFreeExpressView;
import com.fenvolin.qualator.buyer.view.GroupBuyInfo;
import com.fenvolin.qualator.buyer.view.commodity.CommodityCouponEntryView;
import com.fenvolin.qualator.buyer.view.commodity.CommodityServiceView;
import com.jalnelix.android.lib.ut.WDUT;

import java.util.HashMap;
import java.util.Map;

public class CommodityBanView extends LinearLayout implements View.OnClickListener {

    private CommodityCouponEntryView couponEntryView;
    private EnoughPriceFreeExpressView expressView;
    private CommodityServiceView serviceView;
    private GroupBuyInfo groupBuyInfo;
    /**
     * Set by bind and read by onClick; stays null until bind receives a non-null response.
     */
    private CommodityShopInfoBean shopInfo;
    private CommodityDetailBean itemDetail;

    /**
     * Each dialog field holds the instance from the latest tap, because onClick builds a fresh
     * dialog every time.
     */
    private ServiceDetailDialogInGood serviceDialog;
    private CouponDetialDialog couponDialog;
    private MailDetailDialogInGood mailDialog;

    /**
     * Hidden together with the group-buy info, and nothing in this class makes it visible again.
     */
    private View groupBuyTopLine;
    private View dashLine;//dashed divider, hidden unless both coupon and free-mail entries show
    private View headerSplitLine;//solid divider, hidden when neither coupon nor free-mail entry shows


    /**
     * Set when a coupon tap fails the login check; resumePendingCoupon consumes and clears it.
     */
    private boolean pendingCoupon = false;

    public CommodityBanView(Context context) {
        super(context);
        initViews();
    }

    public CommodityBanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CommodityBanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommodityBanView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }


    /**
     * Inflates the layout into this view and registers this as the listener for all four entries,
     * so onClick can route taps by view id.
     */
    private void initViews() {
        inflate(getContext(), R.layout.wdb_commodity_ban_view, this);
        groupBuyInfo = (GroupBuyInfo) findViewById(R.id.wdb_commodity_groupbuy);
        couponEntryView = (CommodityCouponEntryView) findViewById(R.id.wdb_coupon_entry);
        expressView = (EnoughPriceFreeExpressView) findViewById(R.id.wdb_enough_price_express);
        serviceView = (CommodityServiceView) findViewById(R.id.wdb_commodity_service_info);
        groupBuyTopLine = findViewById(R.id.wdb_group_buy_topline);
        dashLine = findViewById(R.id.wdb_dash_line);
        headerSplitLine = findViewById(R.id.wdb_header_split_line_free);

        couponEntryView.setOnClickListener(this);
        expressView.setOnClickListener(this);
        serviceView.setOnClickListener(this);
        groupBuyInfo.setOnClickListener(this);
    }

    /**
     * A null response is ignored and leaves the earlier state in place. itemDetail is assigned
     * before both update calls because each of them reads it.
     */
    public void bind(CommodityDetailResponse itemDetailResponse) {
        if (itemDetailResponse != null) {
            shopInfo = itemDetailResponse.shopDetail;
            itemDetail = itemDetailResponse.itemDetail;
            updateGroupBuy(itemDetail.groupon);
            updateShopInfo(shopInfo);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The click event is logged whenever shopInfo is set, whether the user is logged in or
            // not. A logged-out tap only records the pending request.
            case R.id.wdb_coupon_entry:
                if (null != shopInfo) {
                    if (AppUtil.checkLogin(getContext(),null)) {
                        // When ClickGuard reports a fast repeat tap, no dialog is shown, but the
                        // event below is still logged.
                        if (!ClickGuard.isFastClick()) {
                            showCouponDialog();
                        }
                    } else {
                        //mark login because of coupon
                        pendingCoupon = true;
                    }
                    Map<String,String> params = new HashMap<>();
                    params.put("itemid", itemDetail.itemId);
                    WDUT.commitClickEvent("item_youhuiquan",params);
                }
                break;
            case R.id.wdb_enough_price_express:
                if (null != shopInfo) {
                    WDUT.commitClickEvent("item_baoyou_dianpu");
                    // The dialog receives the shop's deliverDesc under the "mail_text" key.
                    mailDialog = new MailDetailDialogInGood();
                    Bundle bundle = new Bundle();
                    bundle.putString("mail_text", shopInfo.deliverDesc);
                    mailDialog.setArguments(bundle);
                    showDialog(mailDialog);
                }
                break;
            case R.id.wdb_commodity_service_info:
                if (null != shopInfo) {
                    WDUT.commitClickEvent("item_biaoshi");
                    serviceDialog = new ServiceDetailDialogInGood();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("weidiandanbao", shopInfo.danbaojiaoyi);
                    // The qitiantuihuo argument is true only when the shop sets it and the item is
                    // not globalPurchase. This is the same mask that updateShopInfo applies to the
                    // sign.
                    bundle.putBoolean("qitiantuihuo", shopInfo.qitiantuihuo && !itemDetail.globalPurchase ? true : false);
                    bundle.putBoolean("huodaofukuan", shopInfo.huodaofukuan);
                    bundle.putBoolean("baozhengjin", shopInfo.bondSeller);
                    serviceDialog.setArguments(bundle);
                    showDialog(serviceDialog);
                }
                break;
            case R.id.wdb_commodity_groupbuy:
                Map<String,String> params = new HashMap<>();
                params.put("itemId", itemDetail.itemId);
                WDUT.commitClickEvent("item_tuangou", params);
                // The H5 page opens only for a non-empty grouponItemH5Url. The click event is
                // logged in either case.
                if (!TextUtils.isEmpty(itemDetail.groupon.grouponItemH5Url)) {
                    HybridRouter.openUrl(getContext(), itemDetail.groupon.grouponItemH5Url);
                }
                break;
            default:
                break;
        }
    }

    private void updateGroupBuy(CommodityGrouponBean groupon) {
        // Hidden when the parsed stock is zero or less, the item is off shelf, or there is no
        // groupon. For example, itemStock "0" parses to 0 and hides both views. The visible branch
        // leaves the top line as it was.
        if (StockUtil.parseLong(itemDetail.itemStock) <= 0 || itemDetail.itemDownShelf || groupon == null) {
            groupBuyInfo.setVisibility(GONE);
            groupBuyTopLine.setVisibility(GONE);
        } else {
            groupBuyInfo.setVisibility(VISIBLE);
            groupBuyInfo.setGroupon(groupon);
        }
    }

    /**
     * Also reassigns shopInfo, so the click handlers read the same bean that drove visibility.
     */
    private void updateShopInfo(CommodityShopInfoBean shopDetail) {
        shopInfo = shopDetail;
        if (shopInfo != null) {
            boolean dbjy = shopInfo.danbaojiaoyi;
            boolean qttq = shopInfo.qitiantuihuo;
            boolean hdfk = shopInfo.huodaofukuan;
            boolean mxbz = shopInfo.bondSeller;
            serviceView.setSigns(dbjy, qttq && !itemDetail.globalPurchase, hdfk, mxbz);
            if (!dbjy && !qttq && !hdfk && !mxbz) {
                serviceView.setVisibility(GONE);
            } else {
                serviceView.setVisibility(VISIBLE);
            }

            // The express entry shows the free-postage price only when deliverDesc has text.
            // Otherwise it is hidden.
            if (!TextUtils.isEmpty(shopInfo.deliverDesc)) {
                expressView.setFreePostagePrice(shopInfo.freePostagePrice);
            } else {
                expressView.setVisibility(GONE);
            }

            // Only a hasCoupon value of exactly 1 shows the coupon entry. 0, 2 or any other value
            // hides it.
            if (1 != shopInfo.hasCoupon) {
                couponEntryView.setVisibility(GONE);
            } else {
                couponEntryView.setVisibility(VISIBLE);
            }

            // The dashed line survives only when both the coupon and free-postage entries show.
            // For example, hasCoupon 1 with an empty deliverDesc hides it, but the header line
            // stays.
            if (1 != shopInfo.hasCoupon || TextUtils.isEmpty(shopInfo.deliverDesc)) {
                dashLine.setVisibility(GONE);
            }

            // The header line is hidden only when both entries are absent.
            if (1 != shopInfo.hasCoupon && TextUtils.isEmpty(shopInfo.deliverDesc)) {
                headerSplitLine.setVisibility(GONE);
            }
        }
    }

    /**
     * isAdded keeps one dialog instance from being added twice. The cast requires the host context
     * to be a FragmentActivity. commitAllowingStateLoss lets the dialog show even after the
     * activity has saved its state.
     */
    private void showDialog(DetailPageDialog dialog) {
        if (!dialog.isAdded()) {
            FragmentManager manager = ((FragmentActivity) getContext()).getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(dialog, dialog.getClass().toString());
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Reads shopInfo.shopId, so it needs shopInfo to be non-null.
     */
    private void showCouponDialog() {
        couponDialog = new CouponDetialDialog();
        Bundle bundle = new Bundle();
        bundle.putString("shop_id", shopInfo.shopId);
        couponDialog.setArguments(bundle);
        showDialog(couponDialog);
    }

    /**
     * Any exception from showing the dialog is printed and swallowed. The flag is cleared in every
     * case, so a pending request replays at most once.
     */
    public void resumePendingCoupon() {
        if (pendingCoupon) {
            try {
                showCouponDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pendingCoupon = false;
    }
}
