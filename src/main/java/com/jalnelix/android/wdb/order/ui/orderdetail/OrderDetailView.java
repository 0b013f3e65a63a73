/*
 * Renders one order's detail screen from a single OrderDetailInfo. The view inflates its layout
 * once and keeps each child view in a field. setData then passes the response through a fixed
 * sequence of section binders, and each binder shows, fills or hides its own part of the layout.
 * Sections that build views at run time (commodity rows, price rows, custom-info rows, ticket
 * codes, tags) first clear their container, so a repeated setData replaces those rows instead of
 * adding to them. Ad data and item badge data arrive separately through setADData and
 * setItemBadgeData, and the badge pass matches the commodity rows that setOrders already built by
 * their index. The QR section drives a ViewPager2 through the inner QrCodeAdapter and a
 * page-change callback, which rebinds the ticket codes and the save-image layout for whichever
 * page is current.
 */
package com.jalnelix.android.wdb.order.ui.orderdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.drawee.drawable.ScalingUtils;
import com.fenvolin.compat.permission.OnPermissionListener;
import com.fenvolin.compat.permission.WDPermissions;
import com.fenvolin.lib.utils.CollectionUtil;
import com.fenvolin.nav.Nav;
import com.fenvolin.util.Urls;
import com.jalnelix.androd.lib.toast.ToastManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;
import com.jalnelix.android.messager.WDMessager;
import com.jalnelix.android.wdb.business.common.bean.WeChatInfo;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.common.transformers.listener.BannerClickListener;
import com.jalnelix.android.wdb.business.common.transformers.listener.RenderWebViewListener;
import com.jalnelix.android.wdb.business.common.transformers.thor.data.TransformerBehaviorResp;
import com.jalnelix.android.wdb.business.common.transformers.thor.data.TransformerResp;
import com.jalnelix.android.wdb.business.common.transformers.view.TransformerADView;
import com.jalnelix.android.wdb.business.common.util.TouchUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.ImageSaveUtil;
import com.jalnelix.android.wdb.business.tool.QRCodeUtil;
import com.jalnelix.android.wdb.business.tool.WDBImageRadioUtils;
import com.jalnelix.android.wdb.business.ui.ConsumerAccumulateView;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.business.ui.WDLoadingLayout;
import com.jalnelix.android.wdb.business.ui.origin.CommonDialog;
import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.dialog.CustomInfoDialog;
import com.jalnelix.android.wdb.order.dialog.QRUserInfoDialogFragment;
import com.jalnelix.android.wdb.order.dialog.TipDescDialogFragment;
import com.jalnelix.android.wdb.order.model.response.IconItem;
import com.jalnelix.android.wdb.order.model.response.ItemBadgeQueryResponse;
import com.jalnelix.android.wdb.order.model.response.detail.ContactButton;
import com.jalnelix.android.wdb.order.model.response.detail.CustomInfos;
import com.jalnelix.android.wdb.order.model.response.detail.EcodeInfo;
import com.jalnelix.android.wdb.order.model.response.detail.Encode;
import com.jalnelix.android.wdb.order.model.response.detail.HelpButton;
import com.jalnelix.android.wdb.order.model.response.detail.ItemButton;
import com.jalnelix.android.wdb.order.model.response.detail.ItemInfo;
import com.jalnelix.android.wdb.order.model.response.detail.LogisticsInfo;
import com.jalnelix.android.wdb.order.model.response.detail.NewCustomInfo;
import com.jalnelix.android.wdb.order.model.response.detail.OrderDetailInfo;
import com.jalnelix.android.wdb.order.model.response.detail.PickUpInfo;
import com.jalnelix.android.wdb.order.model.response.detail.Price;
import com.jalnelix.android.wdb.order.model.response.detail.PriceStage;
import com.jalnelix.android.wdb.order.model.response.detail.ShopInfo;
import com.jalnelix.android.wdb.order.ui.OrderPreSaleProcessView;
import com.jalnelix.android.wdb.order.ui.OrderTransferInfoView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.common.UiUtils;
import melrelor.order.PicAdapter;

/**
 * Implements the four entry points of OrderDetailBaseView: setData, setOnRetryListener, setADData
 * and setItemBadgeData. Every section method below reads only from the OrderDetailInfo it is given
 * and from the fields bound in initViews.
 */
public class OrderDetailView extends OrderDetailBaseView {

    /**
     * Static, so one value is shared by every instance of this view. It holds the width of a tag
     * row, recorded by the first global-layout pass that addTags registers. Zero means no row has
     * been measured yet. trimTags compares the summed width of the first four tags against this
     * value.
     */
    private static int cachedWidth;
    private TextView customDistributorName;
    private TextView customDistributorPhone;
    private TextView logisticsNum;
    private ImageView logisticsArrow;
    private LinearLayout expressReceiverLayout;
    private TextView expressReceiverName;
    private TextView expressReceiverTelephone;
    private TextView expressReceiverAddress;
    private TextView crossTaxName;
    private TextView expressReceiverId;
    private TextView expressReceiverBusinessTime;
    private TextView subscribePickTime;
    private TextView zitiDesc;
    private TextView expressReceiverTime;
    private LinearLayout expressCustomLayout;
    private LinearLayout telephoneLayout;
    private TextView telephoneNum;
    private LinearLayout customLayout;
    private TextView firstCustomInfo;
    private LinearLayout customInfoLayout;
    private LinearLayout customInfoMoreLayout;
    private LinearLayout firstCustomInfoActionLayout;
    private TextView firstCustomInfoActionText;
    private WDImageView shopLogo;
    private TextView shopNameText;
    private ImageView shopNameArrow;
    private LinearLayout commodityLayout;
    private LinearLayout priceDetailLayout;
    private LinearLayout buyerMessageLayout;
    private TextView buyerWxNum;
    private TextView buyerExtraMessage;
    private ConsumerAccumulateView contactWechatView;
    private LinearLayout operateContent;
    private LinearLayout operateLeft;
    private WDImageView iconLeft;
    private LinearLayout operateRight;
    private WDImageView iconRight;
    private LinearLayout helpBtnLayout;
    private TextView helpBtnText;
    private View orderInfoList;
    private TextView orderNumText;
    private TextView copyOrderText;
    private LinearLayout snapshotLayout;
    private TextView snapshotName;
    private TextView goToSnapshotText;
    private TextView orderRankText;
    private TextView orderPayPathText;
    private TextView orderSubmitTimeText;
    private TextView orderPayTimeText;
    private TextView orderDeliveryTimeText;
    private TextView orderCloseTimeText;
    private TextView orderSuccessTimeText;
    private TransformerADView adView;

    private LinearLayout saveQrLayout;

    private ImageView saveQrImage;

    private LinearLayout saveCodeLayout;

    private TextView saveTimeText;

    private TextView toOrderTipText;
    /**
     * Set through setOnRetryListener. No method in this class reads it.
     */
    private WDLoadingLayout.OnRetryListener retryListener;
    private WDImageView midSkipImage;

    /**
     * initViews runs inside the constructor, so every view field is bound before any setter can be
     * called on a new instance.
     */
    public OrderDetailView(Context context) {
        super(context);
        initViews();
    }

    private TextView stateText;
    private TextView remainingTimeText;
    private LinearLayout errorStatusLayout;
    private LinearLayout autoRefundLayout;
    private LinearLayout complainLayout;

    private TextView autoRefundText;
    private TextView complainText;
    private WDImageView stateImage;
    private LinearLayout pickUpLayout;
    private TextView pickUpTitle;
    private TextView pickUpCode;
    private TextView pickUpTips;


    private RelativeLayout logisticsLayout;
    private LinearLayout normalLogisticsLayout;
    private TextView normalLogisticsInfo;
    private TextView normalLogisticsDate;
    private LinearLayout normalDistributorLayout;
    private TextView normalDistributorName;
    private TextView normalDistributorPhone;

    private LinearLayout customLogisticsLayout;
    private TextView customLogisticsName;
    private TextView customLogisticsNumber;

    private TextView customLogisticsTip;

    private LinearLayout customDistributorLayout;
    private RelativeLayout freightInsuranceLayout;
    private TextView freightInsuranceTitle;
    private TextView freightInsuranceDesc;
    private TextView freightInsuranceStatus;
    private LinearLayout qrCodeRootLayout;
    private LinearLayout qrCodeContent;
    private FrameLayout shopInfoLayout;
    private TextView cardShopNameText;
    private TextView shopAddressText;
    private TextView ticketNumText;
    private TextView ticketUseTimeText;
    private TextView saveQrCodeText;
    private LinearLayout ticketsLayout;
    private LinearLayout operationAllTicketLayout;
    private TextView seeAllTicketText;
    private ImageView seeAllTicketImage;
    private LinearLayout ticketQrLayout;
    private ImageView leftNextQr;
    private ViewPager2 qrCodeViewPager;
    /**
     * Holds the callback registered by the latest setQRCode call. The next call can then
     * unregister it before adding a fresh one. Without this, each setData would stack another
     * callback, and every page change would rebuild the ticket rows once per stacked callback.
     */
    private ViewPager2.OnPageChangeCallback qrPageChangeCallback;
    private ImageView rightNextQr;
    /**
     * Created lazily on the first custom-info row (30dp left margin, 9dp top margin). The same
     * instance is then reused for every custom-info text row and image strip.
     */
    private LinearLayout.LayoutParams customInfoParams = null;
    /**
     * Created lazily by addTags (14dp high, 3dp right margin). It is shared by every text tag and
     * icon tag in every commodity row.
     */
    private LinearLayout.LayoutParams itemTagParams = null;
    /**
     * Caps how many code lines setSaveQrInfo writes into the save-image layout. With five codes,
     * only three lines appear and the "see order" tip is shown.
     */
    final int maxTagCount = 3;
    /**
     * Number of ticket codes shown per QR page while that page is collapsed. The page-change
     * callback lists this many before the expand toggle is used.
     */
    private final int defaultVisibleCodes = 2;


    /**
     * Inflating with this view as the root attaches the layout directly, so each findViewById
     * below searches this view's own subtree. The mid-skip image starts hidden, and setMidSkip
     * alone decides whether it appears.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_order_view_order_detail, this);
        stateImage = findViewById(R.id.order_detail_state_img);
        stateText = findViewById(R.id.order_detail_state_txt);
        errorStatusLayout = findViewById(R.id.ll_error_status);
        autoRefundLayout = findViewById(R.id.ll_auto_refund);
        complainLayout = findViewById(R.id.ll_complain);

        autoRefundText = findViewById(R.id.tv_auto_refund);
        complainText = findViewById(R.id.tv_complain);
        remainingTimeText = findViewById(R.id.order_detail_remaining_time_txt);
        pickUpLayout = findViewById(R.id.pick_up_ll);
        pickUpTitle = findViewById(R.id.pick_up_title_tv);
        pickUpCode = findViewById(R.id.pick_up_tv);
        pickUpTips = findViewById(R.id.pick_up_tips_tv);
        logisticsLayout = findViewById(R.id.logistics_message_ll);
        normalLogisticsLayout = findViewById(R.id.ll_normal_logistics);
        normalLogisticsInfo = findViewById(R.id.tv_normal_logistics_info);
        normalLogisticsDate = findViewById(R.id.tv_normal_logistics_date);

        normalDistributorLayout = findViewById(R.id.ll_normal_distributor);
        normalDistributorName = findViewById(R.id.tv_normal_distributor_name);
        normalDistributorPhone = findViewById(R.id.tv_normal_distributor_phone_number);

        customLogisticsLayout = findViewById(R.id.ll_custom_logistics);
        customLogisticsName = findViewById(R.id.tv_custom_logistics_name);
        customLogisticsNumber = findViewById(R.id.tv_custom_logistics_number);
        customLogisticsTip = findViewById(R.id.tv_custom_logistics_tip);

        customDistributorLayout = findViewById(R.id.ll_custom_distributor);
        customDistributorName = findViewById(R.id.tv_custom_distributor_name);
        customDistributorPhone = findViewById(R.id.tv_custom_distributor_phone_number);


        logisticsNum = findViewById(R.id.logistics_message_num);
        logisticsArrow = findViewById(R.id.iv_logistics_arrow);
        freightInsuranceLayout = findViewById(R.id.freight_insuranc_content);
        freightInsuranceTitle = findViewById(R.id.freight_insuranc_title_tv);
        freightInsuranceDesc = findViewById(R.id.freight_insuranc_desc_tv);
        freightInsuranceStatus = findViewById(R.id.freight_insuranc_status_tv);
        qrCodeRootLayout = findViewById(R.id.qr_code_root_ll);
        qrCodeContent = findViewById(R.id.qr_code_content);
        shopInfoLayout = findViewById(R.id.card_shop_info_fl);
        cardShopNameText = findViewById(R.id.card_shop_name_tv);
        shopAddressText = findViewById(R.id.card_shop_address_tv);
        ticketNumText = findViewById(R.id.tv_ticket_num);
        ticketUseTimeText = findViewById(R.id.tv_ticket_use_time);
        saveQrCodeText = findViewById(R.id.tv_save_qr_code);
        ticketsLayout = findViewById(R.id.tickets_content);
        operationAllTicketLayout = findViewById(R.id.fl_operation_all_ticket);
        seeAllTicketText = findViewById(R.id.see_all_ticket);
        seeAllTicketImage = findViewById(R.id.see_all_ticket_img);
        ticketQrLayout = findViewById(R.id.ticket_qr_ll);
        leftNextQr = findViewById(R.id.left_next_qr);
        qrCodeViewPager = findViewById(R.id.qr_code_viewpage);
        rightNextQr = findViewById(R.id.right_next_qr);
        expressReceiverLayout = findViewById(R.id.express_receiver_ll);
        expressReceiverName = findViewById(R.id.express_receiver_name);
        expressReceiverTelephone = findViewById(R.id.express_receiver_telephone);
        expressReceiverAddress = findViewById(R.id.express_receiver_address);
        crossTaxName = findViewById(R.id.cross_tax_name);
        expressReceiverId = findViewById(R.id.express_receiver_id);
        expressReceiverBusinessTime = findViewById(R.id.express_receiver_business_time);
        subscribePickTime = findViewById(R.id.subscribe_pick_time);
        zitiDesc = findViewById(R.id.tv_ziti_desc);
        expressReceiverTime = findViewById(R.id.express_receiver_time);
        expressCustomLayout = findViewById(R.id.express_custom_ll);
        telephoneLayout = findViewById(R.id.ll_telephone_num);
        telephoneNum = findViewById(R.id.tv_telephone_num);
        customLayout = findViewById(R.id.custom_ll);
        firstCustomInfo = findViewById(R.id.tv_first_custom_info);
        customInfoLayout = findViewById(R.id.custom_info_ll);
        customInfoMoreLayout = findViewById(R.id.custom_info_more_ll);
        firstCustomInfoActionLayout = findViewById(R.id.ll_first_custom_info_action);
        firstCustomInfoActionText = findViewById(R.id.tv_first_custom_info_action);
        shopLogo = findViewById(R.id.iv_shop_logo);
        shopNameText = findViewById(R.id.txt_shop_name);
        shopNameArrow = findViewById(R.id.iv_shop_name_arrow);
        commodityLayout = findViewById(R.id.commodity_total_ll);
        priceDetailLayout = findViewById(R.id.ll_price_detail);
        buyerMessageLayout = findViewById(R.id.buyer_message_ll);
        buyerWxNum = findViewById(R.id.buyer_wx_num);
        buyerExtraMessage = findViewById(R.id.buyer_extra_message);
        contactWechatView = findViewById(R.id.contact_wechat_view);
        operateContent = findViewById(R.id.operate_content);
        operateLeft = findViewById(R.id.operate_left);
        iconLeft = findViewById(R.id.icon_left);
        operateRight = findViewById(R.id.operate_right);
        iconRight = findViewById(R.id.icon_right);
        helpBtnLayout = findViewById(R.id.help_btn_ll);
        helpBtnText = findViewById(R.id.help_btn_tv);
        orderInfoList = findViewById(R.id.order_info_list);
        orderNumText = findViewById(R.id.order_num);
        copyOrderText = findViewById(R.id.copy_order);
        snapshotLayout = findViewById(R.id.snapshot_content);
        snapshotName = findViewById(R.id.tv_snapshot_name);
        goToSnapshotText = findViewById(R.id.tv_got_to_snapshot);
        orderRankText = findViewById(R.id.order_rank);
        orderPayPathText = findViewById(R.id.order_pay_path);
        orderSubmitTimeText = findViewById(R.id.order_submit_time);
        orderPayTimeText = findViewById(R.id.order_pay_time);
        orderDeliveryTimeText = findViewById(R.id.order_delivery_time);
        orderCloseTimeText = findViewById(R.id.order_close_time);
        orderSuccessTimeText = findViewById(R.id.order_success_time);
        adView = findViewById(R.id.weex_view);

        saveQrLayout = findViewById(R.id.save_qr_ll);
        saveQrImage = findViewById(R.id.save_qr_img);
        saveCodeLayout = findViewById(R.id.save_code_ll);
        saveTimeText = findViewById(R.id.save_time_tv);
        toOrderTipText = findViewById(R.id.to_order_tip_tv);
        midSkipImage = findViewById(R.id.ImageView_MidSkip);
        midSkipImage.setVisibility(GONE);
    }

    @Override
    public void setData(OrderDetailInfo orderDetailInfo) {
        if (orderDetailInfo == null) {
            return;
        }
        setTopStatus(orderDetailInfo);
        setErrorStatus(orderDetailInfo);
        setPickUpInfo(orderDetailInfo);
        setLogisticsInfo(orderDetailInfo);
        setReceivingInfo(orderDetailInfo);
        setCustomInfos(orderDetailInfo);
        setFreightInsurance(orderDetailInfo);
        setQRCode(orderDetailInfo);
        setOrders(orderDetailInfo);
        setPriceDetail(orderDetailInfo);
        setBuyerMarker(orderDetailInfo);
        setConsumerAccumulate(orderDetailInfo);
        setLeftAndRightOperateButton(orderDetailInfo);
        setOrderInfoList(orderDetailInfo);
        setMidSkip(orderDetailInfo);
    }

    /**
     * The image is hidden when there is no midSkipInfo or its img is empty, and skipUrl is then
     * null. When the image is shown it is loaded, made visible and an exposure is tracked, so
     * every setData with a valid image records one more exposure. The click listener is attached
     * in both cases, but a GONE view receives no clicks.
     */
    private void setMidSkip(OrderDetailInfo orderDetailInfo) {
        boolean makeInvisible = orderDetailInfo == null || orderDetailInfo.midSkipInfo == null || TextUtils.isEmpty(orderDetailInfo.midSkipInfo.img);
        String skipUrl = makeInvisible ? null : orderDetailInfo.midSkipInfo.skipUrl;

        if (makeInvisible) {
            midSkipImage.setVisibility(GONE);
        } else {
            midSkipImage.load(orderDetailInfo.midSkipInfo.img);
            midSkipImage.setVisibility(VISIBLE);
            trackMidSkipExposure(skipUrl);
        }
        midSkipImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.from(getContext()).toUri(skipUrl);
                trackMidSkipClick(skipUrl);
            }
        });
    }

    /**
     * Builds a one-entry map under the key "url" and reports it to WDUT against the current page.
     * Any Throwable is swallowed, so tracking can never interrupt rendering.
     */
    private void trackMidSkipExposure(String skipUrl) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", skipUrl);
            WDUT.trackExposure(params, WDUT.getCurrentPage(), "order_mid_skip");
        } catch (Throwable ignore) {
        }
    }

    /**
     * Click tracking for the mid-skip image under the same event name as the exposure. Failures
     * are swallowed in the same way.
     */
    private void trackMidSkipClick(String skipUrl) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("url", skipUrl);
            WDUT.trackClickEvent("order_mid_skip", params);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Shows the WeChat contact block only when the response carries weChatInfo, and passes the
     * whole object to the view. A null value hides the block and leaves its previous data in
     * place.
     */
    private void setConsumerAccumulate(OrderDetailInfo orderDetailInfo) {
        WeChatInfo weChatInfo = orderDetailInfo.weChatInfo;
        if (weChatInfo != null) {
            contactWechatView.setVisibility(VISIBLE);
            contactWechatView.setData(weChatInfo);
        } else {
            contactWechatView.setVisibility(GONE);
        }
    }

    /**
     * Builds the 18sp bold, dark-grey code lines used in the save-image layout. Both callers are
     * inside setSaveQrInfo.
     */
    private TextView createTextView(String text, View parentView) {
        TextView tv = new TextView(parentView.getContext());
        tv.setTextColor(Color.parseColor("#FF333333"));
        tv.setTextSize(18);
        tv.setTypeface(Typeface.DEFAULT_BOLD);
        tv.setText(text);
        return tv;
    }

    /**
     * Fills the layout that the save button later captures as a bitmap, using the QR page
     * currently selected. It draws the QR image, then writes up to maxTagCount code lines. The
     * lines are numbered only when the page has more than one code: two codes give "券码1：…" and
     * "券码2：…", while one code gives a single unnumbered "券码：…".
     */
    private void setSaveQrInfo(EcodeInfo.QrCodeDetail qrCodeDetail) {
        saveQrImage.setImageBitmap(createQrBitmap(qrCodeDetail, saveQrImage));
        saveCodeLayout.removeAllViews();
        // A null ecodes list adds no lines. Otherwise the loop stops at the smaller of the list
        // size and maxTagCount, so ten codes still give only three lines.
        for (int i = 0; qrCodeDetail.ecodes != null && i < qrCodeDetail.ecodes.size() && i < maxTagCount; i++) {
            if (qrCodeDetail.ecodes.size() > 1) {
                saveCodeLayout.addView(createTextView("券码" + (i + 1) + "：" + qrCodeDetail.ecodes.get(i).code, saveCodeLayout));
            } else {
                saveCodeLayout.addView(createTextView("券码：" + qrCodeDetail.ecodes.get(i).code, saveCodeLayout));
            }
        }

        saveTimeText.setText(qrCodeDetail.validTime);
        // Statuses 0 and 10 are the same pair that getStatusColor draws dark. For any other status
        // the save button becomes INVISIBLE rather than GONE, so the layout around it does not
        // shift.
        if (qrCodeDetail.status == 10 || qrCodeDetail.status == 0) {
            saveQrCodeText.setVisibility(VISIBLE);
        } else {
            saveQrCodeText.setVisibility(INVISIBLE);
        }
        // The tip appears only when codes were cut off, that is when there are more than
        // maxTagCount codes. Exactly three codes show all three lines and no tip.
        if (qrCodeDetail.ecodes != null && qrCodeDetail.ecodes.size() > maxTagCount) {
            toOrderTipText.setVisibility(VISIBLE);
        } else {
            toOrderTipText.setVisibility(GONE);
        }
    }

    /**
     * Shows the pick-up block with its title, code and tips whenever pickUpInfo is present. The
     * text fields are set as given, even if they are empty.
     */
    private void setPickUpInfo(OrderDetailInfo orderDetailInfo) {
        if (orderDetailInfo.pickUpInfo != null) {
            PickUpInfo pickUpInfo = orderDetailInfo.pickUpInfo;
            pickUpLayout.setVisibility(VISIBLE);
            pickUpTitle.setText(pickUpInfo.title);
            pickUpCode.setText(pickUpInfo.code);
            pickUpTips.setText(pickUpInfo.tips);
        } else {
            pickUpLayout.setVisibility(GONE);
        }
    }

    /**
     * Snapshots the view at its current laid-out size into an ARGB_8888 bitmap. The view must
     * already have a non-zero width and height, because Bitmap.createBitmap rejects zero
     * dimensions.
     */
    private Bitmap createViewBitmap(View view) {
        Bitmap source = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(source);
        view.draw(canvas);
        return source;
    }

    /**
     * The root container is hidden first and then switched on by either branch. An order with no
     * ecodeInfo but a shop name still shows the root, with the QR content gone and only the shop
     * block visible.
     */
    private void setQRCode(OrderDetailInfo orderDetailInfo) {
        qrCodeRootLayout.setVisibility(GONE);

        EcodeInfo ecodeInfo = orderDetailInfo.ecodeInfo;
        ShopInfo shopInfo = orderDetailInfo.shopInfo;

        if (ecodeInfo != null) {
            // This list is captured by the page callback and by the adapter. The expand flags that
            // the callback writes onto its QrCodeDetail objects therefore survive paging away and
            // back. The list must be non-null, since its size is read below.
            List<EcodeInfo.QrCodeDetail> qrCodeDetails = ecodeInfo.qrCodeDetails;
            qrCodeRootLayout.setVisibility(VISIBLE);
            qrCodeContent.setVisibility(VISIBLE);
            ticketQrLayout.setVisibility(VISIBLE);
            // A new adapter per call discards the old holders, so every QR image is regenerated
            // from the new details.
            QrCodeAdapter qrCodeAdapter = new QrCodeAdapter();
            qrCodeViewPager.setAdapter(qrCodeAdapter);
            qrCodeAdapter.setQrDetails(qrCodeDetails);
            // Drops the previous response's callback before registering one that closes over the
            // new qrCodeDetails list.
            if (qrPageChangeCallback != null) {
                qrCodeViewPager.unregisterOnPageChangeCallback(qrPageChangeCallback);
            }
            qrCodeViewPager.registerOnPageChangeCallback(qrPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    super.onPageSelected(position);
                    // Arrow state depends on position. On the first page the left arrow is grey
                    // and not clickable; on the last page the right arrow is. With a single page,
                    // position 0 takes the first branch, but both arrows are already hidden below.
                    if (position == 0) {
                        leftNextQr.setClickable(false);
                        rightNextQr.setClickable(true);
                        leftNextQr.setImageResource(R.drawable.wdb_order_left_coupon_gray_arrow);
                        rightNextQr.setImageResource(R.drawable.wdb_order_right_coupon_black_arrow);
                    } else if (position == qrCodeDetails.size() - 1) {
                        leftNextQr.setClickable(true);
                        rightNextQr.setClickable(false);
                        leftNextQr.setImageResource(R.drawable.wdb_order_left_coupon_black_arrow);
                        rightNextQr.setImageResource(R.drawable.wdb_order_right_coupon_gray_arrow);
                    } else {
                        leftNextQr.setClickable(true);
                        rightNextQr.setClickable(true);
                        leftNextQr.setImageResource(R.drawable.wdb_order_left_coupon_black_arrow);
                        rightNextQr.setImageResource(R.drawable.wdb_order_right_coupon_black_arrow);
                    }
                    // The header counts from one. Position 1 of three details reads "核销码（2/3）".
                    ticketNumText.setText("核销码（" + (position + 1) + "/" + qrCodeDetails.size() + "）");
                    ticketUseTimeText.setText(qrCodeDetails.get(position).validTime);
                    ticketsLayout.removeAllViews();
                    List<Encode> ecodes = qrCodeDetails.get(position).ecodes;
                    if (!CollectionUtil.isEmpty(ecodes)) {
                        ticketsLayout.removeAllViews();
                        ticketsLayout.setVisibility(VISIBLE);
                        // 默认显示两条码，展开时显示全部
                        for (int j = 0; j < defaultVisibleCodes || qrCodeDetails.get(position).showHideAllCodesBottom; j++) {
                            if (j < ecodes.size()) {
                                TicketView ticketView = new TicketView(getContext());
                                int index = j;
                                ticketView.bindTicket(index, ecodes.get(index));
                                ticketsLayout.addView(ticketView);
                            } else {
                                break;
                            }
                        }
                        // 若多于2个码，则显示[查看全部]
                        if (qrCodeDetails.get(position).ecodes.size() > 2) {
                            operationAllTicketLayout.setVisibility(VISIBLE);
                            if (qrCodeDetails.get(position).showHideAllCodesBottom) {
                                seeAllTicketText.setText("收起");
                                rotateView(seeAllTicketImage, 180);
                            } else {
                                seeAllTicketText.setText("查看全部");
                                rotateView(seeAllTicketImage, 0);
                            }
                            operationAllTicketLayout.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Expanding appends codes 2 to size-1 after the two rows
                                    // already shown and sets the flag. Collapsing removes child
                                    // views from the end down to index 2, so each remaining lower
                                    // index still points to the same child while the loop runs.
                                    boolean showHideAllCodesBottom = qrCodeDetails.get(position).showHideAllCodesBottom;
                                    if (!showHideAllCodesBottom) {
                                        for (int j = 2; j < ecodes.size(); j++) {
                                            TicketView ticketView = new TicketView(getContext());
                                            int index = j;
                                            ticketView.bindTicket(index, ecodes.get(index));
                                            ticketsLayout.addView(ticketView);
                                        }
                                        seeAllTicketText.setText("收起");
                                        rotateView(seeAllTicketImage, 180);
                                        qrCodeDetails.get(position).showHideAllCodesBottom = true;
                                    } else {
                                        for (int j = ecodes.size() - 1; j >= 2; j--) {
                                            ticketsLayout.removeViewAt(j);
                                        }
                                        seeAllTicketText.setText("查看全部");
                                        rotateView(seeAllTicketImage, 0);
                                        qrCodeDetails.get(position).showHideAllCodesBottom = false;
                                    }
                                }
                            });
                            // Enlarges the tap target of the small toggle row by 30 in the unit
                            // UiUtils uses.
                            UiUtils.expandTouchArea(operationAllTicketLayout, 30);

                        } else {
                            operationAllTicketLayout.setVisibility(GONE);
                        }
                    } else {
                        ticketsLayout.setVisibility(GONE);
                        operationAllTicketLayout.setVisibility(GONE);
                    }
                    // Keeps the save-image layout in step with the selected page, so the save
                    // button captures the QR code the user is looking at.
                    setSaveQrInfo(ecodeInfo.qrCodeDetails.get(position));
                }
            });
            // With zero or one detail there is nothing to page through, so both arrows are hidden
            // and swiping is disabled.
            if (ecodeInfo.qrCodeDetails.size() <= 1) {
                leftNextQr.setVisibility(GONE);
                rightNextQr.setVisibility(GONE);
                qrCodeViewPager.setUserInputEnabled(false);
            } else {
                leftNextQr.setVisibility(VISIBLE);
                rightNextQr.setVisibility(VISIBLE);
                qrCodeViewPager.setUserInputEnabled(true);
            }
            // Steps one page back or forward. At either end, the callback above has already made
            // the matching arrow non-clickable.
            leftNextQr.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    qrCodeViewPager.setCurrentItem(qrCodeViewPager.getCurrentItem() - 1);
                }
            });
            rightNextQr.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    qrCodeViewPager.setCurrentItem(qrCodeViewPager.getCurrentItem() + 1);
                }
            });
            // The context is cast to Activity for the permission request, so this view must sit
            // inside an Activity. Once write-storage access is granted, the save layout is
            // captured at the moment of the click and saved asynchronously, with a toast for
            // success or failure. A denial does nothing.
            saveQrCodeText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    WDPermissions.init((Activity) getContext())
                            .withPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .setPermissionListener(new OnPermissionListener() {
                                @Override
                                public void onGranted(List<String> permissions) {
                                    WDUT.trackClickEvent("qr_code");
                                    ImageSaveUtil.saveBitmapAsync(getContext(), createViewBitmap(saveQrLayout), new ImageSaveUtil.DownloadCallback() {
                                        @Override
                                        public void onProgress(float progress) {

                                        }

                                        @Override
                                        public void onSuccess(String filePath) {
                                            ToastManager.appDefaultToast(getContext(), "保存成功");

                                        }

                                        @Override
                                        public void onFailure(Throwable e) {
                                            ToastManager.appDefaultToast(getContext(), "保存失败");

                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    });
                                }

                                @Override
                                public void onDenied(List<String> denyPermissions) {
                                }
                            }).request();
                }
            });
        } else {
            qrCodeContent.setVisibility(GONE);
        }

        // The shop block shows when either the name or the address is non-empty, and it makes the
        // root visible even without QR data. Tapping it copies the name and address joined with
        // nothing between them.
        if (shopInfo != null && (!TextUtils.isEmpty(shopInfo.shopName) || !TextUtils.isEmpty(shopInfo.shopAddress))) {
            qrCodeRootLayout.setVisibility(VISIBLE);
            shopInfoLayout.setVisibility(VISIBLE);
            cardShopNameText.setText(shopInfo.shopName);
            shopAddressText.setText(shopInfo.shopAddress);
            shopInfoLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtil.copyToClipboard(shopInfo.shopName + shopInfo.shopAddress);
                    ToastManager.appDefaultToast(v.getContext(), "已复制到剪贴板");
                }
            });
        } else {
            shopInfoLayout.setVisibility(GONE);
        }
    }

    /**
     * Sets the pivot to the view's centre and applies an absolute rotation, so 180 and then 0
     * returns the arrow to its start instead of adding up. Before layout the width and height are
     * zero, so the pivot would fall at the top-left corner.
     */
    private void rotateView(View view, float angle) {
        view.setPivotX((view.getWidth() / 2));
        view.setPivotY((view.getHeight() / 2));
        view.setRotation(angle);
    }

    /**
     * Sizes the QR bitmap from the ImageView's layout-param width and height passed through
     * dip2px, so that view needs explicit sizes in its layout params. The colour comes from the
     * code's status: dark for 0 or 10, light for anything else.
     */
    private Bitmap createQrBitmap(EcodeInfo.QrCodeDetail qrCodeDetail, ImageView imageView) {
        Bitmap bitmap = QRCodeUtil.createQRImage(qrCodeDetail.qrUrl,
                AppUtil.DensityUtil.dip2px(getContext(), imageView.getLayoutParams().width),
                AppUtil.DensityUtil.dip2px(getContext(), imageView.getLayoutParams().height),
                getStatusColor(qrCodeDetail.status),
                null);
        return bitmap;
    }

    /**
     * Hides the freight-insurance row when the response has no expressInsurance. Otherwise it
     * shows the insurance and business texts. Only the first action is used, for both the status
     * label and the click target.
     */
    private void setFreightInsurance(OrderDetailInfo orderDetailInfo) {
        if (orderDetailInfo.expressInsurance == null) {
            freightInsuranceLayout.setVisibility(GONE);
        } else {
            freightInsuranceLayout.setVisibility(VISIBLE);
            freightInsuranceTitle.setText(orderDetailInfo.expressInsurance.insuranceDesc);
            freightInsuranceDesc.setText(orderDetailInfo.expressInsurance.bizDesc);
            if (!CollectionUtil.isEmpty(orderDetailInfo.expressInsurance.action)) {
                freightInsuranceStatus.setVisibility(VISIBLE);
                freightInsuranceStatus.setText(orderDetailInfo.expressInsurance.action.get(0).text);
                freightInsuranceLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Nav.from(getContext()).toUri(orderDetailInfo.expressInsurance.action.get(0).url);
                    }
                });
            } else {
                freightInsuranceStatus.setVisibility(GONE);
            }
        }
    }

    /**
     * The whole block is hidden only when both newCustomInfos and copyWriting are null or empty,
     * so either list alone keeps it visible. The phone line shows the first copyWriting entry.
     * Only the first NewCustomInfo template is listed inline.
     */
    private void setCustomInfos(final OrderDetailInfo orderDetailInfo) {
        if ((orderDetailInfo.newCustomInfos == null || orderDetailInfo.newCustomInfos.isEmpty()) &&
                (orderDetailInfo.copyWriting == null || orderDetailInfo.copyWriting.isEmpty())) {
            expressCustomLayout.setVisibility(GONE);
        } else {
            expressCustomLayout.setVisibility(VISIBLE);

            if (orderDetailInfo.copyWriting != null && orderDetailInfo.copyWriting.size() > 0) {
                telephoneLayout.setVisibility(VISIBLE);
                telephoneNum.setText(orderDetailInfo.copyWriting.get(0));
            } else {
                telephoneLayout.setVisibility(GONE);
            }

            if (orderDetailInfo.newCustomInfos == null || orderDetailInfo.newCustomInfos.isEmpty()) {
                customLayout.setVisibility(GONE);
            } else {
                customLayout.setVisibility(VISIBLE);
                final NewCustomInfo customInfo = orderDetailInfo.newCustomInfos.get(0);

                firstCustomInfo.setText(customInfo.templateName);

                // Built once and kept in the field, so later calls and every row reuse the same
                // margins.
                if (customInfoParams == null) {
                    customInfoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    int topMargin = AppUtil.DensityUtil.dip2px(getContext(), 9);
                    int leftMargin = AppUtil.DensityUtil.dip2px(getContext(), 30);
                    customInfoParams.setMargins(leftMargin, topMargin, 0, 0);
                }
                // The "see all" entry is reset to hidden on every pass. It becomes visible again
                // only when the capped branch finds more than five entries.
                firstCustomInfoActionLayout.setVisibility(GONE);
                // Clears the rows from any earlier setData before adding this response's rows. Any
                // Throwable from the removal is ignored.
                try {
                    customInfoLayout.removeAllViews();
                } catch (Throwable ignore) {
                }

                // Order kinds 2 and 5 are capped at five inline rows, with a dialog for the full
                // list. With eight entries, five rows are listed and the dialog title reads
                // "template(8件)". Every other kind lists all entries without a cap or an entry
                // point.
                if (orderDetailInfo.orderBasicInfo != null && (orderDetailInfo.orderBasicInfo.orderKind == 2 || orderDetailInfo.orderBasicInfo.orderKind == 5)) {
                    // 最多显示5条，超过5条时显示 查看全部 入口

                    if (customInfo.customInfos.size() > 5) {
                        firstCustomInfoActionText.setText("查看全部");
                        firstCustomInfoActionLayout.setVisibility(VISIBLE);
                        firstCustomInfoActionLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                CustomInfoDialog customInfoDialog = new CustomInfoDialog(getContext());
                                customInfoDialog.show();
                                customInfoDialog.setTitleText(String.format("%s(%s件)", customInfo.templateName, customInfo.customInfos.size()));
                                customInfoDialog.setInfos(customInfo.customInfos);
                            }
                        });
                    }

                    int infoSize = customInfo.customInfos.size();
                    for (int i = 0; i < Math.min(infoSize, 5); i++) {
                        CustomInfos info = customInfo.customInfos.get(i);
                        TextView textView = new TextView(getContext());
                        textView.setTextColor(0xff666666);
                        textView.setTextSize(13);

                        // A "pic" entry adds its "name：" label and a horizontal image strip, but
                        // only when it has at least one image. A pic entry without images adds
                        // nothing at all. Any other format adds a single "name：value" row.
                        if (!TextUtils.isEmpty(info.format) && "pic".equals(info.format)) {
                            textView.setText(String.format("%s：", info.name));
                            if (info.imgs != null && info.imgs.size() > 0) {
                                customInfoLayout.addView(textView, customInfoParams);
                                addCustomInfoImages(info, customInfoParams, customInfoLayout);
                            }
                        } else {
                            textView.setText(String.format("%s：%s", info.name, info.value));
                            customInfoLayout.addView(textView, customInfoParams);
                        }
                    }
                } else {
                    for (int i = 0; i < customInfo.customInfos.size(); i++) {
                        CustomInfos info = customInfo.customInfos.get(i);
                        TextView textView = new TextView(getContext());
                        textView.setTextColor(0xff666666);
                        textView.setTextSize(13);

                        if (!TextUtils.isEmpty(info.format) && "pic".equals(info.format)) {
                            textView.setText(String.format("%s：", info.name));
                            if (info.imgs != null && info.imgs.size() > 0) {
                                customInfoLayout.addView(textView, customInfoParams);
                                addCustomInfoImages(info, customInfoParams, customInfoLayout);
                            }
                        } else {
                            textView.setText(String.format("%s：%s", info.name, info.value));
                            customInfoLayout.addView(textView, customInfoParams);
                        }
                    }
                }
                // More than one template shows a "more" entry, which opens a dialog fragment with
                // every template. The inline area still shows only the first one.
                if (orderDetailInfo.newCustomInfos.size() > 1) {
                    customInfoMoreLayout.setVisibility(VISIBLE);
                    customInfoMoreLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            QRUserInfoDialogFragment fragment = new QRUserInfoDialogFragment();
                            fragment.setUserInfos(orderDetailInfo.newCustomInfos);
                            QRUserInfoDialogFragment.showFragment(fragment, v.getContext());
                        }
                    });
                } else {
                    customInfoMoreLayout.setVisibility(GONE);
                }

            }
        }
    }

    /**
     * Adds a horizontal RecyclerView backed by PicAdapter for the entry's image URLs. It uses the
     * same layout params as the text rows, so it gets the same indent.
     */
    private void addCustomInfoImages(CustomInfos info, LinearLayout.LayoutParams params, LinearLayout layout) {
        RecyclerView customImgs = new RecyclerView(getContext());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        customImgs.setLayoutManager(linearLayoutManager);
        PicAdapter adapter = new PicAdapter();
        adapter.setPicUrls(info.imgs);
        customImgs.setAdapter(adapter);
        layout.addView(customImgs, params);
    }


    /**
     * The container is hidden first, and each of the two rows can turn it back on. It therefore
     * stays visible if either the auto-refund row or the complaint row has data. The refund
     * dialog's body is the first inner entry, or empty text when inner is null or empty.
     */
    private void setErrorStatus(final OrderDetailInfo orderDetailInfo) {
        errorStatusLayout.setVisibility(GONE);
        if (orderDetailInfo.autoRefund != null) {
            errorStatusLayout.setVisibility(VISIBLE);
            autoRefundLayout.setVisibility(VISIBLE);
            autoRefundText.setText(orderDetailInfo.autoRefund.outer);
            autoRefundText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonDialog.newInstance().isShowLeftButton(false)
                            .isShowTitle(true)
                            .setTitleText(orderDetailInfo.autoRefund.outer)
                            .setCommonButtonText("确定")
                            .setBodyText(orderDetailInfo.autoRefund.inner == null || orderDetailInfo.autoRefund.inner.isEmpty() ? "" : orderDetailInfo.autoRefund.inner.get(0))
                            .showDialog(getContext());
                }
            });
        } else {
            autoRefundLayout.setVisibility(GONE);
        }


        if (orderDetailInfo.orderComplaintInfo != null) {
            errorStatusLayout.setVisibility(VISIBLE);
            complainLayout.setVisibility(VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder("投诉状态: " + orderDetailInfo.orderComplaintInfo.proxyPhoneStatusMsg);
            ForegroundColorSpan redSpan = new ForegroundColorSpan(0xfff2263f);
            // The prefix "投诉状态: " is six characters long, so a span from index 5 to the end
            // colours the trailing space and the whole status message red, leaving the label in
            // the default colour.
            builder.setSpan(redSpan, 5, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            complainText.setText(builder);
            complainText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Nav.from(getContext()).toUri(orderDetailInfo.orderComplaintInfo.proxyPhoneStatusUrl);
                }
            });
        } else {
            complainLayout.setVisibility(GONE);
        }
    }

    /**
     * 设置订单编号及订单基本信息
     */
    private void setOrderInfoList(final OrderDetailInfo orderDetailInfo) {
        // The whole order-info list depends on orderBasicInfo. The order number line and its copy
        // action use orderId from the top level of the response.
        if (orderDetailInfo.orderBasicInfo != null) {
            orderInfoList.setVisibility(VISIBLE);
            orderNumText.setText("微店订单号：" + orderDetailInfo.orderId);
            copyOrderText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Appending "" turns orderId into a String for the clipboard. A copy event is
                    // tracked on every tap.
                    UiUtils.copyToClipboard(orderDetailInfo.orderId + "");
                    UiUtils.showToast(getContext(), "已复制至粘贴板");
                    WDUT.commitClickEvent("order_copy");
                }
            });


            // The snapshot row appears only when itemSnapShot has text. Its "go" link opens
            // itemSnapShotUrl.
            if (orderDetailInfo.orderBasicInfo != null && !TextUtils.isEmpty(orderDetailInfo.orderBasicInfo.itemSnapShot)) {
                snapshotLayout.setVisibility(VISIBLE);
                snapshotName.setText(orderDetailInfo.orderBasicInfo.itemSnapShot);
                goToSnapshotText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Nav.from(getContext()).toUri(orderDetailInfo.orderBasicInfo.itemSnapShotUrl);
                    }
                });
            } else {
                snapshotLayout.setVisibility(GONE);
            }

            // Each time line disappears when its value is empty. An unpaid order, for example,
            // shows no pay, ship, close or success time rows.
            setTextOrHide(orderRankText, "订单分类：", orderDetailInfo.orderBasicInfo.orderTypeDesc);
            setTextOrHide(orderPayPathText, "支付方式：", orderDetailInfo.orderBasicInfo.payType);
            setTextOrHide(orderSubmitTimeText, "下单时间：", orderDetailInfo.orderBasicInfo.addTime);
            setTextOrHide(orderPayTimeText, "付款时间：", orderDetailInfo.orderBasicInfo.payTime);
            setTextOrHide(orderDeliveryTimeText, "发货时间：", orderDetailInfo.orderBasicInfo.shipTime);
            setTextOrHide(orderCloseTimeText, "关闭时间：", orderDetailInfo.orderBasicInfo.closeTime);
            setTextOrHide(orderSuccessTimeText, "完成时间：", orderDetailInfo.orderBasicInfo.successTime);
        } else {
            orderInfoList.setVisibility(GONE);
        }
    }

    /**
     * 设置买家备注及微信号
     */
    private void setBuyerMarker(OrderDetailInfo orderDetailInfo) {
        // The buyer block shows when either the WeChat id or the note is non-empty. Each of its
        // two lines then hides on its own through setTextOrHide.
        if (orderDetailInfo.buyerInfo != null && (!TextUtils.isEmpty(orderDetailInfo.buyerInfo.weixin) || !TextUtils.isEmpty(orderDetailInfo.buyerInfo.buyerNote))) {
            buyerMessageLayout.setVisibility(VISIBLE);
            setTextOrHide(buyerExtraMessage, "买家备注：", orderDetailInfo.buyerInfo.buyerNote);
            setTextOrHide(buyerWxNum, "买家微信号：", orderDetailInfo.buyerInfo.weixin);
        } else {
            buyerMessageLayout.setVisibility(GONE);
        }
    }

    /**
     * 设置联系按钮及帮助按钮
     */
    private void setLeftAndRightOperateButton(final OrderDetailInfo orderDetailInfo) {
        // A null list hides the whole row. An empty list shows the row but leaves both buttons as
        // an earlier call left them. One button fills the left slot and hides the right one. Each
        // slot's label is read as child index 1 of its layout, which assumes the layout places the
        // icon before the text.
        final List<ContactButton> contactButtons = orderDetailInfo.contactButton;
        if (contactButtons == null) {
            operateContent.setVisibility(GONE);
        } else {
            operateContent.setVisibility(VISIBLE);

            if (contactButtons.size() > 0) {
                TextView textView = (TextView) operateLeft.getChildAt(1);
                textView.setText(contactButtons.get(0).text);

                iconLeft.load(contactButtons.get(0).iconUrl);

                //计算宽高比
                iconLeft.setAspectRatio(1 / WDBImageRadioUtils.getImageRatio(contactButtons.get(0).iconUrl, 0.56F));

                operateLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleContactUrl(contactButtons.get(0).url, orderDetailInfo.orderId);
                    }
                });
                if (contactButtons.size() > 1) {
                    operateRight.setVisibility(VISIBLE);
                    iconRight.load(contactButtons.get(1).iconUrl);

                    //计算宽高比
                    iconRight.setAspectRatio(1 / WDBImageRadioUtils.getImageRatio(contactButtons.get(1).iconUrl, 0.56F));

                    TextView textViewRight = (TextView) operateRight.getChildAt(1);
                    textViewRight.setText(contactButtons.get(1).text);
                    operateRight.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleContactUrl(contactButtons.get(1).url, orderDetailInfo.orderId);
                        }
                    });

                } else {
                    operateRight.setVisibility(GONE);
                }
            }
        }

        // Only the first help button is used, and a null first entry hides the block. The tap is
        // passed to HybridClient with the button's URL.
        List<HelpButton> helpButton = orderDetailInfo.helpButton;
        if (helpButton != null && helpButton.size() > 0 && helpButton.get(0) != null) {
            final HelpButton button = helpButton.get(0);
            helpBtnLayout.setVisibility(VISIBLE);
            helpBtnText.setText(button.text);
            helpBtnLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HybridClient.request(v.getContext(), button.url);
                }
            });
        } else {
            helpBtnLayout.setVisibility(GONE);
        }

    }

    /**
     * URLs whose path is "/order_service" are handled in the app by their "identifier" parameter,
     * and every other URL goes to Nav. Because a switch on a String throws NullPointerException
     * for null, these service URLs must carry an identifier. Identifiers other than "call_seller"
     * and "contact_seller" do nothing.
     */
    private void handleContactUrl(String url, String orderId) {
        String path = Urls.getPath(url);
        final ArrayMap<String, String> params = Urls.getEncodeParams(url, true);
        if ("/order_service".equals(path)) {
            switch (params.get("identifier")) {
                case "call_seller": {
                    try {
                        String phone = params.get("phone");
                        if (!TextUtils.isEmpty(phone)) {
                            // ACTION_DIAL only opens the dialer with the number filled in, so it
                            // needs no call permission. An empty phone parameter opens nothing,
                            // and a failure to start the dialer shows a toast. The click is
                            // tracked in every case.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                            getContext().startActivity(intent);
                        }
                    } catch (Exception e) {
                        ToastManager.appDefaultToast(getContext(), "无法进行拨号");
                    }

                    WDUT.commitClickEvent("shop_call");
                    break;
                }

                case "contact_seller": {
                    String sid = params.get("shopId");

                    // Opens the IM chat with the shop, using this order's id as the message source
                    // and "1" as the source type. A missing shopId becomes the text "null" through
                    // the string concatenation.
                    Map<String, String> mapParams = new HashMap<>();
                    mapParams.put("sid", "" + sid);
                    mapParams.put("message_source_id", orderId);
                    mapParams.put("message_source_type", "1");

                    WDBRoute.imChatDetail(getContext(), mapParams, null);
                    WDUT.commitClickEvent("shop_contact");
                    break;
                }
            }
        } else {

            Nav.from(getContext()).toUri(url);
        }
    }


    /**
     * 根据 preOrderBill / normalOrderBillInfo 填充预售或普通订单的价格明细
     */
    private void setPriceDetail(OrderDetailInfo orderDetailInfo) {
        priceDetailLayout.removeAllViews();
        priceDetailLayout.setVisibility(VISIBLE);
        if (orderDetailInfo.preOrderBill != null) {
            if (orderDetailInfo.orderBasicInfo != null && orderDetailInfo.orderBasicInfo.orderSource == 641) {
                setNewPreBill(orderDetailInfo);
            } else {
                setPreBill(orderDetailInfo);
            }
        } else if (orderDetailInfo.normalOrderBillInfo != null) {
            setNormalBill(orderDetailInfo);
        } else {
            priceDetailLayout.setVisibility(GONE);
        }

    }

    /**
     * Builds a vertical block of price rows, then the total row (the only row passed true as the
     * third argument), then the pay-subtract row, then a 15dp spacer. The payment row is added
     * straight to priceDetailLayout after that block, not inside it.
     */
    private void setNormalBill(OrderDetailInfo orderDetailInfo) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        priceDetailLayout.addView(linearLayout);

        if (orderDetailInfo.normalOrderBillInfo.price != null) {
            for (int i = 0; i < orderDetailInfo.normalOrderBillInfo.price.size(); i++) {
                Price exemption = orderDetailInfo.normalOrderBillInfo.price.get(i);
                OrderExemptionView exemptionView = OrderViewFactory.createExemptionView(getContext());
                exemptionView.setData(exemption.name, exemption.amount, false);
                linearLayout.addView(exemptionView);
            }
        }

        if (orderDetailInfo.normalOrderBillInfo.totalPrice != null) {
            OrderExemptionView exemptionView = OrderViewFactory.createExemptionView(getContext());
            exemptionView.setData(orderDetailInfo.normalOrderBillInfo.totalPrice.name, orderDetailInfo.normalOrderBillInfo.totalPrice.amount, true);
            linearLayout.addView(exemptionView);
        }

        if (orderDetailInfo.normalOrderBillInfo.paySubtract != null) {
            OrderExemptionView exemptionView = OrderViewFactory.createExemptionView(getContext());
            exemptionView.setData(orderDetailInfo.normalOrderBillInfo.paySubtract.name, orderDetailInfo.normalOrderBillInfo.paySubtract.amount, false);
            linearLayout.addView(exemptionView);
        }

        View spacerView = new View(getContext());
        spacerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.DensityUtil.dip2px(getContext(), 15)));
        linearLayout.addView(spacerView);

        if (orderDetailInfo.normalOrderBillInfo.payment != null) {
            OrderTotalPriceView totalPriceView = OrderViewFactory.createTotalPriceView(getContext());
            totalPriceView.setData(orderDetailInfo.normalOrderBillInfo.payment.name, orderDetailInfo.normalOrderBillInfo.payment.amount);
            priceDetailLayout.addView(totalPriceView);
        }
    }

    /**
     * Presale orders from source 641 show the presale process view built from preOrderBill. A
     * transfer-info view follows it when transferOrderInfo is present.
     */
    private void setNewPreBill(OrderDetailInfo orderDetailInfo) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        priceDetailLayout.addView(linearLayout);

        OrderPreSaleProcessView orderPreSaleProcessView = new OrderPreSaleProcessView(getContext());
        orderPreSaleProcessView.setData(orderDetailInfo.preOrderBill);
        linearLayout.addView(orderPreSaleProcessView);
        if (orderDetailInfo.transferOrderInfo != null) {
            OrderTransferInfoView orderTransferInfoView = new OrderTransferInfoView(getContext());
            orderTransferInfoView.setData(orderDetailInfo.transferOrderInfo);
            linearLayout.addView(orderTransferInfoView);
        }
    }

    /**
     * Builds one block per price stage, with 15dp top padding on every stage except the first and
     * 15dp bottom padding on every stage except the last. Three stages get top/bottom padding of
     * 0/15, 15/15 and 15/0. The stage whose stage value equals currentStage is passed true to mark
     * it current. priceStage must not be null.
     */
    private void setPreBill(OrderDetailInfo orderDetailInfo) {
        for (int i = 0; i < orderDetailInfo.preOrderBill.priceStage.size(); i++) {
            LinearLayout linearLayout = new LinearLayout(getContext());
            linearLayout.setPadding(0, AppUtil.DensityUtil.dip2px(getContext(), i == 0 ? 0 : 15), 0,
                    AppUtil.DensityUtil.dip2px(getContext(), i + 1 == orderDetailInfo.preOrderBill.priceStage.size() ? 0 : 15));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            priceDetailLayout.addView(linearLayout);

            PriceStage priceStage = orderDetailInfo.preOrderBill.priceStage.get(i);
            OrderStatusView orderStatusView = OrderViewFactory.createStatusView(getContext());
            orderStatusView.setData(priceStage.stageName, orderDetailInfo.preOrderBill.currentStage == priceStage.stage);
            linearLayout.addView(orderStatusView);
            if (!TextUtils.isEmpty(priceStage.expireTimeMsg)) {
                OrderExemptionView exemptionView = OrderViewFactory.createExemptionView(getContext());
                // The expiry message is reused as an exemption row with an empty amount, so it
                // reads as a plain line under the stage title.
                exemptionView.setData(priceStage.expireTimeMsg, "", false);
                linearLayout.addView(exemptionView);
            }


            if (priceStage.price != null) {
                for (int j = 0; j < priceStage.price.size(); j++) {
                    Price exemption = priceStage.price.get(j);
                    OrderExemptionView exemptionView = OrderViewFactory.createExemptionView(getContext());
                    exemptionView.setData(exemption.name, exemption.amount, false);
                    linearLayout.addView(exemptionView);
                }
            }

            if (priceStage.stageAmount != null) {
                OrderTotalPriceView totalPriceView = OrderViewFactory.createTotalPriceView(getContext());
                totalPriceView.setData(priceStage.stageAmount.name, priceStage.stageAmount.amount);
                linearLayout.addView(totalPriceView);
            }
        }
    }

    /**
     * 设置商品信息及数量
     */
    private void setOrders(OrderDetailInfo orderDetailInfo) {
        // Without seller info or items, the method returns before touching anything, so the shop
        // header and rows from an earlier call stay on screen.
        if (orderDetailInfo.sellerInfo == null || orderDetailInfo.itemInfo == null) {
            return;
        }
        shopNameText.setText(orderDetailInfo.sellerInfo.shopName);

        if (!TextUtils.isEmpty(orderDetailInfo.sellerInfo.shopUrl)) {
            shopNameText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Nav.from(getContext()).toUri(orderDetailInfo.sellerInfo.shopUrl);
                    WDUT.commitClickEvent("orderitem_toshop");
                }
            });
            shopNameArrow.setVisibility(VISIBLE);
        } else {
            // Clears any listener left by an earlier response, so a shop without a URL cannot
            // still navigate to the old one.
            shopNameText.setOnClickListener(null);
            shopNameArrow.setVisibility(GONE);
        }

        //计算宽高比
        shopLogo.setAspectRatio(1 / WDBImageRadioUtils.getImageRatio(orderDetailInfo.sellerInfo.shopLogo, 1.0F));

        shopLogo.load(orderDetailInfo.sellerInfo.shopLogo);
        // Paid items are added first and gifts after them. setItemBadgeData relies on this,
        // because it pairs child index i with itemInfo index i and so never reaches the gift rows.
        commodityLayout.removeAllViews();
        for (int i = 0; i < orderDetailInfo.itemInfo.size(); i++) {
            ItemInfo itemInfo = orderDetailInfo.itemInfo.get(i);
            CommodityDetailView commodityView = createCommodityView(itemInfo.icons, itemInfo, false);
            commodityLayout.addView(commodityView);
        }

        if (orderDetailInfo.fullGiftItems != null && !orderDetailInfo.fullGiftItems.isEmpty()) {
            for (int j = 0; j < orderDetailInfo.fullGiftItems.size(); j++) {
                ItemInfo giftItemInfo = orderDetailInfo.fullGiftItems.get(j);
                CommodityDetailView commodityView = createCommodityView(null, giftItemInfo, true);
                commodityLayout.addView(commodityView);
            }
        }
    }

    /**
     * 创建每个商品的展示view
     */
    private CommodityDetailView createCommodityView(List<IconItem> iconItems, final ItemInfo itemInfo, final boolean isGift) {
        // Each call builds a fresh row, so any field left untouched keeps the layout's default
        // text. Gift rows load headImg instead of img and never show a price, points or tags.
        CommodityDetailView commodityView = new CommodityDetailView(getContext());
        commodityView.iconImage.load(isGift ? itemInfo.headImg : itemInfo.img);
        commodityView.nameText.setText(itemInfo.itemName);
        commodityView.skuText.setText(itemInfo.itemSkuTitle);
        if (!TextUtils.isEmpty(itemInfo.price) && !isGift) {
            commodityView.priceText.setText("￥" + itemInfo.price);
        }
        // Points show as "+N积分" only for non-gift items with a non-zero point value. A value of
        // 30, for example, reads "+30积分".
        if (itemInfo.point != 0 && !isGift) {
            commodityView.integralText.setVisibility(VISIBLE);
            commodityView.integralText.setText("+" + itemInfo.point + "积分");
        } else {
            commodityView.integralText.setVisibility(GONE);
        }
        if (iconItems != null && !iconItems.isEmpty() && !isGift) {
            commodityView.tagsLayout.setVisibility(VISIBLE);
            addTags(commodityView.tagsLayout, iconItems);
        } else {
            commodityView.tagsLayout.setVisibility(GONE);
        }
        commodityView.originalPriceText.setVisibility(GONE);
        // A quantity of zero leaves the count text at its layout default instead of showing "× 0".
        if (itemInfo.quantity != 0) {
            commodityView.numText.setText("× " + itemInfo.quantity);
        }
        if (!TextUtils.isEmpty(itemInfo.presellShipTime)) {
            commodityView.deliveryTimeText.setVisibility(VISIBLE);
            commodityView.deliveryTimeText.setText(itemInfo.presellShipTime);
        } else {
            commodityView.deliveryTimeText.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(itemInfo.deliverStatusDesc)) {
            commodityView.statusText.setVisibility(VISIBLE);
            commodityView.statusText.setText(itemInfo.deliverStatusDesc);
        } else {
            commodityView.statusText.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(itemInfo.priceDesc)) {
            commodityView.setPriceDescVisible(true);
            commodityView.priceDescText.setText(itemInfo.priceDesc);
        } else {
            commodityView.setPriceDescVisible(false);
        }

        if (itemInfo.itemSpec != null) {
            commodityView.weightDescText.setVisibility(VISIBLE);
            commodityView.weightDescText.setText(itemInfo.itemSpec.content);
            // Widens the tap area of the small spec text by 50. Tapping it opens a tip dialog
            // filled from the first entry of itemSpec.tips. That list needs at least one entry,
            // and a null first entry opens the dialog with no title or text.
            TouchUtil.expendTouchArea(commodityView.weightDescText, 50);

            commodityView.weightDescText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    TipDescDialogFragment tip = new TipDescDialogFragment();

                    ItemInfo.Tip tips = itemInfo.itemSpec.tips.get(0);
                    if (tips != null) {
                        tip.setDesc(tips.content);
                        tip.setTitle(tips.title);
                    }

                    TipDescDialogFragment.showFragment(tip, getContext());
                }
            });
        } else {
            commodityView.weightDescText.setVisibility(GONE);
        }


        // The row is cleared before the buttons are added, and any button with bubble text
        // switches the row's top margin. A negative margin pulls the row up so the bubble overlaps
        // the space above it. The cast assumes the row's layout params are MarginLayoutParams.
        if (itemInfo.v2ItemButton != null && !itemInfo.v2ItemButton.isEmpty()) {
            commodityView.operationLayout.setVisibility(VISIBLE);
            commodityView.operationLayout.removeAllViews();
            boolean hasBubble = false;
            List<ItemButton> buttons = itemInfo.v2ItemButton;
            for (int j = 0; j < buttons.size(); j++) {
                ItemButton button = buttons.get(j);
                if (!TextUtils.isEmpty(button.bubbleDesc)) {
                    hasBubble = true;
                }
                View buttonView = createButtonView(button, commodityView.operationLayout);
                commodityView.operationLayout.addView(buttonView);
            }
            //重新设置距离逻辑
            //当存在气泡条件下margin为-11，不存在气泡margin为9
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) commodityView.operationLayout.getLayoutParams();
            if (hasBubble) {
                marginLayoutParams.setMargins(0, AppUtil.DensityUtil.dip2px(getContext(), -11), 0, 0);
            } else {
                marginLayoutParams.setMargins(0, AppUtil.DensityUtil.dip2px(getContext(), 9), 0, 0);
            }
        } else {
            commodityView.operationLayout.setVisibility(GONE);
            commodityView.operationLayout.removeAllViews();
        }

        if (!TextUtils.isEmpty(itemInfo.crossTaxDesc)) {
            commodityView.crossTaxText.setVisibility(VISIBLE);
            commodityView.crossTaxText.setText(itemInfo.crossTaxDesc);
        } else {
            commodityView.crossTaxText.setVisibility(GONE);
        }

        if (!TextUtils.isEmpty(itemInfo.itemTips)) {
            commodityView.itemDescText.setVisibility(VISIBLE);
            commodityView.itemDescText.setText(itemInfo.itemTips);
            if (!TextUtils.isEmpty(itemInfo.itemTipsUrl)) {
                commodityView.itemDescText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Nav.from(getContext()).toUri(itemInfo.itemTipsUrl);
                    }
                });
                //有跳转链接时添加问号图标
                Drawable drawable = getResources().getDrawable(R.drawable.wdb_order_question_mark);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                commodityView.itemDescText.setCompoundDrawables(null, null, drawable, null);
            } else {
                commodityView.setOnClickListener(null);
                commodityView.itemDescText.setCompoundDrawables(null, null, null, null);
            }
        } else {
            commodityView.itemDescText.setVisibility(GONE);
        }

        // Runs after the presell ship-time block and writes to the same text view. When both
        // values are present, the gift description is the one shown.
        if (!TextUtils.isEmpty(itemInfo.giftDesc)) {
            commodityView.deliveryTimeText.setVisibility(VISIBLE);
            commodityView.deliveryTimeText.setText(itemInfo.giftDesc);
        }

        // Gift rows open the goods-detail route with the item id under both "product_id" and
        // "itemId". Other rows navigate to the item's own URL. Both kinds record the same click
        // event with the item id.
        commodityView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGift) {
                    Map<String, String> params = new HashMap<>();
                    params.put("product_id", itemInfo.itemId);
                    params.put("itemId", itemInfo.itemId);
                    WDBRoute.goodsDetail(getContext(), params);
                } else {
                    Nav.from(getContext()).toUri(itemInfo.url);
                }
                Map<String, String> params = new HashMap<>();
                params.put("itemId", itemInfo.itemId);
                WDUT.commitClickEvent("orderitem_toitem", params);
            }
        });

        // Adds one refund line per non-null status entry, in list order. Null entries are skipped,
        // so the count shown can be lower than the list size.
        if (itemInfo.refundInfo != null &&
                itemInfo.refundInfo.refundStatusInfos != null &&
                itemInfo.refundInfo.refundStatusInfos.size() > 0
        ) {
            commodityView.refundLayout.setVisibility(VISIBLE);
            List<ItemInfo.RefundStatusInfo> refundStatusInfos = itemInfo.refundInfo.refundStatusInfos;
            for (int i = 0; i < refundStatusInfos.size(); i++) {
                ItemInfo.RefundStatusInfo refundStatusInfo = refundStatusInfos.get(i);
                if (refundStatusInfo != null) {
                    //商品多个退款信息展示
                    View refundView = createRefundView(refundStatusInfo, commodityView.refundLayout);
                    commodityView.refundLayout.addView(refundView);
                }
            }
        } else {
            commodityView.refundLayout.setVisibility(GONE);
        }
        return commodityView;
    }

    /**
     * Each refund line has grey text when the refund is finished and red text while it is still in
     * progress. The matching arrow and the hybrid jump are added only when a jump URL exists. The
     * empty listener in the other branch still makes the line clickable, so a tap on it is
     * consumed there and does not reach the commodity row's own listener.
     */
    private View createRefundView(final ItemInfo.RefundStatusInfo refundStatusInfo, LinearLayout parent) {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.wdb_order_refund_item_layout, parent, false);
        TextView refundPriceText = inflate.findViewById(R.id.tv_refund_price);

        if (!TextUtils.isEmpty(refundStatusInfo.refundDesc)) {
            refundPriceText.setVisibility(VISIBLE);
            refundPriceText.setText(refundStatusInfo.refundDesc);
        } else {
            refundPriceText.setVisibility(GONE);
        }

        TextView textView = inflate.findViewById(R.id.tv_refund_status);

        if (refundStatusInfo.finish) {
            textView.setTextColor(Color.parseColor("#999999"));
        } else {
            textView.setTextColor(Color.parseColor("#FF1F50"));
        }
        textView.setText(refundStatusInfo.refundStatus);
        if (!TextUtils.isEmpty(refundStatusInfo.refundStatusJumpAppUrl)) {
            if (refundStatusInfo.finish) {
                Drawable drawable = getResources().getDrawable(R.drawable.wdb_order_commodity_refund_gray_arrow);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.wdb_order_commodity_refund_arrow);
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
            inflate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HybridClient.request(v.getContext(), refundStatusInfo.refundStatusJumpAppUrl);
                }
            });
        } else {
            textView.setCompoundDrawables(null, null, null, null);
            inflate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }


        return inflate;
    }

    /**
     * At most four entries are considered. Text entries become red 9sp labels and icon entries
     * become square, centre-cropped images. Entries with neither text nor icon add nothing, so
     * fewer than four children can result, and then trimTags never acts.
     */
    private void addTags(LinearLayout root, List<IconItem> icons) {
        if (itemTagParams == null) {
            int height = AppUtil.DensityUtil.dip2px(getContext(), 14);
            int horPadding = AppUtil.DensityUtil.dip2px(getContext(), 3);
            itemTagParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
            itemTagParams.setMargins(0, 0, horPadding, 0);
        }
        root.removeAllViews();
        root.setVisibility(VISIBLE);
        for (int i = 0; i < 4 && i < icons.size(); i++) {
            IconItem icon = icons.get(i);
            if (!TextUtils.isEmpty(icon.text)) {
                TextView textView = new TextView(getContext());
                textView.setTextSize(9);
                textView.setText(icon.text);
                textView.setTextColor(0xfff2263f);
                textView.setGravity(Gravity.CENTER);
                textView.setIncludeFontPadding(false);
                textView.setBackgroundResource(R.drawable.wdb_order_bg_order_item_tag);
                int horPadding = AppUtil.DensityUtil.dip2px(getContext(), 3);
                textView.setPadding(horPadding, 0, horPadding, 0);
                root.addView(textView, itemTagParams);
            } else if (!TextUtils.isEmpty(icon.iconUrl)) {
                WdImageView imageView = new WDImageView(getContext());
                imageView.enableAutoRatio(1.0F);
                imageView.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                imageView.load(icon.iconUrl);
                root.addView(imageView, itemTagParams);
            }

            // While no width has been cached, every loop pass registers a one-shot global-layout
            // listener that records the row width and trims. Once the width is known, a row with
            // four children is measured with spec 0 (UNSPECIFIED) so each tag reports its natural
            // width, and is then trimmed immediately.
            int cacheWidth = cachedWidth;
            if (cacheWidth == 0) {
                root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Each listener removes itself on its first callback, so it records the
                        // width once. Because cachedWidth is static, every later row and every
                        // other instance reuses that width.
                        root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        cachedWidth = root.getWidth();
                        trimTags(4, root);
                    }
                });
            } else {
                if (root.getChildCount() == 4) {
                    root.measure(0, 0);
                    trimTags(4, root);
                }
            }
        }
    }

    /**
     * Acts only when the row holds exactly n children. It adds each child's measured width and
     * right margin, and removes the last child if the total reaches the cached width. With a
     * cached 300px and tags of 80, 80, 80 and 70 px plus four 9px margins, the total is 346, so
     * the fourth tag is dropped. Only one tag is ever removed per call.
     */
    private void trimTags(int n, LinearLayout root) {
        if (root.getChildCount() == n) {
            int total = 0;
            int i;
            for (i = 0; i < n; i++) {
                total += root.getChildAt(i).getMeasuredWidth();
                // 加上 margin
                total += ((ViewGroup.MarginLayoutParams) root.getChildAt(i).getLayoutParams()).rightMargin;
            }
            if (cachedWidth <= total) {
                root.removeViewAt(n - 1);
            }
        }

    }

    /**
     * A highLight value of 1 gives red text with a red border, and any other value gives dark text
     * with a grey border. A tap navigates to the button URL, records the title and URL, and posts
     * "order_refresh" through WDMessager. The bubble tip shows only when bubbleDesc has text.
     */
    private View createButtonView(final ItemButton button, LinearLayout parent) {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.wdb_order_view_operator_btn, parent, false);
        TextView btnTxt = inflate.findViewById(R.id.tv_deal_commodity);
        TextView bubbleText = inflate.findViewById(R.id.tv_item_btn_tip);
        btnTxt.setText(button.text);
        btnTxt.setTextSize(13);
        btnTxt.setTextColor(button.highLight == 1 ? 0xfff2263f : 0xff333333);
        btnTxt.setBackgroundResource(button.highLight == 1 ? R.drawable.wdb_order_shape_red_border : R.drawable.wdb_order_shape_gray_border);
        btnTxt.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtil.DensityUtil.dip2px(getContext(), 3), 0, 0, 0);
        inflate.setLayoutParams(layoutParams);
        btnTxt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.from(getContext()).toUri(button.url);

                Map<String, String> params = new HashMap<>();
                params.put("title", button.text);
                params.put("url", button.url);
                WDUT.commitClickEvent("orderitem_h5", params);

                WDMessager.getInstance().post("order_refresh");
            }
        });

        if (!TextUtils.isEmpty(button.bubbleDesc)) {
            bubbleText.setVisibility(VISIBLE);
            bubbleText.setText(button.bubbleDesc);
        } else {
            bubbleText.setVisibility(GONE);
        }

        return inflate;
    }

    /**
     * 填充收货信息
     */
    private void setReceivingInfo(OrderDetailInfo orderDetailInfo) {
        //地址和姓名都为空时不展示收货信息
        if (orderDetailInfo.buyerInfo == null || (TextUtils.isEmpty(orderDetailInfo.buyerInfo.address) && TextUtils.isEmpty(orderDetailInfo.buyerInfo.name))) {
            expressReceiverLayout.setVisibility(GONE);
        } else {
            expressReceiverLayout.setVisibility(VISIBLE);
            // The name and address labels come from the response's nameDesc and addressDesc with a
            // full-width colon appended. A null label would therefore become the text "null：". The
            // phone and pick-up tip lines have no label.
            setTextOrHide(expressReceiverName, orderDetailInfo.buyerInfo.nameDesc + "：", orderDetailInfo.buyerInfo.name);
            setTextOrHide(expressReceiverTelephone, orderDetailInfo.buyerInfo.telephone);
            setTextOrHide(expressReceiverAddress, orderDetailInfo.buyerInfo.addressDesc + "：", orderDetailInfo.buyerInfo.address);
            //配送时间
            setTextOrHide(expressReceiverTime, "配送时间：", orderDetailInfo.orderBasicInfo == null ? null : orderDetailInfo.orderBasicInfo.expectDeliveryTime);
            //身份证姓名
            setTextOrHide(crossTaxName, "身份证姓名：", orderDetailInfo.buyerInfo.idCardName);
            //身份证号
            setTextOrHide(expressReceiverId, "身份证号：", orderDetailInfo.buyerInfo.idCardNo);
            //营业时间
            setTextOrHide(expressReceiverBusinessTime, "营业时间：", orderDetailInfo.buyerInfo.openTime);
            //预约提货时间
            setTextOrHide(subscribePickTime, "预约提货时间：", orderDetailInfo.buyerInfo.subscribePickTime);
            setTextOrHide(zitiDesc, orderDetailInfo.buyerInfo.tip);
        }
    }

    /**
     * An empty or null text hides the view and leaves its old content unchanged. A non-empty value
     * is shown with the label in front, so ("付款时间：", "10:00") shows "付款时间：10:00".
     */
    private void setTextOrHide(TextView textView, String desc, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setVisibility(VISIBLE);
            textView.setText(desc + text);
        } else {
            textView.setVisibility(GONE);
        }
    }

    private void setTextOrHide(TextView textView, String text) {
        setTextOrHide(textView, "", text);
    }

    /**
     * 物流信息
     */
    private void setLogisticsInfo(final OrderDetailInfo orderDetailInfo) {
        if (orderDetailInfo.logisticsInfo == null) {
            logisticsLayout.setVisibility(GONE);
        } else {
            logisticsLayout.setVisibility(VISIBLE);
            String mRecentInfoContext = "";
            String mRecentInfoTime = "";
            if (orderDetailInfo.logisticsInfo.logisticRecentInfo != null) {
                mRecentInfoContext = orderDetailInfo.logisticsInfo.logisticRecentInfo.text;
                mRecentInfoTime = orderDetailInfo.logisticsInfo.logisticRecentInfo.time;
            }

            switch (orderDetailInfo.logisticsInfo.expressType) {
                case 0:
                    logisticsLayout.setVisibility(GONE);
                    break;
                case 1:
                    setNormalLogistics(mRecentInfoContext, mRecentInfoTime, "", orderDetailInfo.logisticsInfo.expressUrl, orderDetailInfo.logisticsInfo.distributor);
                    break;
                case 2:
                    setCustomLogistics("商家选择无需物流", "", false, orderDetailInfo.logisticsInfo.distributor);
                    break;
                case 3:
                    setCustomLogistics("快递公司：" + orderDetailInfo.logisticsInfo.expressName, "运单编号：" +
                            orderDetailInfo.logisticsInfo.expressNo, true, orderDetailInfo.logisticsInfo.distributor);
                    break;
                case 4:
                    setNormalLogistics("已发货物流信息", mRecentInfoTime,
                            orderDetailInfo.logisticsInfo.deliverTimesDesc, orderDetailInfo.logisticsInfo.expressUrl, orderDetailInfo.logisticsInfo.distributor);
                    break;
                case 5:
                    setCustomLogistics("商家选择自行配送", "", false, orderDetailInfo.logisticsInfo.distributor);
                    break;
            }
        }
    }

    /**
     * Switches to the custom layout and makes the arrow INVISIBLE, so it keeps its space without
     * being drawn. Only type 3, which has a real waybill, shows the tip. A rider row appears when
     * a distributor exists, and tapping it opens the dialer with the rider's phone.
     */
    private void setCustomLogistics(String logisticsName, String logisticsNumber, boolean tipsVisible, LogisticsInfo.Distributor distributor) {
        normalLogisticsLayout.setVisibility(GONE);
        customLogisticsLayout.setVisibility(VISIBLE);
        setTextOrHide(customLogisticsName, logisticsName);
        setTextOrHide(customLogisticsNumber, logisticsNumber);
        logisticsArrow.setVisibility(View.INVISIBLE);
        customLogisticsTip.setVisibility(tipsVisible ? VISIBLE : GONE);

        if (distributor != null) {

            customDistributorLayout.setVisibility(VISIBLE);
            customDistributorName.setText("配送骑手：" + distributor.name);
            customDistributorPhone.setText(distributor.phone);

            customDistributorLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialPhone(distributor.phone);
                }
            });

        } else {
            customDistributorLayout.setVisibility(GONE);
        }
    }

    /**
     * Switches to the normal layout and fills in the latest tracking text and time, each hidden
     * when empty. A tracking URL makes the whole block clickable and shows the arrow. Without a
     * URL the old listener is cleared, so a previous response's link cannot still be opened.
     */
    private void setNormalLogistics(String recentInfoContent, String recentInfoTime,
                                    String deliverTimesDesc, final String expressUrl,
                                    LogisticsInfo.Distributor distributor) {
        normalLogisticsLayout.setVisibility(VISIBLE);
        customLogisticsLayout.setVisibility(GONE);
        setTextOrHide(normalLogisticsInfo, recentInfoContent);
        setTextOrHide(normalLogisticsDate, recentInfoTime);
        logisticsNum.setText(deliverTimesDesc);
        //有物流链接时点击跳转
        if (!TextUtils.isEmpty(expressUrl)) {
            logisticsLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Nav.from(getContext()).toUri(expressUrl);
                    WDUT.commitClickEvent("order_log");
                }
            });
            logisticsArrow.setVisibility(VISIBLE);
        } else {
            logisticsLayout.setOnClickListener(null);
            logisticsArrow.setVisibility(View.INVISIBLE);
        }

        if (distributor != null) {
            normalDistributorLayout.setVisibility(VISIBLE);
            normalDistributorName.setText("配送骑手：" + distributor.name);
            normalDistributorPhone.setText(distributor.phone);

            normalDistributorLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialPhone(distributor.phone);
                }
            });
        } else {
            normalDistributorLayout.setVisibility(GONE);
        }
    }

    /**
     * Opens the dialer with "tel:" plus the given number, without checking the number first. A
     * null phone becomes "tel:null". If no activity can start, a toast is shown instead.
     */
    public void dialPhone(String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:" + phone));
            getContext().startActivity(intent);
        } catch (Exception e) {
            ToastManager.appDefaultToast(getContext(), "无法进行拨号");
        }
    }

    /**
     * Does nothing without basic info or a status description, so the previous header stays. A
     * period order with a non-empty expected delivery time shows that time, ahead of the status
     * desc line. When both are empty, the line is hidden.
     */
    private void setTopStatus(OrderDetailInfo orderDetailInfo) {
        if (orderDetailInfo.orderBasicInfo == null) {
            return;
        }
        if (orderDetailInfo.orderBasicInfo.statusDetailDesc != null) {
            stateImage.load(orderDetailInfo.orderBasicInfo.statusDetailDesc.iconUrl);
            //计算宽高比
            stateImage.setAspectRatio(1 / WDBImageRadioUtils.getImageRatio(orderDetailInfo.orderBasicInfo.statusDetailDesc.iconUrl, 1.0F));
            stateImage.setEnableAutoRatio(true);
            stateText.setText(orderDetailInfo.orderBasicInfo.statusDetailDesc.title);
            String desc = orderDetailInfo.orderBasicInfo.statusDetailDesc.desc;
            if (orderDetailInfo.orderFlagInfo != null &&
                    orderDetailInfo.orderFlagInfo.ifPeriodOrder &&
                    orderDetailInfo.periodInfo != null
                    && !TextUtils.isEmpty(orderDetailInfo.periodInfo.periodExpectDeliveryTime)) {

                remainingTimeText.setVisibility(VISIBLE);
                remainingTimeText.setText(orderDetailInfo.periodInfo.periodExpectDeliveryTime);
            } else if (!TextUtils.isEmpty(desc)) {
                remainingTimeText.setVisibility(VISIBLE);
                remainingTimeText.setText(desc);
            } else {
                remainingTimeText.setVisibility(GONE);
            }
        }
    }


    @Override
    public void setOnRetryListener(WDLoadingLayout.OnRetryListener onRetryListener) {
        this.retryListener = onRetryListener;
    }

    @Override
    public void setADData(final TransformerBehaviorResp resp) {
        if (resp == null || resp.data == null) {
            adView.setVisibility(GONE);
            return;
        }
        final TransformerResp.Data1 data = resp.data.get("orderDetailCybertron");
        if (data == null ||
                CollectionUtil.isEmpty(data.dataList) ||
                data.dataList.get(0) == null ||
                data.dataList.get(0).renderDataJson == null) {
            adView.setVisibility(GONE);
        } else {
            if ("common".equals(data.dataList.get(0).renderDataJson.sourceType)) {
                adView.setVisibility(VISIBLE);
                int padding = (int) (AppUtil.getScreenWidth(AppUtil.getAppContext()) * 48f / 750);
                int paddingTop = (int) (AppUtil.getScreenWidth(AppUtil.getAppContext()) * 216f / 750 * 18 / 216);
                adView.setPadding(padding / 2, paddingTop, padding / 2, 0);
                adView.renderImage(data.dataList.get(0).renderImage, data.dataList.get(0).redirectUrl);

                adView.setBannerClickListener(new BannerClickListener() {
                    @Override
                    public void onClick() {
                        // The click parameters repeat the exposure arguments. materialId and
                        // materialKey are added only when they have text, so an empty value never
                        // appears as a key.
                        Map<String, String> params = new HashMap<>();
                        params.put("actionName", "rs_banner");
                        params.put("url", data.dataList.get(0).redirectUrl);
                        if (!TextUtils.isEmpty(data.dataList.get(0).materialId)) {
                            params.put("materialId", data.dataList.get(0).materialId);
                        }
                        if (!TextUtils.isEmpty(data.dataList.get(0).materialKey)) {
                            params.put("materialKey", data.dataList.get(0).materialKey);
                        }
                        WDUT.commitClickEvent("orderBanner", params);
                    }
                });

                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) adView.getLayoutParams();
                layoutParams.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9);
                adView.setLayoutParams(layoutParams);

                TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder();
                HashMap<String, String> args = new HashMap<>();
                args.put("actionName", "rs_banner");
                args.put("url", data.dataList.get(0).redirectUrl);
                if (!TextUtils.isEmpty(data.dataList.get(0).materialId)) {
                    args.put("materialId", data.dataList.get(0).materialId);
                }
                if (!TextUtils.isEmpty(data.dataList.get(0).materialKey)) {
                    args.put("materialKey", data.dataList.get(0).materialKey);
                }
                traceBuilder.setEventId(2201);
                traceBuilder.setPage("order_detail");
                traceBuilder.setArg1("orderBanner");
                traceBuilder.setArgs(args);
                WDUT.commitEvent(traceBuilder);

            } else if ("h5".equals(data.dataList.get(0).renderDataJson.sourceType)) {
                adView.setVisibility(VISIBLE);
                // The "h5" type loads redirectUrl into the web view. The 9dp bottom margin is
                // applied only after rendering succeeds, so a failed render leaves the margin
                // unchanged. Any other source type hides the view.
                adView.renderWebView(data.dataList.get(0).redirectUrl);
                adView.setRenderWebViewListener(new RenderWebViewListener() {
                    @Override
                    public void onRenderSuccess() {

                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) adView.getLayoutParams();
                        layoutParams.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9);
                        adView.setLayoutParams(layoutParams);
                    }
                });
            } else {
                adView.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setItemBadgeData(Map<String, ItemBadgeQueryResponse.ItemBadgeQueryChild> childMap, OrderDetailInfo
            orderDetailInfo) {
        // Returns early when there are no badges or no rows yet. The loop stops at the smaller of
        // the row count and the item count, which leaves out the gift rows that setOrders appends
        // after the items. Badges are looked up by SKU id, then item id, then shop id. The first
        // match wins, and a row with no match keeps its current watermark.
        if (childMap == null || childMap.isEmpty()) {
            return;
        }
        if (commodityLayout == null || commodityLayout.getChildCount() == 0) {
            return;
        }

        for (int i = 0; i < commodityLayout.getChildCount() && i < orderDetailInfo.itemInfo.size(); i++) {
            View itemView = commodityLayout.getChildAt(i);
            if (itemView instanceof CommodityDetailView) {
                CommodityDetailView childItem = (CommodityDetailView) itemView;

                //依次按 skuId、itemId、shopId 查找角标数据
                ItemBadgeQueryResponse.ItemBadgeQueryChild itemBadgeQueryChild = null;
                ItemInfo itemInfo = orderDetailInfo.itemInfo.get(i);
                String itemSkuId = itemInfo.itemSkuId;
                if (!TextUtils.isEmpty(itemSkuId)) {
                    itemBadgeQueryChild = childMap.get(itemSkuId);
                }
                if (itemBadgeQueryChild == null && !TextUtils.isEmpty(itemInfo.itemId)) {
                    itemBadgeQueryChild = childMap.get(itemInfo.itemId);
                }
                if (itemBadgeQueryChild == null && !TextUtils.isEmpty(orderDetailInfo.sellerInfo.shopId)) {
                    itemBadgeQueryChild = childMap.get(orderDetailInfo.sellerInfo.shopId);
                }

                if (itemBadgeQueryChild != null) {
                    childItem.setWaterMarkData(itemBadgeQueryChild);
                }
            } else {
                Log.e("OrderWaterMark", "child 不是商品View");
            }
        }
    }

    // 状态 0、10 的二维码用深色绘制，其余用浅色
    private int getStatusColor(int ecodeStatus) {
        switch (ecodeStatus) {
            case 0:
            case 10:
                return 0xff444444;
        }
        return 0xffccced4;
    }

    /**
     * An inner, non-static class, so it can call createQrBitmap on the enclosing view.
     * setQrDetails keeps the list it is given, so the callback's expand flags and the adapter
     * share the same QrCodeDetail objects. The list must not be null, since getItemCount reads its
     * size.
     */
    public class QrCodeAdapter extends RecyclerView.Adapter {

        private List<EcodeInfo.QrCodeDetail> qrDetails = new ArrayList<>();

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            bindQrViewHolder((QrCodeViewHolder) holder, position);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return createQrViewHolder(parent, viewType);
        }

        public QrCodeViewHolder createQrViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new QrCodeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_order_item_qr_layout, parent, false));
        }

        /**
         * Regenerates the QR bitmap on every bind. Statuses 0 and 10 hide the overlay with
         * INVISIBLE, and statuses 20, 30, 40 and 50 each show their own stamp. Any other status
         * leaves the overlay as the recycled holder last had it.
         */
        public void bindQrViewHolder(@NonNull QrCodeViewHolder holder, int position) {
            holder.qrImage.setImageBitmap(createQrBitmap(qrDetails.get(position), holder.qrImage));
            switch (qrDetails.get(position).status) {
                case 0:
                case 10:
                    holder.statusImage.setVisibility(INVISIBLE);
                    break;
                case 20:
                    holder.statusImage.setImageResource(R.drawable.wdb_order_qr_refund);
                    holder.statusImage.setVisibility(VISIBLE);
                    break;
                case 30:
                    holder.statusImage.setImageResource(R.drawable.wdb_order_qr_refunded);
                    holder.statusImage.setVisibility(VISIBLE);
                    break;
                case 40:
                    holder.statusImage.setImageResource(R.drawable.wdb_order_qr_invalid);
                    holder.statusImage.setVisibility(VISIBLE);
                    break;
                case 50:
                    holder.statusImage.setImageResource(R.drawable.wdb_order_qr_used);
                    holder.statusImage.setVisibility(VISIBLE);
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return qrDetails.size();
        }

        public void setQrDetails(List<EcodeInfo.QrCodeDetail> qrDetails) {
            this.qrDetails = qrDetails;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the QR image and the status overlay found in wdb_order_item_qr_layout, so binding does
     * not repeat the view lookups.
     */
    public class QrCodeViewHolder extends RecyclerView.ViewHolder {

        ImageView qrImage;
        ImageView statusImage;

        public QrCodeViewHolder(@NonNull View itemView) {
            super(itemView);
            qrImage = itemView.findViewById(R.id.qr_code_img);
            statusImage = itemView.findViewById(R.id.iv_qr_code_status);
        }
    }
}
