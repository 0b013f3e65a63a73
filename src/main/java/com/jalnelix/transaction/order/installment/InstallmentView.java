/*
 * Renders one installment-capable payment option as a selectable row and loads its installment
 * plans from the pay-list service. `setData` binds the option and the confirmed order, then takes
 * one of two paths. In the fixed path, `getInstallmentData` sends a showType "1" request and fills
 * a two-column grid of plans. In the path with sub-options, it fills a horizontal list of
 * sub-options, and `loadInstallmentForItem` sends a showType "2" request for the chosen one. The
 * selected `PayOption` and the protocol extension are shared through `ConfirmViewModel` LiveData,
 * and the chosen plan goes to the host activity as a `Bundle` via `installmentChange`. `setData`
 * must run before any click or load, because `payOption` and `confirmOrder` are read everywhere.
 */
package com.jalnelix.transaction.order.installment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.lib.utils.StringUtils;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorLifecycleCallback;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.vicon.VIcon;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.FastJsonUtil;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.transaction.R;
import com.jalnelix.transaction.cart.SpeedSkuDialogActivity;
import com.jalnelix.transaction.order.OrderConfirmActivity;
import com.jalnelix.transaction.util.TransactionUtil;
import com.jalnelix.transaction.util.PriceUtil2;
import com.jalnelix.transaction.vap.ThorService;
import com.jalnelix.transaction.vap.buy.model.ConfirmOrderRespProxyDTO;
import com.jalnelix.transaction.vap.buy.model.ItemOrderModel;
import com.jalnelix.transaction.vap.buy.model.PayOption;
import com.jalnelix.transaction.vap.buy.model.ShopInfo;
import com.jalnelix.transaction.vap.cart.model.GetPayListRequest;
import com.jalnelix.transaction.vap.cart.model.GetPayListResponse;
import com.jalnelix.transaction.widget.TransactionFlowLayout;
import com.qualator.wdimage.imagelib.view.WdImageView;
import melrelor.checkout.InstallmentAdapter;
import melrelor.checkout.PayOptionAdapter;
import melrelor.viewmodel.ConfirmViewModel;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A `LinearLayout` that inflates its own children and keeps all selection state in its fields. Its
 * context must be the host activity: `onAttachedToWindow` casts it to `AppCompatActivity`, and
 * results are delivered only when it is an `OrderConfirmActivity` or a `SpeedSkuDialogActivity`.
 */
public class InstallmentView extends LinearLayout {
    // 决定 trackPayMode 上报的埋点事件
    public static final int MODE_ORDER_PAY = 1;
    public static final int MODE_PAY_SELECT = 2;
    /**
     * Stays at `MODE_PAY_SELECT` until `setData` overwrites it with the caller's `useMode`. Any
     * value other than the two constants makes `trackPayMode` report nothing.
     */
    private int mode = MODE_PAY_SELECT;
    private TextView titleText;
    private TextView unavailableText;
    private WdImageView logoView;
    private AppCompatCheckBox checkBox;
    private TransactionFlowLayout tagLayout;
    private TransactionFlowLayout contentTagLayout;
    /**
     * The option being shown. This view writes its `selected` flag and `extend.installmentId` in
     * place, so changes are visible to anyone else holding the same object.
     */
    private PayOption payOption;
    private ConfirmOrderRespProxyDTO confirmOrder;
    private RelativeLayout expandLayout;
    private RelativeLayout availableLayout;
    private LinearLayout loadingLayout;
    private LinearLayout contentTitleLayout;
    private ImageView loadingIcon;
    private RecyclerView detailRecycler;
    private RecyclerView contentRecycler;
    private RecyclerView titleRecycler;
    private TextView agreementText;
    private VIcon agreementIcon;
    private InstallmentDetailAdapter detailAdapter;
    private InstallmentAdapter contentAdapter;
    private PayOptionAdapter titleAdapter;
    /**
     * Created fresh on each attach and removed on detach, so the LiveData never keeps a reference
     * to a detached view.
     */
    private Observer payOptionObserver;
    private ConfirmViewModel payOptionViewModel;
    /**
     * Set from `setData`'s `showPending` and cleared when the user picks a sub-option or plan.
     * `updateCheckStatus` only auto-loads the view model's default sub-option while this is true.
     */
    private Boolean pendingSelect = false;
    private String logTag = "InstallmentView";
    /**
     * Taken from the first bank entry of the last accepted pay-list response. It is reset to null
     * before each request, so a failed request leaves no stale plan data behind.
     */
    private GetPayListResponse.Resource resource;
    private GetPayListResponse.BaseInfo baseInfo;
    /**
     * The coupon and promotion ids are sent with every pay-list request. They are filled from an
     * installment option's `extend` only while empty, or overwritten by the LiveData observer;
     * nothing here clears them.
     */
    private String couponId;
    private String promotionId;
    /**
     * The amount sent as `request.amount` and as `loanAmount` in the protocol URL. It is the
     * option's `promotionAmt` when present, otherwise the order's total pay price.
     */
    private String payAmount;
    /**
     * The protocol page URL after `buildProtocolUrl` substitutes its placeholders. It is read at
     * click time by the protocol link span.
     */
    private String protocolUrl;
    /**
     * Lets `getInstallmentData` publish the protocol extension only once per selection. `setData`
     * sets it back to true whenever the option arrives unselected in fixed mode.
     */
    private Boolean firstLoad = true;

    public InstallmentView(Context context) {
        super(context);
        initView();
    }

    public InstallmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public InstallmentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflated with `attachToRoot` true, so `findViewById` on this view and on the returned
        // view find the same children.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_view_installment, this, true);
        titleText = view.findViewById(R.id.tv_title);
        unavailableText = view.findViewById(R.id.tv_unavailable_reason);
        logoView = view.findViewById(R.id.img_logo);
        tagLayout = findViewById(R.id.flow_layout_tags);
        contentTagLayout = findViewById(R.id.flow_layout_content_tags);
        expandLayout = findViewById(R.id.installment_expand_rl);
        availableLayout = findViewById(R.id.available_rl);
        loadingLayout = findViewById(R.id.installment_load_ll);
        contentTitleLayout = findViewById(R.id.installment_detail_content_title_ll);
        loadingIcon = findViewById(R.id.installment_loading_icon);
        detailRecycler = findViewById(R.id.installment_detail_ry);
        agreementText = findViewById(R.id.installment_agreement_tv);
        agreementIcon = findViewById(R.id.installment_agreement_icon);
        agreementIcon.setIconData("&#xe771;");
        titleRecycler = findViewById(R.id.installment_detail_title_ry);
        contentRecycler = findViewById(R.id.installment_detail_content_ry);
        // Sub-option titles and content plans scroll horizontally. The detail grid has two
        // columns, which the even/odd margin logic in `InstallmentItemHolder.bindItem` depends on.
        titleRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        contentRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        detailRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
        detailAdapter = new InstallmentDetailAdapter();
        titleAdapter = new PayOptionAdapter();
        titleAdapter.setOnItemClickListener(new PayOptionAdapter.PayOptionClickListener() {
            @Override
            public void onItemClick(PayOption.PayOptionItem item, int position) {
                // Only an explicit FALSE blocks the click; a null `available` still lets the
                // sub-option be chosen.
                if (Boolean.FALSE.equals(item.available)) {
                    return;
                }
                // Exactly one sub-option, matched by reference identity, becomes the default.
                // Every item is flagged `isSelectedDefault`, so the adapter draws the selection
                // state for the whole list.
                for (int i = 0; i < titleAdapter.getItems().size(); i++) {
                    titleAdapter.getItems().get(i).setIsDefault(item == titleAdapter.getItems().get(i));
                    titleAdapter.getItems().get(i).isSelectedDefault = true;
                }

                pendingSelect = false;
                // An unchecked row is checked through `selectOption`, which also tracks the event
                // and publishes the option. An already checked row only needs the tracking event.
                if (!checkBox.isChecked()) {
                    selectOption(payOption, item.name);
                } else {
                    trackPayMode(payOption, item.name);
                }
                scrollToParentRecycler();
                // `refresh` is true here, so a successful load republishes `payOption` and its
                // protocol extension to the view model.
                loadInstallmentForItem(item, true);
                titleAdapter.notifyDataSetChanged();
            }
        });
        contentAdapter = new InstallmentAdapter();
        contentAdapter.setOnItemClickListener(new InstallmentAdapter.InstallmentClickListener() {
            @Override
            public void onItemClick(GetPayListResponse.InstalPreCalResp item, int position) {
                // Single selection by reference: the clicked plan gets `isDefault` true and every
                // other plan false. `setInstallmentResult` later reads these flags to find the
                // chosen plan.
                for (int i = 0; contentAdapter.getItems() != null && i < contentAdapter.getItems().size(); i++) {
                    if (item == contentAdapter.getItems().get(i)) {
                        contentAdapter.getItems().get(i).isDefault = true;

                        // Storing the instalment count makes it the `defaultSku` of the next
                        // pay-list request, so a reload keeps this plan selected.
                        payOption.extend.installmentId = String.valueOf(item.numOfInstalments) ;
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("numOfInstalments", item.numOfInstalments);
                        hashMap.put("price", String.valueOf(item.monPay));
                        hashMap.put("promotionPrice", item.promotionMemo);
                        TransactionUtil.commitClickEvent("instalmentPopSelected", hashMap);
                        HashMap<String, String> params = new HashMap<>(1);
                        params.put("type", item.numOfInstalments);
                        WDUT.commitClickEvent("selectStages", params);
                    } else {
                        contentAdapter.getItems().get(i).isDefault = false;
                    }
                }

                pendingSelect = false;
                // Must run after the flag loop, because it picks the plan whose `isDefault` is
                // true.
                setInstallmentResult(false);
                contentAdapter.notifyDataSetChanged();
            }
        });
        detailRecycler.setAdapter(detailAdapter);
        titleRecycler.setAdapter(titleAdapter);
        contentRecycler.setAdapter(contentAdapter);
        checkBox = view.findViewById(R.id.check_select);
        // The checkbox never toggles on its own. Taps on the row go to the click listener set in
        // `setData`, which checks it through `selectOption`.
        checkBox.setClickable(false);
        // Posted so that the hit rectangle is measured after layout, when the checkbox has real
        // bounds.
        post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                checkBox.getHitRect(rect);
                // The rectangle grows by 20dp on each side, despite the variable's name. A 24dp
                // checkbox therefore gets a 64dp-square touch area, whose touches the
                // `TouchDelegate` forwards to the checkbox.
                int dp10 = AppUtil.DensityUtil.dip2px(getContext(), 20);
                rect.top -= dp10;
                rect.bottom += dp10;
                rect.left -= dp10;
                rect.right += dp10;
                setTouchDelegate(new TouchDelegate(rect, checkBox));
            }
        });
        payOptionViewModel = ConfirmViewModel.obtain(getContext());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Whenever the shared option changes to an installment pay type with an `extend`, its
        // coupon and promotion ids replace the stored ones (nulls included), and the next request
        // sends them.
        payOptionObserver = new Observer() {
            @Override
            public void onChanged(Object o) {
                handleOption((PayOption) o);
            }

            public void handleOption(PayOption option) {
                if (isInstallmentPayType(option.pay_type)) {
                    if (option.extend != null) {
                        couponId = option.extend.couponId;
                        promotionId = option.extend.promotionId;
                    }
                }
            }
        };
        // The activity is the lifecycle owner, so updates arrive only while the activity is at
        // least started.
        payOptionViewModel.getPayOptionLiveData().observe((AppCompatActivity) getContext(), payOptionObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        payOptionViewModel.getPayOptionLiveData().removeObserver(payOptionObserver);
    }

    /**
     * Mirrors the checked state into both the checkbox and `payOption.selected` (1 or 0), then
     * decides whether to load plans or publish the option. For pay_type 9 with the box checked
     * there are three cases. If both lists exist, it loads the view model's default sub-option
     * only while `pendingSelect` is true. If only this option has a list, it marks its default in
     * the title list and loads it. Otherwise it publishes `payOption`.
     */
    private void updateCheckStatus(boolean checked) {
        checkBox.setChecked(checked);
        payOption.selected = checked ? 1 : 0;
        Log.d(logTag, "updateCheckStatus: " + payOptionViewModel.getPayOptionLiveData().getValue().name);
        if (checked && payOption.pay_type == 9) {
            PayOption.PayOptionItem choose = null;
            if (payOptionViewModel.getPayOptionLiveData().getValue().payOptionList != null &&
                    payOption.payOptionList != null) {
                // When several items are flagged as default, the last one wins.
                for (PayOption.PayOptionItem item : payOptionViewModel.getPayOptionLiveData().getValue().payOptionList) {
                    if (Boolean.TRUE.equals(item.getIsDefault())) {
                        choose = item;
                    }
                }
                if (pendingSelect && choose != null) {
                    loadInstallmentForItem(choose, true);
                }
            } else {
                if (payOptionViewModel.getPayOptionLiveData().getValue().payOptionList == null &&
                        payOption.payOptionList != null) {
                    for (PayOption.PayOptionItem item : payOption.payOptionList) {
                        if (Boolean.TRUE.equals(item.getIsDefault())) {
                            choose = item;
                        }
                    }
                    if (choose != null) {
                        // An unavailable default stops here, so no plans load and nothing is
                        // published.
                        if (Boolean.FALSE.equals(choose.available)) {
                            return;
                        }
                        for (int i = 0; i < titleAdapter.getItems().size(); i++) {
                            titleAdapter.getItems().get(i).setIsDefault(choose == titleAdapter.getItems().get(i));
                            titleAdapter.getItems().get(i).isSelectedDefault = true;
                        }

                        pendingSelect = false;
                        loadInstallmentForItem(choose, true);
                        titleAdapter.notifyDataSetChanged();
                    }
                } else {
                    payOptionViewModel.getPayOptionLiveData().setValue(payOption);
                }
            }
        } else {
            // The comparison is by reference. Publishing only when the shared value is a different
            // object avoids waking observers for an option that is already current.
            if (checked && (payOptionViewModel.getPayOptionLiveData().getValue() != payOption)) {
                payOptionViewModel.getPayOptionLiveData().setValue(payOption);
            }
        }
    }

    /**
     * The fixed-mode loader. It clears the previous response, shows the spinner, hides the plan
     * list, then requests plans for the whole order without naming an institution.
     */
    private void getInstallmentData() {

        resetInstallmentState();
        showLoadingAnimation();
        contentRecycler.setVisibility(GONE);
        contentTitleLayout.setVisibility(GONE);
        confirmOrder.getTotalPayPrice();
        // Scans every installment-type option, so the last matching one decides `payAmount`. For
        // example, a `promotionAmt` of "90.00" is sent instead of a total of "100.00".
        List<PayOption> payOptions = confirmOrder.pay_options;
        for (int i = 0; payOptions != null && i < payOptions.size(); i++) {
            if (payOptions.get(i) != null && isInstallmentPayType(payOptions.get(i).pay_type)) {
                if (payOptions.get(i).extend != null && !TextUtils.isEmpty(payOptions.get(i).extend.promotionAmt)) {
                    payAmount = payOptions.get(i).extend.promotionAmt;
                } else {
                    payAmount = confirmOrder.getTotalPayPrice();
                }
                if (TextUtils.isEmpty(couponId) && payOptions.get(i).extend != null) {
                    couponId = payOptions.get(i).extend.couponId;
                }
                if (TextUtils.isEmpty(promotionId) && payOptions.get(i).extend != null) {
                    promotionId = payOptions.get(i).extend.promotionId;
                }

            }
        }
        // Flattens every shop's items into one request list, tagging each with its shop ids. For
        // example, two shops with 3 and 1 items give 4 entries. `overseas` is set when the
        // `itemType` is 9, and `distribution` when the shop has an `fShopId`.
        ArrayList<ItemWithShop> items = new ArrayList<>();
        int shopNum = confirmOrder.getShopProxyDTOs() != null ? confirmOrder.getShopProxyDTOs().size() : 0;
        for (int i = 0; i < shopNum; i++) {
            ShopInfo shop = confirmOrder.getShopProxyDTOs().get(i);
            List<ItemOrderModel> itemOrderModels = shop.getItemInfoList();
            for (int j = 0; j < itemOrderModels.size(); j++) {
                ItemWithShop item = new ItemWithShop();
                ItemOrderModel m = itemOrderModels.get(j);
                item.itemId = m.itemId;
                item.sellerId = shop.getShopBase().shopId;
                item.curSellerId = shop.getShopBase().curShopId;
                item.category = m.reg_cate_id;
                item.overseas = m.itemType == 9;
                item.distribution = !TextUtils.isEmpty(shop.getShopBase().fShopId);
                items.add(item);
            }
        }

        GetPayListRequest request = new GetPayListRequest();
        request.amount = payAmount;
        request.showType = "1";
        request.items = items;
        // Requires `payOption.extend` to be non-null. The previously chosen instalment count is
        // sent so the server can mark it as the default.
        request.defaultSku = payOption.extend.installmentId;
        request.promotionCode = promotionId;
        request.couponId = couponId;
        request.dividedPayment = confirmOrder.includes_commission_split;
        request.mergePayment = confirmOrder.merge_payments;
        request.itemList = items;

        ThorService.getCartThorServer().getPayList(request, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, Object response) {
                handlePayList(status, (GetPayListResponse) response);
            }
            public void handlePayList(ThorStatus status, GetPayListResponse response) {
                // The grid is revealed before the response is validated; an empty response just
                // leaves it with its old items.
                showInstallmentDetail();
                // The response is accepted only if every level down to `instalPreCalRespList` is
                // present, and only the first bank entry is used.
                if (response != null && response.bankLists != null && !response.bankLists.isEmpty() && response.bankLists.get(0) != null && response.bankLists.get(0).resource != null
                        && response.bankLists.get(0).resource.showResponse != null && response.bankLists.get(0).resource.showResponse.instalPreCalRespList != null) {
                    resource = response.bankLists.get(0).resource;
                    baseInfo = response.bankLists.get(0).baseInfo;
                    detailAdapter.setItems(resource.showResponse.instalPreCalRespList);
                    // Runs after `resource` and the grid items are set, because the URL reads both
                    // the resource template and the default plan's count.
                    buildProtocolUrl(payOption.payInstCode);
                    updateAgreement(resource);
                    if (Boolean.TRUE.equals(firstLoad)) {
                        firstLoad = false;
                        payOptionViewModel.getProtocolExtensionLiveData().setValue(getProtocolExtension());
                    }
                    // Reports the plan that is currently default in the grid to the host, with
                    // `INVALID_INSTALLMENT` set to false.
                    setResult(false);

                    UTEventInfo.Builder selectStages = UTEventInfo.newBuilder();
                    selectStages.setEventId(2201);
                    selectStages.setArg1("selectStages");
                    WDUT.trackEvent(selectStages.build());
                } else {
                    // An unusable response switches the shared selection to the order's first pay
                    // option; `payOptions` is assumed to be non-empty.
                    payOptionViewModel.getPayOptionLiveData().setValue(payOptions.get(0));
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                // On failure the user sees the service's description and the selection falls back
                // to the first pay option. The host is then told the installment is invalid.
                ToastManager.appDefaultToast(InstallmentView.this.getContext(), e.getDescription());
                payOptionViewModel.getPayOptionLiveData().setValue(payOptions.get(0));
                hideInstallmentLoading();
                setResult(true);
            }
        });
    }

    /**
     * Loads the plans for one sub-option. It shares the amount, coupon and item-list preparation
     * with `getInstallmentData`, but also sends the sub-option's institution, product and bank
     * card. With `refresh` true, success republishes the option and its protocol extension;
     * `setData` passes false so the initial bind does not.
     */
    private void loadInstallmentForItem(final PayOption.PayOptionItem item, final Boolean refresh) {
        resetInstallmentState();
        showLoadingAnimation();
        contentRecycler.setVisibility(GONE);
        contentTitleLayout.setVisibility(GONE);
        // The content tags are cleared and refilled only when the new sub-option has labels.
        if (!CollectionUtil.isEmpty(item.labels)) {
            contentTagLayout.removeAllViews();
            for (String label : item.labels) {
                TextView textView = createTagView();
                textView.setText(label);
                contentTagLayout.addView(textView);
            }
        }
        confirmOrder.getTotalPayPrice();
        List<PayOption> payOptions = confirmOrder.pay_options;
        for (int i = 0; payOptions != null && i < payOptions.size(); i++) {
            if (payOptions.get(i) != null && isInstallmentPayType(payOptions.get(i).pay_type)) {
                if (payOptions.get(i).extend != null && !TextUtils.isEmpty(payOptions.get(i).extend.promotionAmt)) {
                    payAmount = payOptions.get(i).extend.promotionAmt;
                } else {
                    payAmount = confirmOrder.getTotalPayPrice();
                }
                if (TextUtils.isEmpty(couponId) && payOptions.get(i).extend != null) {
                    couponId = payOptions.get(i).extend.couponId;
                }
                if (TextUtils.isEmpty(promotionId) && payOptions.get(i).extend != null) {
                    promotionId = payOptions.get(i).extend.promotionId;
                }
            }
        }
        ArrayList<ItemWithShop> items = new ArrayList<>();
        int shopNum = confirmOrder.getShopProxyDTOs() != null ? confirmOrder.getShopProxyDTOs().size() : 0;
        for (int i = 0; i < shopNum; i++) {
            ShopInfo shop = confirmOrder.getShopProxyDTOs().get(i);
            List<ItemOrderModel> itemOrderModels = shop.getItemInfoList();
            for (int j = 0; j < itemOrderModels.size(); j++) {
                ItemWithShop iws = new ItemWithShop();
                ItemOrderModel m = itemOrderModels.get(j);
                iws.itemId = m.itemId;
                iws.sellerId = shop.getShopBase().shopId;
                iws.curSellerId = shop.getShopBase().curShopId;
                iws.category = m.reg_cate_id;
                iws.overseas = m.itemType == 9;
                iws.distribution = !TextUtils.isEmpty(shop.getShopBase().fShopId);
                items.add(iws);
            }
        }

        GetPayListRequest request = new GetPayListRequest();
        request.instCode = item.payInstCode;
        // Requires `item.payInstInfo`, its `extMap` and `item.extend` to be non-null.
        request.parentProductCode = item.payInstInfo.extMap.parentProductCode;
        request.bankCardId = item.payInstInfo.bankCardId;
        request.amount = payAmount;
        request.showType = "2";
        request.items = items;
        request.defaultSku = item.extend.installmentId;
        request.promotionCode = promotionId;
        request.couponId = couponId;
        request.dividedPayment = confirmOrder.includes_commission_split;
        request.mergePayment = confirmOrder.merge_payments;
        request.itemList = items;

        ThorService.getCartThorServer().getPayList(request, new ThorLifecycleCallback(this) {
            @Override
            public void onSuccessWithLifecycle(ThorStatus status, Object response) {
                handlePayList(status, (GetPayListResponse) response);
            }

            public void handlePayList(ThorStatus status, GetPayListResponse response) {
                loadingLayout.setVisibility(GONE);

                if (response != null && response.bankLists != null && !response.bankLists.isEmpty() && response.bankLists.get(0) != null && response.bankLists.get(0).resource != null) {
                    resource = response.bankLists.get(0).resource;
                    baseInfo = response.bankLists.get(0).baseInfo;
                    GetPayListResponse.ShowResponse showResponse = resource.showResponse;
                    // An institution code other than the literal "XYK" with no plan list counts as
                    // empty. For `baseInfo` the code assumes a non-null value once `resource` is
                    // present.
                    boolean isEmpty = !"XYK".equals(baseInfo.instCode) && (showResponse == null || showResponse.instalPreCalRespList == null) ? true : false;
                    // Only pay_type 9 keeps an empty result, so its agreement and result are still
                    // shown. Other types fall back to the first pay option.
                    if (isEmpty && payOption.pay_type != 9) {
                        payOptionViewModel.getPayOptionLiveData().setValue(payOptions.get(0));
                        return;
                    }
                    if (showResponse != null && showResponse.instalPreCalRespList != null) {
                       // With `modeType` 2 the plans fill the two-column grid, which is reported
                       // through `setResult`. Any other `modeType` uses the horizontal list,
                       // scrolled to the default plan.
                       if (payOption.extend.modeType == 2) {
                           detailAdapter.setItems(showResponse.instalPreCalRespList);
                           detailRecycler.setVisibility(VISIBLE);
                       } else {
                           showInstallmentPlans(showResponse.instalPreCalRespList);
                       }
                       contentTitleLayout.setVisibility(VISIBLE);
                    }
                    buildProtocolUrl(item.payInstCode);
                    updateAgreement(resource);
                    // Reports the plan whose `isDefault` flag is set in the horizontal list to the
                    // host activity.
                    setInstallmentResult(false);

                    UTEventInfo.Builder selectStages = UTEventInfo.newBuilder();
                    selectStages.setEventId(2201);
                    selectStages.setArg1("selectStages");
                    WDUT.trackEvent(selectStages.build());
                    if (Boolean.TRUE.equals(refresh)) {
                        payOptionViewModel.getPayOptionLiveData().setValue(payOption);
                        payOptionViewModel.getProtocolExtensionLiveData().setValue(getProtocolExtension());
                    }
                } else {
                    payOptionViewModel.getPayOptionLiveData().setValue(payOptions.get(0));
                }
            }

            @Override
            public void onFailureWithLifecycle(ThorException e) {
                ToastManager.appDefaultToast(InstallmentView.this.getContext(), e.getDescription());
                hideInstallmentLoading();
                // On failure observers first see the first pay option and then, when refreshing,
                // `payOption` again, so the shared value ends back on this option.
                payOptionViewModel.getPayOptionLiveData().setValue(payOptions.get(0));
                setInstallmentResult(true);
                if (Boolean.TRUE.equals(refresh)) {
                    payOptionViewModel.getPayOptionLiveData().setValue(payOption);
                }
            }
        });
    }

    /**
     * Builds the agreement line from `rateTips`, `protocolName` and `interestTitle`, joined by a
     * full-width comma. `total` mirrors the builder's text, so its length is each span's end, and
     * `start` skips the comma. For example, with protocol "AB", tips "CDE" and title "FG", the
     * spans cover 0–2 (link), 3–6 (grey) and 7–9 (link). With no URL, only non-new users see the
     * tips; with the checkbox flag, the protocol name is left out here.
     */
    private void updateAgreement(GetPayListResponse.Resource resource) {
        try {
            if (resource.showResponse == null || resource.showResponse.extension == null) {
                agreementText.setVisibility(GONE);
                return;
            }
            agreementText.setVisibility(VISIBLE);
            SpannableStringBuilder interest = new SpannableStringBuilder();
            String total = "";
            int start = 0;
            String protocolName = resource.showResponse.getProtocolName();
            String rateTips = resource.showResponse.getRateTips();
            String interestTitle = resource.showResponse.getInterestTitle();
            if (TextUtils.isEmpty(resource.wdfProtocolUrl)) {
                if (!resource.showResponse.isNewUser() && !StringUtils.isEmpty(rateTips)) {
                    total = rateTips;
                    interest.append(rateTips);
                    interest.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, rateTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    start = rateTips.length() + 1;
                }
                if (!StringUtils.isEmpty(interestTitle)) {
                    if (StringUtils.isEmpty(total)) {
                        total = interestTitle;
                        interest.append(interestTitle);
                    } else {
                        total = total + "，" + interestTitle;
                        interest.append("，").append(interestTitle);
                    }
                    setInterestLinkSpan(interest, interestTitle, start, total.length());
                }
            } else {
                if (!resource.showResponse.isCheckbox()) {
                    if (!StringUtils.isEmpty(protocolName)) {
                        total = protocolName;
                        interest.append(protocolName);
                        setProtocolLinkSpan(interest, 0, protocolName.length());
                        start = protocolName.length() + 1;
                    }
                    if (!StringUtils.isEmpty(rateTips)) {
                        total = StringUtils.isEmpty(total) ? rateTips : total + "，" + rateTips;
                        interest.append(interest.length() == 0 ? "" : "，").append(rateTips);
                        interest.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), start, total.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        start = total.length() + 1;
                    }
                    if (!StringUtils.isEmpty(interestTitle)) {
                        total = StringUtils.isEmpty(total) ? interestTitle : total + "，" + interestTitle;
                        interest.append(interest.length() == 0 ? "" : "，").append(interestTitle);
                        setInterestLinkSpan(interest, interestTitle, start, total.length());
                    }
                } else {
                    if (resource.showResponse.isCheckbox()) {
                        if (!StringUtils.isEmpty(rateTips)) {
                            total = rateTips;
                            interest.append(rateTips);
                            interest.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, rateTips.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            start = rateTips.length() + 1;
                        }

                        if (!StringUtils.isEmpty(interestTitle)) {
                             total = StringUtils.isEmpty(total) ? interestTitle : total + "，" + interestTitle;
                            interest.append(interest.length() == 0 ? "" : "，").append(interestTitle);
                            setInterestLinkSpan(interest, interestTitle, start, total.length());
                        }
                    }
                }
            }
            agreementText.setText(interest);
            // Without `LinkMovementMethod`, `ClickableSpan`s in a `TextView` receive no clicks.
            agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        } catch (Throwable r) {
            Log.d(logTag, "extensionAgreement: " + r.getMessage());
        }
    }

    //协议链接，点击打开协议页面
    private void setProtocolLinkSpan(SpannableStringBuilder builder, int start, int end) {
        // The link reads the `protocolUrl` field when clicked, so it opens the URL from the latest
        // `buildProtocolUrl`, not the one current when the span was made.
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#4A90E2"));
            }

            @Override
            public void onClick(View widget) {
                HybridClient.request(AppUtil.getAppContext(), protocolUrl);
            }
        };
        builder.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    //点击展示息费说明弹窗
    private void setInterestLinkSpan(SpannableStringBuilder builder, String hyperText, int start, int end) {
        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#4A90E2"));
            }

            @Override
            public void onClick(View widget) {
                // `resource` is read at click time. If there is no description nothing happens;
                // otherwise the link text becomes the dialog title.
                if (resource == null || TextUtils.isEmpty(resource.showResponse.getInterestDesc())) {
                    return;
                }
                CommonDialog.newInstance()
                        .setTitleText(hyperText)
                        .setBodyText(resource.showResponse.getInterestDesc())
                        .setBodyGravity(Gravity.LEFT)
                        .setCommonButtonTextColor(Color.parseColor("#2B7CDB"))
                        .setCommonButtonTextById(widget.getContext(), R.string.lib_transaction_installment_description)
                        .setCommonListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        })
                        .showDialog(widget.getContext());
            }
        };
        builder.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Replaces the plan list and scrolls to the plan flagged as default. If several are flagged,
     * the last one's position wins.
     */
    private void showInstallmentPlans(List<GetPayListResponse.InstalPreCalResp> options) {
        contentAdapter.replaceItems(options);
        contentRecycler.setVisibility(VISIBLE);
        for (int i = 0; i < options.size(); i++) {
            if (Boolean.TRUE.equals(options.get(i).isDefault)) {
                contentRecycler.scrollToPosition(i);
            }
        }
    }

    /**
     * Fills the `${protocol}`, `${ext}` and `${ffr}` placeholders of the resource's protocol URL
     * template. The first two are URL-encoded UTF-8 JSON of `wdfProtocolParam` and an extension
     * map. The map holds the total price, the loan amount, the institution code when present, and
     * the default grid plan's instalment count. Without a template, an empty `ProtocolExtension`
     * is published and `protocolUrl` stays null.
     */
    private void buildProtocolUrl(String instCode) {
        protocolUrl = resource.wdfProtocolUrl;
        if (protocolUrl == null) {
            payOptionViewModel.getProtocolExtensionLiveData().setValue(new GetPayListResponse.ProtocolExtension());
            return;
        }
        String protocolParam = FastJsonUtil.toJson(resource.wdfProtocolParam);
        HashMap<String, String> extendParamMap = new HashMap<>();
        extendParamMap.put("itemPrice", confirmOrder.getTotalPayPrice());
        extendParamMap.put("loanAmount", payAmount);
        if (!StringUtils.isEmpty(instCode)) {
            extendParamMap.put("payInstCode", instCode);
        }
        for (int i = 0; detailAdapter.getItems() != null && i < detailAdapter.getItems().size(); i++) {
            if (detailAdapter.getItems().get(i).isDefault) {
                extendParamMap.put("items", detailAdapter.getItems().get(i).numOfInstalments);
            }
        }
        String extParam = FastJsonUtil.toJson(extendParamMap);
        try {
            // Decoded, `${ext}` is JSON such as
            // {"itemPrice":"100.00","loanAmount":"90.00","items":"6"}. UTF-8 is always supported,
            // so the catch branch is not reached.
            protocolUrl = protocolUrl.replace("${protocol}", URLEncoder.encode(protocolParam, "UTF-8"));
            protocolUrl = protocolUrl.replace("${ext}", URLEncoder.encode(extParam, "UTF-8"));
            //用户来源
            protocolUrl = protocolUrl.replace("${ffr}", "android_order");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void updateProtocolExtension(String instCode) {
        buildProtocolUrl(instCode);
        payOptionViewModel.getProtocolExtensionLiveData().setValue(getProtocolExtension());
    }

    /**
     * Derives what the host's agreement area shows from the current resource. With no extension
     * data only the URL is passed on. Otherwise the URL and protocol list are passed only when the
     * checkbox flag is set, and the protocol name for new users or checkbox lists.
     */
    private GetPayListResponse.ProtocolExtension getProtocolExtension() {
        GetPayListResponse.ProtocolExtension extension = new GetPayListResponse.ProtocolExtension();
        if (resource == null || resource.showResponse == null || resource.showResponse.extension == null) {
            extension.wdfProtocolUrl = protocolUrl;
        } else {
            //协议中若用户为新客，则使用此字段
            if (resource.showResponse.isNewUser() && !StringUtils.isEmpty(resource.wdfProtocolUrl)
                    && !StringUtils.isEmpty(resource.showResponse.getProtocolName())) {
                extension.protocolName = resource.showResponse.getProtocolName();

            }
            if (resource.showResponse.isCheckbox()) {
                extension.wdfProtocolUrl = protocolUrl;
            } else {
                extension.wdfProtocolUrl = null;
            }
            extension.isCheckbox = resource.showResponse.isCheckbox();
            // The "list" entry is cast to `List` without checking; the protocol list and the
            // option's agreement title are passed on only for a non-empty list with a URL and the
            // checkbox flag set.
            if ((resource.wdfProtocolParam != null) && (resource.wdfProtocolParam.get("list") != null)) {
                List list = (List) resource.wdfProtocolParam.get("list");
                if (!StringUtils.isEmpty(resource.wdfProtocolUrl) && list != null && !list.isEmpty() && resource.showResponse.isCheckbox()) {
                    try {
                        extension.protocolList = list;
                        extension.protocolTitle = payOption.platformAgreementTitle;
                        if (resource != null && resource.showResponse != null && !StringUtils.isEmpty(resource.wdfProtocolUrl)
                                &&!StringUtils.isEmpty(resource.showResponse.getProtocolName())) {
                            extension.protocolName = resource.showResponse.getProtocolName();
                        }
                    } catch (Throwable e) {
                    }
                }
            }
        }

        return extension;
    }

    /**
     * Called at the start of both loaders so that a failed request cannot report plans from the
     * previous one.
     */
    private void resetInstallmentState() {
        resource = null;
        baseInfo = null;
    }

    private void hideInstallmentLoading() {
        loadingLayout.setVisibility(GONE);
        detailRecycler.setVisibility(GONE);
    }

    private void showInstallmentDetail() {
        loadingLayout.setVisibility(GONE);
        detailRecycler.setVisibility(VISIBLE);
    }

    /**
     * Binds an option and the order, then starts the matching load path. Row clicks select the
     * option unless it is already checked or not explicitly available; a null `available` also
     * blocks them.
     */
    public void setData(final PayOption option, ConfirmOrderRespProxyDTO confirmOrder,
                        int useMode, final boolean showPending) {
        pendingSelect = showPending;
        payOption = option;
        this.confirmOrder = confirmOrder;
        mode = useMode;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked() || !Boolean.TRUE.equals(option.available)) {
                    return;
                }
                selectOption(option, "");
            }
        });

        //modeType 为 1 且只有一个子选项时，标题使用子选项名称
        if (payOption.extend.modeType == 1) {
            if (payOption.payOptionList != null && payOption.payOptionList.size() == 1) {
                titleText.setText(payOption.payOptionList.get(0).name);
            } else {
                titleText.setText(option.name);
            }

        } else {
            titleText.setText(option.name);
        }

        if (option.logo != null && !option.logo.isEmpty()) {
            logoView.showImgWithUri(option.logo);
            logoView.setVisibility(VISIBLE);
        } else {
            logoView.setVisibility(GONE);
        }

        // Both tag rows are cleared first. `resource_tips` appears as the first tag, before the
        // labels.
        tagLayout.removeAllViews();
        tagLayout.setVisibility(GONE);
        contentTagLayout.removeAllViews();
        if (!TextUtils.isEmpty(option.resource_tips)) {
            TextView textView = createTagView();
            textView.setText(option.resource_tips);
            tagLayout.addView(textView);
            tagLayout.setVisibility(VISIBLE);
        }

        if (!CollectionUtil.isEmpty(option.labels)) {
            for (String label : option.labels) {
                TextView textView = createTagView();
                textView.setText(label);
                tagLayout.addView(textView);
            }
            tagLayout.setVisibility(VISIBLE);
        }
        // A null `available` counts as unavailable, so the unavailable overlay is shown.
        if (Boolean.TRUE.equals(payOption.available)) {
            availableLayout.setVisibility(GONE);
        } else {
            availableLayout.setVisibility(VISIBLE);
        }
        if (!StringUtils.isEmpty(payOption.unavailableReason)) {
            unavailableText.setText(payOption.unavailableReason);
            unavailableText.setVisibility(VISIBLE);
        } else {
            unavailableText.setVisibility(GONE);
        }

        // Runs before any load, so the option is published or the default sub-option loaded before
        // the plan requests start.
        updateCheckStatus(option.selected == 1);
        // An unselected fixed-mode option loads nothing and resets `firstLoad`, so the protocol
        // extension is published again the next time it is selected.
        if (isFixedMode()) {
            if (payOption.selected != 1) {
                firstLoad = true;
                return;
            }
            Log.d(logTag, "setData ====> modeType: " + payOption.extend.modeType);
            getInstallmentData();
        } else {
            titleRecycler.setVisibility(View.VISIBLE);
            if (payOption.selected != 1) {
                // `payOptionList` is non-null here because `isFixedMode` returns true when it is
                // null.
                for (int i = 0; i < payOption.payOptionList.size(); i++) {
                    if (payOption.payOptionList.get(i) != null && Boolean.TRUE.equals(payOption.payOptionList.get(i).getIsDefault())) {
                        payOption.payOptionList.get(i).isSelectedDefault = false;
                    }
                }
                loadingLayout.setVisibility(GONE);
                detailRecycler.setVisibility(GONE);
                agreementText.setVisibility(GONE);
                expandLayout.setVisibility(VISIBLE);
                titleAdapter.replaceItems(payOption.payOptionList);
            } else {
                titleAdapter.replaceItems(payOption.payOptionList);
                PayOption.PayOptionItem choose = null;
                // Scrolls to and loads the last sub-option flagged as default, with `refresh`
                // false; with no default nothing loads.
                for (int i = 0; payOption.payOptionList != null && i < payOption.payOptionList.size(); i++) {
                    if (payOption.payOptionList.get(i) != null && Boolean.TRUE.equals(payOption.payOptionList.get(i).getIsDefault())) {
                        titleRecycler.scrollToPosition(i);
                        choose = payOption.payOptionList.get(i);
                        payOption.payOptionList.get(i).isSelectedDefault = true;
                    }
                }
                if (choose != null) {
                    loadInstallmentForItem(choose, false);
                }
            }
        }
    }

    /**
     * True for `modeType` 2, for an option without sub-options, or for pay types 2, 6 and 10. Any
     * other pay type that has a sub-option list and a `modeType` other than 2 uses the sub-option
     * list.
     */
    private boolean isFixedMode() {
        return payOption.extend.modeType == 2 || payOption.payOptionList == null ||
                payOption.pay_type == 2 || payOption.pay_type == 6 || payOption.pay_type == 10;
    }

    /**
     * In order-pay mode, a pay_type 9 option with no sub-mode reports the name of its last default
     * sub-option, falling back to the option's own name. Any other case reports `subMode` as
     * given, so a row click on another pay type reports an empty mode.
     */
    private void trackPayMode(PayOption payOption, String subMode) {
        if (mode == MODE_PAY_SELECT) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("type", payOption.pay_type);
            WDUT.trackClickEvent("pay_select", map);
        } else if (mode == MODE_ORDER_PAY) {
            HashMap<String, Object> map = new HashMap<>();
            String modeName = payOption.name;
            if (payOption.pay_type == 9 && StringUtils.isEmpty(subMode)) {
                if (payOption.payOptionList != null) {
                    for (PayOption.PayOptionItem item : payOption.payOptionList) {
                        if (Boolean.TRUE.equals(item.getIsDefault())) {
                            modeName = item.name;
                        }
                    }
                }
                map.put("mode", modeName);
            } else {
                map.put("mode", subMode);
            }
            WDUT.trackClickEvent("OrderPayMode", map);
        }
    }

    private void selectOption(PayOption payOption, String subMode) {
        // The box is checked first so that `updateCheckStatus` sees true and publishes or loads.
        checkBox.setChecked(true);
        trackPayMode(payOption, subMode);
        updateCheckStatus(checkBox.isChecked());
    }

    private TextView createTagView() {
        // Inflated without a parent, so the tag takes its layout params from the flow layout it is
        // added to.
        View tagView = LayoutInflater.from(getContext()).inflate(R.layout.lib_transaction_cart_item_tag, null, false);
        return (TextView) tagView.findViewById(R.id.text_tag);
    }

    /**
     * Walks up the parents to the nearest `RecyclerView` ancestor and, 200ms later, scrolls it
     * down by the loading area's layout height to reveal the expanded plans. Nothing happens when
     * no ancestor is a `RecyclerView`.
     */
    private void scrollToParentRecycler() {
        View contentView = this;
        while (contentView.getParent() != null
                && contentView.getParent() instanceof View
                && !(contentView instanceof RecyclerView)) {
            contentView = (View) contentView.getParent();
        }
        if (contentView != null && contentView instanceof RecyclerView) {
            final View recycler = contentView;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recycler.scrollBy(0, loadingLayout.getLayoutParams().height);
                }
            }, 200);
        }
    }

    private void showLoadingAnimation() {
        expandLayout.setVisibility(VISIBLE);
        loadingLayout.setVisibility(VISIBLE);
        detailRecycler.setVisibility(GONE);
        // One full turn about the icon's centre every 500ms, repeated without end at constant
        // speed while the loading area is visible.
        RotateAnimation loadingAnim = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        loadingAnim.setDuration(500);
        loadingAnim.setRepeatCount(Animation.INFINITE);
        loadingAnim.setInterpolator(new LinearInterpolator());
        loadingIcon.startAnimation(loadingAnim);
    }

    /**
     * Sends the grid's default plan to the host: pay URL, institution code and instalment count.
     * Before that, the plan's finance coupon id (when present) and interest pay type are written
     * into the resource's shared channel map. `CHANNEL` is added only when a pay URL exists. With
     * `wrongOption` true or no resource, only `INVALID_INSTALLMENT` true is sent. Hosts of any
     * other activity type receive nothing.
     */
    private void setResult(boolean wrongOption) {
        Bundle result = new Bundle();
        if (!wrongOption && resource != null) {
            result.putString("WDF_PAY_URL", resource.wdfPayUrl);
            result.putBoolean("INVALID_INSTALLMENT", false);
            if (baseInfo != null) {
                result.putString("INSTALLMENT_INST_CODE", baseInfo.instCode);
            }
            for (int i = 0; detailAdapter.getItems() != null && i < detailAdapter.getItems().size(); i++) {
                if (detailAdapter.getItems().get(i).isDefault) {
                    if (!TextUtils.isEmpty(detailAdapter.getItems().get(i).financeCouponId)) {
                        resource.wdfChannelParam.put("financeCouponId", detailAdapter.getItems().get(i).financeCouponId);
                    }
                    resource.wdfChannelParam.put("interestPayType", detailAdapter.getItems().get(i).interestPayType);
                    result.putString("INSTALLMENT_ID", String.valueOf(detailAdapter.getItems().get(i).numOfInstalments));
                }
            }
            if (!TextUtils.isEmpty(resource.wdfPayUrl)) {
                result.putSerializable("CHANNEL", resource.wdfChannelParam);
            }

        } else {
            result.putBoolean("INVALID_INSTALLMENT", true);
        }
        if (getContext() instanceof OrderConfirmActivity) {
            ((OrderConfirmActivity) getContext()).installmentChange(result);
        }
        if (getContext() instanceof SpeedSkuDialogActivity) {
            ((SpeedSkuDialogActivity) getContext()).installmentChange(result);
        }
    }

    /**
     * Same result as `setResult`, but taken from the horizontal plan list. It also adds the
     * default plan's `PAY_EXTENSION` when present.
     */
    private void setInstallmentResult(boolean wrongOption) {
        Bundle result = new Bundle();
        if (!wrongOption && resource != null) {
            result.putString("WDF_PAY_URL", resource.wdfPayUrl);
            result.putBoolean("INVALID_INSTALLMENT", false);
            if (baseInfo != null) {
                result.putString("INSTALLMENT_INST_CODE", baseInfo.instCode);
            }
            for (int i = 0; contentAdapter.getItems() != null && i < contentAdapter.getItems().size(); i++) {
                if (contentAdapter.getItems().get(i).isDefault) {
                    if (!TextUtils.isEmpty(contentAdapter.getItems().get(i).financeCouponId)) {
                        resource.wdfChannelParam.put("financeCouponId", contentAdapter.getItems().get(i).financeCouponId);
                    }
                    resource.wdfChannelParam.put("interestPayType", contentAdapter.getItems().get(i).interestPayType);
                    result.putString("INSTALLMENT_ID", String.valueOf(contentAdapter.getItems().get(i).numOfInstalments));
                    if (contentAdapter.getItems().get(i).payExtension != null) {
                        result.putString("PAY_EXTENSION", contentAdapter.getItems().get(i).payExtension);
                    }
                }
            }
            if (!TextUtils.isEmpty(resource.wdfPayUrl)) {
                result.putSerializable("CHANNEL", resource.wdfChannelParam);
            }

        } else {
            result.putBoolean("INVALID_INSTALLMENT", true);
        }
        if (getContext() instanceof OrderConfirmActivity) {
            ((OrderConfirmActivity) getContext()).installmentChange(result);
        }
        if (getContext() instanceof SpeedSkuDialogActivity) {
            ((SpeedSkuDialogActivity) getContext()).installmentChange(result);
        }
    }

    /**
     * The four pay types treated as installment payments when reading amounts, coupons and
     * promotions.
     */
    private boolean isInstallmentPayType(int payType) {
        return payType == 2 || payType == 6 || payType == 10 || payType == 9;
    }

    interface InstallmentCallback {
        void onAction();
    }

    /**
     * One order item in the pay-list request, carrying its shop ids, category and flags.
     */
    public static class ItemWithShop implements Serializable {
        public String itemId;
        public String sellerId;
        public String curSellerId;
        public String category;
        public Boolean overseas;
        public Boolean distribution;
    }

    /**
     * Holds the response's plan list by reference, so the `isDefault` flags set on click live on
     * the response objects that `setResult` and `buildProtocolUrl` read. A null list shows zero
     * rows.
     */
    public class InstallmentDetailAdapter extends RecyclerView.Adapter {
        List<GetPayListResponse.InstalPreCalResp> items;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.lib_transaction_dialog_installment_item, viewGroup, false);
            return new InstallmentItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            InstallmentItemHolder holder = (InstallmentItemHolder) viewHolder;
            holder.bindItem(items.get(i), i);
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        public void setItems(List<GetPayListResponse.InstalPreCalResp> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public List<GetPayListResponse.InstalPreCalResp> getItems() {
            return items;
        }
    }

    public class InstallmentItemHolder extends RecyclerView.ViewHolder {
        public LinearLayout contentLayout;
        public TextView contentText;
        public TextView labelText;
        public TextView handleFeeText;
        public TextView reductionText;
        public View rootView;

        public InstallmentItemHolder(View itemView) {
            super(itemView);
            contentLayout = itemView.findViewById(R.id.content_ll);
            contentText = itemView.findViewById(R.id.content_tv);
            labelText = itemView.findViewById(R.id.label_tv);
            handleFeeText = itemView.findViewById(R.id.mon_handle_fee_tv);
            reductionText = itemView.findViewById(R.id.total_reduction_amount_tv);
            rootView = itemView;
        }

        /**
         * A null item returns early and leaves the recycled row with whatever it showed before.
         */
        public void bindItem(final GetPayListResponse.InstalPreCalResp item, int position) {
            if (item == null) {
                return;
            }
            ViewGroup.MarginLayoutParams contentMarginLp = (ViewGroup.MarginLayoutParams) contentLayout.getLayoutParams();
            // With two columns, even positions are left cells and odd positions are right cells;
            // the 5dp inner margins add up to a 10dp gap between them.
            if (position % 2 == 0) {
                contentMarginLp.leftMargin = 0;
                contentMarginLp.rightMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5);
            } else {
                contentMarginLp.leftMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 5);
                contentMarginLp.rightMargin = 0;
            }
            contentLayout.setLayoutParams(contentMarginLp);
            // Produces text such as "￥<monthly payment> x 6期": a 10dp currency sign followed by
            // 14dp amount and count (`AbsoluteSizeSpan` with dip true).
            SpannableStringBuilder builder = new SpannableStringBuilder("￥");
            builder.append(PriceUtil2.formatNumber(item.monPay))
                    .append(" x ")
                    .append(String.valueOf(item.numOfInstalments))
                    .append("期");

            builder.setSpan(new AbsoluteSizeSpan(10, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(14, true), 1, builder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            contentText.setText(builder);
            updateSelected(item);

            if (!TextUtils.isEmpty(item.promotionLabel)) {
                labelText.setVisibility(VISIBLE);
                labelText.setText(item.promotionLabel);
            } else {
                labelText.setVisibility(GONE);
            }

            // A zero monthly fee shows the fee-free text and any other value shows the per-period
            // fee; when the fee is null the line is hidden.
            if (item.monHandleFee != null) {
                if (item.monHandleFee.doubleValue() == 0.0) {
                    handleFeeText.setVisibility(VISIBLE);
                    handleFeeText.setText("免息费");
                } else {
                    handleFeeText.setVisibility(VISIBLE);
                    handleFeeText.setText("含息费￥" + item.monHandleFee + "/期");
                }
            } else {
                handleFeeText.setVisibility(GONE);
            }

            // Savings are shown only for a non-null, non-zero total reduction.
            if (item.totalReductionAmount != null && item.totalReductionAmount.doubleValue() != 0.0) {
                reductionText.setVisibility(VISIBLE);
                reductionText.setText("共省￥" + item.totalReductionAmount);
            } else {
                reductionText.setVisibility(GONE);
            }

            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same reference-based single selection as the horizontal list. The tap
                    // also stores the count as the next request's default and reports the plan to
                    // the host through `setResult`.
                    for (int i = 0; detailAdapter.getItems() != null && i < detailAdapter.getItems().size(); i++) {
                        if (item == detailAdapter.getItems().get(i)) {
                            detailAdapter.getItems().get(i).isDefault = true;

                            payOption.extend.installmentId = String.valueOf(item.numOfInstalments);
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("numOfInstalments", item.numOfInstalments);
                            hashMap.put("price", String.valueOf(item.monPay));
                            hashMap.put("promotionPrice", item.promotionMemo);
                            TransactionUtil.commitClickEvent("instalmentPopSelected", hashMap);
                            HashMap<String, String> params = new HashMap<>(1);
                            params.put("type", item.numOfInstalments);
                            WDUT.commitClickEvent("selectStages", params);
                        } else {
                            detailAdapter.getItems().get(i).isDefault = false;
                        }
                    }
                    setResult(false);
                    detailAdapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * The selected state drives the row's selector drawables and text colours, so it must be
         * reapplied on every bind of a recycled holder.
         */
        private void updateSelected(GetPayListResponse.InstalPreCalResp item) {
            contentText.setSelected(item.isDefault);
            contentLayout.setSelected(item.isDefault);
            handleFeeText.setSelected(item.isDefault);
            reductionText.setSelected(item.isDefault);
        }
    }

}
