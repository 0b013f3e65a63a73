/*
 * Fills a shop page header from a shop detail bean: group card, description, coupon strip,
 * delivery note, activity banner, promotion summary and an empty-goods page. Each part is shown or
 * hidden depending on whether its data is present. Tapping a coupon requests it through CouponApi.
 * A receivable response updates the matching card and may open a success dialog. A coupon tap
 * without login and a group-join click do not complete at once. They are saved in the single
 * pendingAction slot and replayed by handlePendingAction, which then clears the slot.
 * dismissCouponDialog runs on detach.
 */
package com.fenvolin.qualator.buyer.view.shop;

import android.content.Context;
import android.content.res.Resources;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.dialog.LoadingDialog;
import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.CouponInfo;
import com.fenvolin.qualator.buyer.model.ReceiveCouponInfo;
import com.fenvolin.qualator.buyer.model.shop.ItemPreferenceBean;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailBean;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailInfoBean;
import com.fenvolin.qualator.buyer.network.CouponApi;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.WeiShopInfoDescExpressView;
import com.fenvolin.qualator.buyer.view.ClickListenerWrapper;
import com.fenvolin.qualator.buyer.view.group.GroupCardView;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.vap.android.Status;

import java.util.List;

public class WeiShopInfoHeader extends RelativeLayout implements View.OnClickListener {
    private WeiShopDetailInfoBean shopInfo;
    /**
     * The constructor's context, kept so the coupon listener can pass it to the login check.
     */
    private Context context;
    private WeiShopInfoDescExpressView expressView;
    private HorizontalScrollView couponScroller;
    private LinearLayout couponContainer, noGoodsPage;
    private View lineTop;
    private View pressLine;
    private LoadingDialog dialog;
    /**
     * The coupon last tapped, stored before the login check so handlePendingAction can send it
     * again.
     */
    private CouponInfo pendingCoupon;
    private OnSaleExpressView onSaleView;
    private ShopDetailExpressView freeView;
    private ShopBannerView bannerView;
    private GroupCardView groupCard;
    /**
     * Recomputed on each setData. When it is false, noGoodsPage is shown.
     */
    private Boolean hasCategories = true;
    private View groupTop;
    private View onsaleTop;

    /**
     * pendingAction holds one of these codes. There is only one slot, so a newer request replaces
     * an older one: a coupon tap while logged out followed by a join click leaves only
     * ACTION_REFRESH.
     */
    private final static int ACTION_NONE = 0;
    private final static int ACTION_REFRESH = 1;
    private final static int ACTION_RECEIVE_COUPON = 2;
    private int pendingAction = ACTION_NONE;

    public WeiShopInfoHeader(Context context) {
        super(context);
        initViews(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissing here stops a showing dialog from outliving the view's window.
        super.onDetachedFromWindow();
        dismissCouponDialog();
    }

    @Override
    public void onClick(View v) {
    }

    private void initViews(Context context) {
        this.context = context;
        inflate(context, R.layout.wdb_wei_shop_info_header, this);
        expressView = findViewById(R.id.wdb_notice_content);
        couponScroller = findViewById(R.id.wdb_coupon_scroller);
        couponContainer = (LinearLayout) findViewById(R.id.wdb_coupon_container);
        noGoodsPage = (LinearLayout) findViewById(R.id.no_goods_page);
        lineTop = findViewById(R.id.wdb_line_t);
        onSaleView = findViewById(R.id.shop_onsale);
        freeView = findViewById(R.id.shop_free);
        bannerView = findViewById(R.id.activity_banner);
        groupCard = findViewById(R.id.group_card);
        groupTop = findViewById(R.id.group_top);
        pressLine = findViewById(R.id.press_line);
        onsaleTop = findViewById(R.id.onsale_top);
    }

    public void setData(WeiShopDetailBean bean) {
        if (bean != null) {
            shopInfo = bean.shop;
            // A null or empty category list counts as having no goods.
            hasCategories = bean.categories != null && bean.categories.size() > 0;
            if (bean.userGroup != null) {
                // A join click does not join immediately. It only marks ACTION_REFRESH, and
                // groupCard.applyToJoin runs later in handlePendingAction.
                groupCard.bindData(bean.userGroup, new GroupCardView.OnJoinListener() {
                    @Override
                    public void onJoinClick() {
                        WeiShopInfoHeader.this.requestRefresh();
                    }
                });
                groupCard.setVisibility(View.VISIBLE);
                groupTop.setVisibility(View.VISIBLE);
            } else {
                groupCard.setVisibility(View.GONE);
                groupTop.setVisibility(View.GONE);
            }
            if (shopInfo != null) {
                if (!TextUtils.isEmpty(shopInfo.description)) {
                    // The replacements modify the bean's own description field, so any later
                    // reader of shopInfo sees the replaced text.
                    shopInfo.description = shopInfo.description.replace("/n", " ");
                    shopInfo.description = shopInfo.description.replace("/r", " ");
                    shopInfo.description = shopInfo.description.replace("/n/r", " ");
                    expressView.setVisibility(View.VISIBLE);
                    expressView.setText(shopInfo.description);
                } else {
                    expressView.setVisibility(View.GONE);
                    // The top line is hidden only when there is no description. Other sections
                    // never touch it.
                    lineTop.setVisibility(View.GONE);
                }
                if (shopInfo.coupons != null && shopInfo.coupons.size() > 0) {
                    // The new cards are added after whatever the container already holds.
                    addCouponCards(shopInfo.coupons);
                } else {
                    couponScroller.setVisibility(GONE);
                    couponContainer.setVisibility(GONE);
                }
                if (!TextUtils.isEmpty(shopInfo.deliverDesc)) {
                    freeView.setContent(shopInfo.deliverDesc, true);
                } else {
                    freeView.setVisibility(GONE);
                }
                if (shopInfo.activities != null && shopInfo.activities.size() > 0) {
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.setScale(0.33f);
                    bannerView.setPagerAdapter(shopInfo.activities);
                    bannerView.startAutoPlay();
                } else {
                    bannerView.setVisibility(GONE);
                }
                if (shopInfo.promotionTypes != null && shopInfo.promotionTypes.size() > 0) {
                    String matchString = "";
                    String spuString = "";
                    List<ItemPreferenceBean> temp = shopInfo.promotionTypes;
                    // Each matching entry overwrites the earlier one, so the last type-4 entry
                    // supplies the reduce message and the last type-2 or type-3 entry supplies the
                    // discount text. Other types are ignored, and either string can stay empty.
                    for (int i = 0; i < temp.size(); i++) {
                        if (temp.get(i).type == 4) {
                            spuString = temp.get(i).getReduceMsg();
                        } else if (temp.get(i).type == 2 || temp.get(i).type == 3) {
                            matchString = "会员折扣" + temp.get(i).getDiscountFormat() + "折";
                        }
                    }
                    onSaleView.setExpressInfo(matchString, spuString);
                } else {
                    onSaleView.setVisibility(GONE);
                }
            }

            if (hasCategories) {
                if (noGoodsPage.getVisibility() != GONE) {
                    noGoodsPage.setVisibility(GONE);
                }
            } else {
                if (noGoodsPage.getVisibility() != VISIBLE) {
                    noGoodsPage.setVisibility(VISIBLE);
                }
            }
            // This check runs after both views have had their visibility set above. The divider
            // appears if at least one of them is visible.
            if (onSaleView.getVisibility() == VISIBLE || freeView.getVisibility() == VISIBLE) {
                onsaleTop.setVisibility(VISIBLE);
            } else {
                onsaleTop.setVisibility(GONE);
            }
        }
    }

    /**
     * Each card has a fixed size from dimens and a small right margin that spaces the strip. Only
     * cards with status 0 get a tap handler; all others have their listener cleared.
     */
    private CouponCard createCouponCard(final CouponInfo coupon) {
        CouponCard card = new CouponCard(getContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.wdb_little_coupon_width),
                getResources().getDimensionPixelOffset(R.dimen.wdb_little_coupon_height));
        int small = getResources().getDimensionPixelSize(R.dimen.wdb_dp03);
        lp.setMargins(0,0,small,0);
        card.setLayoutParams(lp);
        card.setCoupon(coupon);
        if (coupon.status == 0) {
            card.setOnClickListener(new ClickListenerWrapper(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a network the sixth entry of the status message array is shown, so
                    // that array needs at least six items.
                    if (!AppUtil.hasNetWork(getContext())) {
                        Resources resource = AppUtil.getAppContext().getResources();
                        String[] messagesArray = resource.getStringArray(R.array.wdb_wei_shop_coupon_toast_status);
                        ToastManager.appDefaultToast(getContext(), messagesArray[5]);
                    } else {
                        WDUT.commitClickEvent("shop_coupon");
                        pendingCoupon = coupon;
                        // When the check passes, the coupon is requested right away. Otherwise it
                        // waits in pendingCoupon.
                        if (AppUtil.checkLogin(context, null)) {
                            receiveCoupon(pendingCoupon);
                        } else {
                            // retried in handlePendingAction() after login
                            pendingAction = ACTION_RECEIVE_COUPON;
                        }
                    }
                }
            }));
        } else {
            card.setOnClickListener(null);
        }
        return card;
    }

    /**
     * Only records the request. The join itself happens when handlePendingAction runs.
     */
    public void requestRefresh() {
        pendingAction = ACTION_REFRESH;
    }

    private void receiveCoupon(final CouponInfo coupon) {
        // Nothing is sent before setData has supplied shop info.
        if (shopInfo != null) {
            // Every coupon type other than "item" is sent as a supply coupon.
            boolean isSupply = (!coupon.type.equals("item"));
            CouponApi.getInstance().receiveCoupon(String.valueOf(coupon.id), shopInfo.shopId, coupon.type, coupon.supplyShopId, new CouponApi.CouponReceiveListener() {
                @Override
                public void onSuccess(ReceiveCouponInfo response) {
                    // The card is updated only when CouponApi reports the returned state as
                    // receivable.
                    if (CouponApi.getInstance().isReceivable(response.getCouponState())) {  //是否可以领取
                        updateCouponStatus(String.valueOf(response.getCouponId()), response.getCouponState(), response.getReceiveStatus());
                    }
                }

                @Override
                public void onFailure(Status errorStatus) {

                }
            }, isSupply);

        }
    }


    /**
     * Adds one card per coupon, in list order.
     */
    private void addCouponCards(List<CouponInfo> coupons) {
        int size = coupons.size();
        for (int i = 0; i < size; i++) {
            CouponInfo couponBean = coupons.get(i);
            CouponCard card = createCouponCard(couponBean);
            couponContainer.addView(card);
        }
    }

    /**
     * The field is cleared after dismissing, so repeated calls, including the one on detach, do
     * nothing.
     */
    public void dismissCouponDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }


    /**
     * Returns null when the context is not a FragmentActivity, so callers have to check the
     * result.
     */
    public LoaderManager getLoaderManager() {
        if (getContext() instanceof FragmentActivity) {
            return ((FragmentActivity) getContext()).getSupportLoaderManager();
        }
        return null;
    }

    /**
     * Finds the card whose coupon id, written as a decimal string, equals couponId. For example,
     * "123" matches id 123. Only the first match is handled before the method returns. A
     * couponState of 0 leaves the status unchanged, and a receiveStatus of 0 opens the success
     * dialog.
     */
    public void updateCouponStatus(String couponId, int couponState, int receiveStatus) {
        try {
            if (couponContainer != null) {
                int len = couponContainer.getChildCount();
                for (int i = 0; i < len; i++) {
                    View childView = couponContainer.getChildAt(i);
                    if (childView instanceof CouponCard) {
                        CouponCard card = (CouponCard) childView;
                        CouponInfo coupon = card.getCoupon();
                        if (coupon != null && TextUtils.equals(Long.toString(coupon.id), couponId)) {
                            if (couponState != 0) {
                                coupon.status = couponState;
                                card.setCoupon(coupon);
                            }
                            if (receiveStatus == 0) {
                                showReceiveSuccessDialog(coupon);
                            }
                            return;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors while walking the cards are printed and swallowed, so the caller never sees
            // them.
            e.printStackTrace();
        }

    }

    /**
     * Each action is tried at most once, because the slot is reset to ACTION_NONE even when the
     * action throws. pendingCoupon itself is not cleared.
     */
    public void handlePendingAction() {
        if (pendingAction == ACTION_RECEIVE_COUPON) {
            try {
                receiveCoupon(pendingCoupon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (pendingAction == ACTION_REFRESH) {
            try {
                groupCard.applyToJoin();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        pendingAction = 0;
    }

    /**
     * Only "item" coupons get a dialog. Its second button opens the coupon's available-items page
     * and logs a click event.
     */
    private void showReceiveSuccessDialog(final CouponInfo coupon) {
        if (coupon.type.equals("item")) {
            CommonDialog.newInstance().setWdutParam("shop_coupon_done").setBodyText("领取成功")
                    .setLeftButtonText("完成")
                    .setCommonButtonText("查看可用商品")
                    .isShowTitle(false)
                    .setCommonListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HybridRouter.openUrl(getContext(), coupon.availableItemH5Url);
                            WDUT.commitClickEvent("shop_coupon_item");
                        }
                    }).showDialog(getContext());
        }
    }
}
