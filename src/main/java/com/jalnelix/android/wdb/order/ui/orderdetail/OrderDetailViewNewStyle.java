/*
 * Renders one order's detail screen into a layout inflated into this view: the constructor finds
 * every child view once, and setData fills each block from a single OrderDetailInfo, showing or
 * hiding blocks by which fields are present. Most blocks clear their dynamic children before
 * rebuilding them. They attach listeners that navigate through Nav, dial, copy to the clipboard,
 * open dialogs or send tracking events. Ads and item badges arrive separately through setADData
 * and setItemBadgeData. The badge pass indexes the product rows that setOrders built, so it must
 * run after setData. Ticket pages live in a ViewPager2 fed by the inner QrCodeAdapter, and a
 * page-change callback keeps the ticket-code list and the saveable snapshot in step with the page
 * on screen.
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
import android.text.Spannable;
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
import com.jalnelix.android.lib.vicon.VIcon;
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
import com.jalnelix.transaction.util.TransactionUtil;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.common.UiUtils;
import melrelor.order.PicAdapter;

/**
 * 页面：订单详情页
 */
public class OrderDetailViewNewStyle extends OrderDetailBaseView {

    // 订单状态
    private WDImageView stateImg;
    /**
     * Set from statusDetailDesc.title. The remainingTimeText below it shows either a period-order
     * delivery time or the status description, with the period time taking precedence in
     * setTopStatus.
     */
    private TextView stateText;
    private TextView remainingTimeText;
    // 自动退款,投诉
    private LinearLayout errorStatusLayout;
    /**
     * These rows sit inside errorStatusLayout. setErrorStatus hides that parent first and shows it
     * again if either the auto-refund row or the complaint row has data, so each row only controls
     * its own visibility.
     */
    private LinearLayout autoRefundLayout;
    private LinearLayout complainLayout;
    private TextView autoRefundText;
    private TextView complainText;

    // 广告
    private TransformerADView weexView;

    // 自提信息
    private LinearLayout pickUpLayout;
    /**
     * Filled from pickUpInfo: the title, the pickup code and the tips line. The whole pickUpLayout
     * is GONE when pickUpInfo is null.
     */
    private TextView pickUpTitle;
    private TextView pickUpText;
    private TextView pickUpTips;

    // 物流信息
    private RelativeLayout logisticsMessageLayout;
    /**
     * The normal* views form the tracked-express layout used by showExpressLogistics, and the
     * custom* views form the courier layout used by showCourierLogistics. Both methods set one of
     * the two layouts VISIBLE and the other GONE.
     */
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
    private TextView customDistributorName;
    private TextView customDistributorPhone;
    /**
     * logisticsMessageNum carries the extra text passed to showExpressLogistics, which is
     * deliverTimesDesc for one express type and empty for the other. logisticsArrow is visible
     * only when the express block has a link to open.
     */
    private TextView logisticsMessageNum;
    private ImageView logisticsArrow;

    // 运费保障
    private RelativeLayout freightInsuranceLayout;
    /**
     * Filled by setFreightInsurance from expressInsurance. The status label and the whole-row link
     * both come from the first entry of its action list.
     */
    private TextView freightInsuranceTitle;
    private TextView freightInsuranceDesc;
    private TextView freightInsuranceStatus;

    // 核销码
    private LinearLayout qrCodeRootLayout;
    /**
     * qrCodeContent holds the ticket pager, counter and code list. shopInfoFrame below can make
     * the shared root visible on its own when there is no ticket data.
     */
    private LinearLayout qrCodeContent;
    private FrameLayout shopInfoFrame;
    private TextView cardShopName;
    private TextView cardShopAddress;
    private TextView ticketNum;
    private TextView ticketUseTime;
    /**
     * Visible only while the page on screen has status 0 or 10. It saves a capture of
     * saveQrLayout, not of the pager, so what is saved is the snapshot area that setSaveQrInfo
     * fills.
     */
    private TextView saveQrCodeButton;
    /**
     * Holds one TicketView per ticket code of the current page. The child order must match the
     * ecodes index, because collapsing removes children by index from the end down to
     * minTicketCount.
     */
    private LinearLayout ticketsContent;
    private LinearLayout operationAllTicket;
    private TextView seeAllTicket;
    private ImageView seeAllTicketImg;
    private LinearLayout ticketQrLayout;
    private ImageView leftNextQr;
    private ViewPager2 qrCodeViewPager;
    /**
     * Kept so that a later setQRCode can unregister the previous callback before registering its
     * own. Without this, each rebind would add another callback that also reacts to page changes
     * and writes into the same views.
     */
    private ViewPager2.OnPageChangeCallback qrPageChangeCallback;
    private ImageView rightNextQr;

    // ----核销码取件码区域-----
    private LinearLayout saveQrLayout;
    /**
     * saveCodeLayout receives at most three bold code titles from setSaveQrInfo. saveTimeText
     * repeats the page's validity text, and toOrderTipText appears only when codes were cut off.
     */
    private LinearLayout saveCodeLayout;
    private ImageView saveQrImg;
    private TextView saveTimeText;
    private TextView toOrderTipText;
    // -----------------------
    // 【收货人】模块
    private LinearLayout expressReceiverLayout;
    private TextView expressReceiverName;
    private TextView expressReceiverTelephone;
    private TextView expressReceiverAddress;
    private LinearLayout expressReceiverAddressLayout;
    /**
     * Starts INVISIBLE, so it keeps its space in the row. It becomes visible only when setAddress
     * finds that the address wraps past one line.
     */
    private VIcon expressReceiverExpand;
    private TextView crossTaxName;
    private TextView expressReceiverId;
    private TextView expressReceiverBusinessTime;
    private TextView subscribePickTime;
    private TextView ziTiDesc;//自提描述。
    private TextView expressReceiverTime;

    // 【顾客订制】模块
    private LinearLayout expressCustomLayout;
    private LinearLayout telephoneNumLayout;
    private TextView telephoneNum;
    private LinearLayout customLayout;
    private TextView firstCustomInfo;
    private LinearLayout customInfoLayout;
    private LinearLayout customInfoMoreLayout;
    /**
     * One LayoutParams object shared by every custom-info row and image strip. It is built on the
     * first setCustomInfos with 30dp left and 9dp top margins, then reused unchanged by later
     * calls.
     */
    private LinearLayout.LayoutParams itemLayoutParams = null;

    /**
     * Shown only for orderKind 2 or 5 with more than five custom entries. setCustomInfos hides it
     * at the start of every bind, so a stale see-all button cannot survive a rebind with fewer
     * entries.
     */
    private LinearLayout firstCustomInfoActionLayout;
    private TextView firstCustomInfoAction;

    // 【标题】模块
    private WDImageView shopLogo;
    /**
     * Loaded and shown only when sellerInfo.purpleLogo is non-empty, otherwise GONE.
     */
    private WDImageView purpleVipSign;
    private TextView shopNameText;
    private ImageView shopNameArrow;

    // 【商品】模块
    private LinearLayout commodityTotalLayout;

    // 【费用明细】模块
    private LinearLayout priceDetailLayout;

    // 【买家备注】模块
    private LinearLayout buyerMessageLayout;
    /**
     * Filled through setTextOrHide with the labels 买家微信号： and 买家备注：. Each one hides itself when
     * its value is empty.
     */
    private TextView buyerWxNum;
    private TextView buyerExtraMessage;

    // 【客户累计】模块
    private ConsumerAccumulateView consumerAccumulateView;

    // 【操作】模块
    // 操作大按钮
    private LinearLayout operateContent;
    /**
     * Each contact button's label is read as child index 1 of its layout and cast to TextView, so
     * the layout must keep a TextView at that position. The WDImageView beside it holds the button
     * icon.
     */
    private LinearLayout operateLeft;
    private WDImageView iconLeft;
    private LinearLayout operateRight;
    private WDImageView iconRight;

    // 操作小按钮
    private LinearLayout helpBtnLayout;
    /**
     * Shows the text of the first helpButton entry. The row opens that entry's url through
     * HybridClient rather than Nav.
     */
    private TextView helpBtnText;

    // 【订单信息】模块
    private View orderInfoList;
    /**
     * Hidden together with orderInfoList when orderBasicInfo is missing, and shown with it
     * otherwise.
     */
    private View orderInfoListTopDivider;
    /**
     * orderMoreExpand and orderMoreLayout swap visibility. Each bind collapses the extra rows and
     * shows the expander, and one tap reveals the rows; no code collapses them again until the
     * next bind.
     */
    private View orderMoreExpand;
    private View orderMoreLayout;
    private VIcon orderIconExpand;

    // 订单基本信息
    private TextView orderNum;
    /**
     * Copies the orderId as a string, shows a toast and commits an order_copy click event.
     */
    private TextView copyOrder;

    /**
     * Shown only when orderBasicInfo.itemSnapShot is non-empty. gotoSnapshot then navigates to
     * itemSnapShotUrl.
     */
    private LinearLayout snapshotContent;
    private TextView snapshotName;
    private TextView gotoSnapshot;
    private TextView orderRank;
    private TextView orderPayPath;
    private TextView orderSubmitTime;
    private TextView orderPayTime;
    private TextView orderDeliveryTime;
    private TextView orderCloseTime;
    private TextView orderSuccessTime;

    /**
     * 商品行标签个数，实际最多展示 maxIconCount + 1 个
     */
    final int maxIconCount = 3;
    /**
     * 默认展示的核销码个数，超过时展示“查看全部”
     */
    private final int minTicketCount = 2;

    /**
     * One LayoutParams object shared by every tag view, created on the first addItemTags call with
     * a 14dp height and a 3dp right margin. trimOverflowChildren adds that margin into its width
     * total.
     */
    private LinearLayout.LayoutParams tagLayoutParams = null;

    private WDLoadingLayout.OnRetryListener retryListener;

    /**
     * 订单详情来源，为2时不展示广告
     */
    private final int sourceType;
    /**
     * Hidden in initViews and shown by setMidSkip only when midSkipInfo has a non-empty image URL.
     */
    private WDImageView midSkipImg;

    /**
     * Views are inflated and bound before sourceType is assigned. initViews does not read
     * sourceType; only setADData does, so this order is harmless.
     */
    public OrderDetailViewNewStyle(Context context, int sourceType) {
        super(context);
        initViews();
        this.sourceType = sourceType;
    }

    /**
     * 初始化UI
     */
    private void initViews() {
        // 解析xml
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_order_view_order_detail_new_style, this);

        // 订单状态图标
        stateImg = findViewById(R.id.order_detail_state_img);
        // 订单状态说明
        stateText = findViewById(R.id.order_detail_state_txt);
        // 自动退款，投诉
        errorStatusLayout = findViewById(R.id.ll_error_status);
        // Every findViewById call here searches the tree just inflated into this view. An id
        // missing from that layout yields null, which fails on the first call that uses the view.
        autoRefundLayout = findViewById(R.id.ll_auto_refund);
        complainLayout = findViewById(R.id.ll_complain);
        autoRefundText = findViewById(R.id.tv_auto_refund);
        complainText = findViewById(R.id.tv_complain);
        // 倒计时
        remainingTimeText = findViewById(R.id.order_detail_remaining_time_txt);
        // 自提信息模块
        pickUpLayout = findViewById(R.id.pick_up_ll);
        pickUpTitle = findViewById(R.id.pick_up_title_tv);
        pickUpText = findViewById(R.id.pick_up_tv);
        pickUpTips = findViewById(R.id.pick_up_tips_tv);

        // 物流信息模块
        logisticsMessageLayout = findViewById(R.id.logistics_message_ll);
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

        logisticsMessageNum = findViewById(R.id.logistics_message_num);
        logisticsArrow = findViewById(R.id.iv_logistics_arrow);

        // 运费保障模块
        freightInsuranceLayout = findViewById(R.id.freight_insuranc_content);
        freightInsuranceTitle = findViewById(R.id.freight_insuranc_title_tv);
        freightInsuranceDesc = findViewById(R.id.freight_insuranc_desc_tv);
        freightInsuranceStatus = findViewById(R.id.freight_insuranc_status_tv);

        // 下票区域
        qrCodeRootLayout = findViewById(R.id.qr_code_root_ll);
        qrCodeContent = findViewById(R.id.qr_code_content);
        // 商铺信息
        shopInfoFrame = findViewById(R.id.card_shop_info_fl);
        cardShopName = findViewById(R.id.card_shop_name_tv);
        cardShopAddress = findViewById(R.id.card_shop_address_tv);
        // 有效期
        ticketNum = findViewById(R.id.tv_ticket_num);
        ticketUseTime = findViewById(R.id.tv_ticket_use_time);
        // 保存按钮
        saveQrCodeButton = findViewById(R.id.tv_save_qr_code);
        // 核销码列表
        ticketsContent = findViewById(R.id.tickets_content);
        operationAllTicket = findViewById(R.id.fl_operation_all_ticket);
        seeAllTicket = findViewById(R.id.see_all_ticket);
        seeAllTicketImg = findViewById(R.id.see_all_ticket_img);
        // 二维码区域
        ticketQrLayout = findViewById(R.id.ticket_qr_ll);
        leftNextQr = findViewById(R.id.left_next_qr);
        // viewpage用来放二维码
        qrCodeViewPager = findViewById(R.id.qr_code_viewpage);

        rightNextQr = findViewById(R.id.right_next_qr);

        // 【收货人】模块
        expressReceiverLayout = findViewById(R.id.express_receiver_ll);
        expressReceiverName = findViewById(R.id.express_receiver_name);
        expressReceiverTelephone = findViewById(R.id.express_receiver_telephone);
        expressReceiverAddress = findViewById(R.id.express_receiver_address);
        expressReceiverAddressLayout = findViewById(R.id.express_receiver_address_ll);
        expressReceiverExpand = findViewById(R.id.express_receiver_expand);
        crossTaxName = findViewById(R.id.cross_tax_name);
        expressReceiverId = findViewById(R.id.express_receiver_id);
        expressReceiverBusinessTime = findViewById(R.id.express_receiver_business_time);
        subscribePickTime = findViewById(R.id.subscribe_pick_time);
        ziTiDesc = findViewById(R.id.tv_ziti_desc);
        expressReceiverTime = findViewById(R.id.express_receiver_time);

        // 【顾客订制】模块
        expressCustomLayout = findViewById(R.id.express_custom_ll);
        telephoneNumLayout = findViewById(R.id.ll_telephone_num);
        telephoneNum = findViewById(R.id.tv_telephone_num);
        customLayout = findViewById(R.id.custom_ll);
        firstCustomInfo = findViewById(R.id.tv_first_custom_info);
        customInfoLayout = findViewById(R.id.custom_info_ll);
        customInfoMoreLayout = findViewById(R.id.custom_info_more_ll);

        firstCustomInfoActionLayout = findViewById(R.id.ll_first_custom_info_action);
        firstCustomInfoAction = findViewById(R.id.tv_first_custom_info_action);

        // 【标题】模块
        shopLogo = findViewById(R.id.iv_shop_logo);
        purpleVipSign = findViewById(R.id.purple_vip_sign);
        shopNameText = findViewById(R.id.txt_shop_name);
        shopNameArrow = findViewById(R.id.iv_shop_name_arrow);

        // 【商品】模块
        commodityTotalLayout = findViewById(R.id.commodity_total_ll);

        // 【费用明细】模块
        priceDetailLayout = findViewById(R.id.ll_price_detail);

        // 【买家备注】模块
        buyerMessageLayout = findViewById(R.id.buyer_message_ll);
        buyerWxNum = findViewById(R.id.buyer_wx_num);
        buyerExtraMessage = findViewById(R.id.buyer_extra_message);

        // 【客户累计】模块
        consumerAccumulateView = findViewById(R.id.contact_wechat_view);

        // 【操作】模块
        operateContent = findViewById(R.id.operate_content);
        operateLeft = findViewById(R.id.operate_left);
        iconLeft = findViewById(R.id.icon_left);
        operateRight = findViewById(R.id.operate_right);
        iconRight = findViewById(R.id.icon_right);

        helpBtnLayout = findViewById(R.id.help_btn_ll);
        helpBtnText = findViewById(R.id.help_btn_tv);

        // 【订单信息】模块
        orderInfoList = findViewById(R.id.order_info_list);
        orderInfoListTopDivider = findViewById(R.id.order_info_list_top_divider);
        orderMoreExpand = findViewById(R.id.order_more_expand);
        orderMoreLayout = findViewById(R.id.order_more_ll);
        orderIconExpand = findViewById(R.id.order_icon_expand);

        // 订单基本信息
        orderNum = findViewById(R.id.order_num);
        copyOrder = findViewById(R.id.copy_order);

        snapshotContent = findViewById(R.id.snapshot_content);
        snapshotName = findViewById(R.id.tv_snapshot_name);
        gotoSnapshot = findViewById(R.id.tv_got_to_snapshot);
        orderRank = findViewById(R.id.order_rank);
        orderPayPath = findViewById(R.id.order_pay_path);
        orderSubmitTime = findViewById(R.id.order_submit_time);
        orderPayTime = findViewById(R.id.order_pay_time);
        orderDeliveryTime = findViewById(R.id.order_delivery_time);
        orderCloseTime = findViewById(R.id.order_close_time);
        orderSuccessTime = findViewById(R.id.order_success_time);
        // 广告
        weexView = findViewById(R.id.weex_view);

        // ----核销码取件码区域-----
        saveQrLayout = findViewById(R.id.save_qr_ll);
        saveQrImg = findViewById(R.id.save_qr_img);
        saveCodeLayout = findViewById(R.id.save_code_ll);
        saveTimeText = findViewById(R.id.save_time_tv);
        toOrderTipText = findViewById(R.id.to_order_tip_tv);
        // ----

        midSkipImg = findViewById(R.id.ImageView_MidSkip);
        // Hidden from the start so the image takes no space until setMidSkip receives midSkipInfo
        // with an image.
        midSkipImg.setVisibility(GONE);

        // Both expand icons use the same glyph string and the gray 0xFF999999. The receiver icon
        // starts INVISIBLE rather than GONE, so the address row keeps its width before setAddress
        // decides.
        expressReceiverExpand.setIconData("&#xe733;");
        expressReceiverExpand.setColor(0xFF999999);
        expressReceiverExpand.setVisibility(INVISIBLE);

        orderIconExpand.setIconData("&#xe733;");
        orderIconExpand.setColor(0xFF999999);
    }

    /**
     * 设置订单数据
     */
    @Override
    public void setData(OrderDetailInfo orderDetailInfo) {
        // A null order returns at once and leaves every block as it was. The blocks are filled
        // independently of each other, but setOrders builds the product rows that setItemBadgeData
        // later matches by index, so badges must be applied after this call.
        if (orderDetailInfo == null) return;

        // 【订单状态】模块
        setTopStatus(orderDetailInfo);

        // 自动退款，投诉
        setErrorStatus(orderDetailInfo);

        // 自提信息模块
        setPickUpInfo(orderDetailInfo);

        // 物流信息模块
        setLogisticsInfo(orderDetailInfo);

        // 【收货人】模块
        setReceivingInfo(orderDetailInfo);

        // 【顾客订制】模块
        setCustomInfos(orderDetailInfo);

        // 运费保障模块
        setFreightInsurance(orderDetailInfo);

        // 下票区域
        setQRCode(orderDetailInfo);

        // 【商品】模块
        setOrders(orderDetailInfo);

        // 【费用明细】模块
        setPriceDetail(orderDetailInfo);

        // 【买家备注】模块
        setBuyerMarker(orderDetailInfo);

        // 【客户累计】模块
        setConsumerAccumulate(orderDetailInfo);

        // 【操作】模块
        // 操作大按钮
        setLeftAndRightOperateButton(orderDetailInfo);


        // 【订单信息】模块
        setOrderInfoList(orderDetailInfo);

        // 中部跳转图
        setMidSkip(orderDetailInfo);
    }

    /**
     * isEmpty combines three checks: no order, no midSkipInfo, or an empty img. In any of these
     * cases the image is hidden and url stays null; otherwise the skipUrl is captured.
     */
    private void setMidSkip(OrderDetailInfo orderDetailInfo) {
        boolean isEmpty = orderDetailInfo == null || orderDetailInfo.midSkipInfo == null || TextUtils.isEmpty(orderDetailInfo.midSkipInfo.img);
        final String url = isEmpty ? null : orderDetailInfo.midSkipInfo.skipUrl;
        if (isEmpty) {
            midSkipImg.setVisibility(GONE);
        } else {
            // Exposure is reported on every bind that shows the image, before the image load is
            // started.
            trackMidSkipExposure(url);
            midSkipImg.load(orderDetailInfo.midSkipInfo.img);
            midSkipImg.setVisibility(VISIBLE);
        }
        // The listener closes over the url captured at this bind, so a later bind replaces it with
        // that bind's URL. A tap navigates first and then logs the click.
        midSkipImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Nav.from(getContext()).toUri(url);
                trackMidSkipClick(url);
            }
        });
    }

    /**
     * Sends the URL as the only parameter of an order_mid_skip exposure on the current page. Any
     * Throwable is caught and dropped, so a tracking failure cannot interrupt rendering.
     */
    private void trackMidSkipExposure(String url) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("url", url);
            WDUT.trackExposure(params, WDUT.getCurrentPage(), "order_mid_skip");
        } catch (Throwable e) {
        }
    }

    /**
     * Same pattern for the click: one url parameter under order_mid_skip, with every Throwable
     * swallowed so that navigation, which has already happened, is unaffected.
     */
    private void trackMidSkipClick(String url) {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("url", url);
            WDUT.trackClickEvent("order_mid_skip", params);
        } catch (Throwable e) {
        }
    }

    /**
     * 设置【客户累计】模块
     *
     * @param orderDetailInfo 订单信息
     */
    private void setConsumerAccumulate(OrderDetailInfo orderDetailInfo) {
        // Visibility depends on weChatInfo alone. When weChatInfo is present the whole object goes
        // to ConsumerAccumulateView, which does its own rendering.
        WeChatInfo weChatInfo = orderDetailInfo.weChatInfo;
        if (weChatInfo != null) {
            consumerAccumulateView.setVisibility(VISIBLE);
            consumerAccumulateView.setData(weChatInfo);
        } else {
            consumerAccumulateView.setVisibility(GONE);
        }
    }

    // 创建标题
    private TextView createBoldTitle(String text, View view) {
        // The view argument is used only for its Context. The title is 18sp bold in 0xFF333333 and
        // gets no layout params here, so the parent applies its defaults when the title is added.
        TextView textView = new TextView(view.getContext());
        textView.setTextColor(Color.parseColor("#FF333333"));
        textView.setTextSize(18);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setText(text);
        return textView;
    }

    // 设置保存区域的券码状态和二维码
    private void setSaveQrInfo(EcodeInfo.QrCodeDetail qrDetail) {
        // Redraws the saveable snapshot for one ticket page: the QR image, up to three code
        // titles, the validity text, the save button and the overflow tip. It is called from the
        // pager callback each time a page is selected.
        saveQrImg.setImageBitmap(createQrBitmap(qrDetail, saveQrImg));

        // Cleared first because this method runs on every page change and would otherwise stack
        // titles from earlier pages.
        saveCodeLayout.removeAllViews();
        // 如果核销码数量太多，最多只展示3个
        for (int i = 0; qrDetail.ecodes != null && i < qrDetail.ecodes.size() && i < 3; i++) {
            // Numbering is used only when the page has several codes. Two codes give 券码1：… and
            // 券码2：…, while a single code gives 券码：… . The loop stops after three titles, so a page
            // with five codes shows three.
            if (qrDetail.ecodes.size() > 1) {
                saveCodeLayout.addView(createBoldTitle("券码" + (i + 1) + "：" + qrDetail.ecodes.get(i).code, saveCodeLayout));
            } else {
                saveCodeLayout.addView(createBoldTitle("券码：" + qrDetail.ecodes.get(i).code, saveCodeLayout));
            }
        }

        saveTimeText.setText(qrDetail.validTime);

        // Statuses 0 and 10 count as valid here, as in statusColor and bindQrItem. INVISIBLE
        // rather than GONE keeps the button's space, so the snapshot layout does not shift between
        // pages.
        if (qrDetail.status == 10 || qrDetail.status == 0) {
            // 内容有效
            saveQrCodeButton.setVisibility(VISIBLE);
        } else {
            // 内容无效
            saveQrCodeButton.setVisibility(INVISIBLE);
        }

        // The tip appears only when codes were cut off by the three-title limit. For example, four
        // codes show three titles plus this tip, and three codes show no tip.
        if (qrDetail.ecodes != null && qrDetail.ecodes.size() > 3) {
            toOrderTipText.setVisibility(VISIBLE);
        } else {
            toOrderTipText.setVisibility(GONE);
        }
    }

    // 设置自提信息模块
    private void setPickUpInfo(OrderDetailInfo orderDetailInfo) {
        // A non-null pickUpInfo shows title, code and tips as given. An empty field still shows
        // the layout, just with that line blank.
        if (orderDetailInfo.pickUpInfo != null) {
            PickUpInfo pickUpInfo = orderDetailInfo.pickUpInfo;
            pickUpLayout.setVisibility(VISIBLE);
            pickUpTitle.setText(pickUpInfo.title);
            pickUpText.setText(pickUpInfo.code);
            pickUpTips.setText(pickUpInfo.tips);
        } else {
            pickUpLayout.setVisibility(GONE);
        }
    }

    /**
     * 将View截取为Bitmap
     *
     * @param view 需要截取View
     * @return 截图
     */
    private Bitmap captureView(View view) {
        // Draws the view into a new ARGB_8888 bitmap of its current size, so the view must already
        // be laid out; Bitmap.createBitmap rejects a zero width or height. Each pixel takes four
        // bytes, so a 1000x1500 capture needs about 6 MB.
        Bitmap viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBitmap);
        view.draw(canvas);
        return viewBitmap;
    }

    /**
     * 设置下票内容
     *
     * @param orderDetailInfo 订单信息
     */
    private void setQRCode(final OrderDetailInfo orderDetailInfo) {
        // The root starts hidden. Either ticket data or shop info further down makes it visible
        // again, so an order with neither ends with the whole area gone.
        qrCodeRootLayout.setVisibility(View.GONE);
        final EcodeInfo ecodeInfo = orderDetailInfo.ecodeInfo;
        final ShopInfo shopInfo = orderDetailInfo.shopInfo;
        // 设置核销码
        if (ecodeInfo != null) {
            // saveQrLayout is the snapshot area outside the pager. The save button captures it,
            // and setSaveQrInfo refills it for each page shown.
            saveQrLayout.setVisibility(View.VISIBLE);
            final List<EcodeInfo.QrCodeDetail> qrDetails = ecodeInfo.qrCodeDetails;
            qrCodeRootLayout.setVisibility(View.VISIBLE);
            qrCodeContent.setVisibility(View.VISIBLE);
            ticketQrLayout.setVisibility(View.VISIBLE);

            // A new adapter is created on each bind. setQrDetails stores the given list reference,
            // and the callback below writes expand state back into those same QrCodeDetail
            // objects.
            final QrCodeAdapter adapter = new QrCodeAdapter();
            qrCodeViewPager.setAdapter(adapter);
            // 这里将二维码的数据传给PageAdapter,做一些赋值操作
            adapter.setQrDetails(qrDetails);

            // 设置页面变化的监听
            if (qrPageChangeCallback != null) {
                // Removes the callback from an earlier bind so that only the new one reacts to
                // page changes.
                qrCodeViewPager.unregisterOnPageChangeCallback(qrPageChangeCallback);
            }
            // On each page change this callback updates, in order: arrow clickability and images,
            // the n/total counter, the validity text, the ticket-code list with its toggle, and
            // finally the save area. position indexes qrDetails directly.
            qrPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(final int position) {
                    super.onPageSelected(position);

                    // 第一页
                    if (position == 0) {
                        // First page: the left arrow is disabled and shown gray. A single page
                        // also takes this branch, but with one page both arrows are already hidden
                        // below.
                        leftNextQr.setClickable(false);
                        rightNextQr.setClickable(true);

                        leftNextQr.setImageResource(R.drawable.wdb_order_left_coupon_gray_arrow);
                        rightNextQr.setImageResource(R.drawable.wdb_order_right_coupon_black_arrow);
                    }
                    // 最后一页
                    else if (position == qrDetails.size() - 1) {
                        // Last page of several: the right arrow is disabled and gray instead. Any
                        // middle page enables both arrows in the branch below.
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

                    // 设置二维码变化
                    ticketNum.setText("核销码（" + (position + 1) + "/" + qrDetails.size() + "）");
                    // 设置有效期
                    ticketUseTime.setText(qrDetails.get(position).validTime);
                    // 设置票码，可能有多张
                    ticketsContent.removeAllViews();
                    // ecodes is captured for the toggle listener below, which builds and removes
                    // TicketViews at the same indexes as this list.
                    final List<Encode> ecodes = qrDetails.get(position).ecodes;
                    if (!CollectionUtil.isEmpty(ecodes)) {
                        ticketsContent.removeAllViews();

                        ticketsContent.setVisibility(View.VISIBLE);
                        // Shows the first minTicketCount (2) codes, or every code when this page's
                        // showHideAllCodesBottom flag was left expanded. The break ends the loop
                        // at the list size, so a page with one code adds a single view.
                        for (int i = 0; i < minTicketCount || qrDetails.get(position).showHideAllCodesBottom; i++) {
                            if (i >= ecodes.size()) {
                                break;
                            }

                            Encode encode = ecodes.get(i);
                            TicketView ticketView = new TicketView(getContext());
                            ticketView.bindTicket(i, encode);

                            ticketsContent.addView(ticketView);
                        }

                        // The toggle appears only when a page has more than two codes. Its label
                        // and arrow angle follow the stored flag, so a page left expanded comes
                        // back showing 收起 with the arrow turned 180 degrees.
                        if (qrDetails.get(position).ecodes.size() > minTicketCount) {
                            operationAllTicket.setVisibility(View.VISIBLE);
                            if (qrDetails.get(position).showHideAllCodesBottom) {
                                seeAllTicket.setText("收起");

                                rotateView(seeAllTicketImg, 180);
                            } else {
                                seeAllTicket.setText("查看全部");

                                rotateView(seeAllTicketImg, 0);
                            }

                            // Replaced on every page change, so the listener always closes over
                            // the current position and its ecodes.
                            operationAllTicket.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Expanding appends views for indexes 2 onward. Collapsing
                                    // removes child indexes from the last down to 2, which depends
                                    // on ticketsContent holding exactly one view per code in list
                                    // order. For example, five codes: expanding adds indexes 2–4,
                                    // and collapsing removes 4, then 3, then 2.
                                    if (!qrDetails.get(position).showHideAllCodesBottom) {
                                        // 展开剩余核销码
                                        for (int i = minTicketCount; i < ecodes.size(); i++) {
                                            Encode encode = ecodes.get(i);
                                            TicketView ticketView = new TicketView(getContext());
                                            ticketView.bindTicket(i, encode);
                                            ticketsContent.addView(ticketView);
                                        }

                                        seeAllTicket.setText("收起");

                                        rotateView(seeAllTicketImg, 180);

                                        // The flag lives on the data object, so the expanded state
                                        // survives swiping away from this page and back during the
                                        // same bind.
                                        qrDetails.get(position).showHideAllCodesBottom = true;
                                    } else {
                                        for (int i = ecodes.size() - 1; i >= minTicketCount; i--) {
                                            ticketsContent.removeViewAt(i);
                                        }

                                        seeAllTicket.setText("查看全部");

                                        rotateView(seeAllTicketImg, 0);

                                        qrDetails.get(position).showHideAllCodesBottom = false;
                                    }
                                }
                            });
                            // Enlarges the toggle's touch area through UiUtils with an amount of
                            // 30, making the small label easier to tap.
                            UiUtils.expandTouchArea(operationAllTicket, 30);
                        } else {
                            operationAllTicket.setVisibility(View.GONE);
                        }
                    } else {
                        // 没有票号
                        ticketsContent.setVisibility(View.GONE);
                        operationAllTicket.setVisibility(View.GONE);
                    }

                    // Refreshes the saveable snapshot for the page just selected, so the save
                    // button always captures the code on screen.
                    setSaveQrInfo(ecodeInfo.qrCodeDetails.get(position));
                }
            };
            qrCodeViewPager.registerOnPageChangeCallback(qrPageChangeCallback);

            // With zero or one page the arrows are hidden and swiping is turned off. With more
            // pages both arrows appear and swiping is enabled.
            if (ecodeInfo.qrCodeDetails.size() <= 1) {
                leftNextQr.setVisibility(View.GONE);
                rightNextQr.setVisibility(View.GONE);

                qrCodeViewPager.setUserInputEnabled(false);
            } else {
                leftNextQr.setVisibility(View.VISIBLE);
                rightNextQr.setVisibility(View.VISIBLE);

                qrCodeViewPager.setUserInputEnabled(true);
            }

            leftNextQr.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moves one page back. ViewPager2 clamps targets to the valid range, and on
                    // page 0 this arrow is not clickable anyway.
                    qrCodeViewPager.setCurrentItem(qrCodeViewPager.getCurrentItem() - 1);
                }
            });

            rightNextQr.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    qrCodeViewPager.setCurrentItem(qrCodeViewPager.getCurrentItem() + 1);
                }
            });

            saveQrCodeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving asks for the storage write permission. The cast requires this view's
                    // Context to be an Activity. A denial does nothing: no toast and no event.
                    WDPermissions.init((Activity) getContext())
                            .withPermission("android.permission.WRITE_EXTERNAL_STORAGE")
                            .setPermissionListener(new OnPermissionListener() {
                                @Override
                                public void onGranted(List<String> permissionName) {
                                    // Once permission is granted, this logs qr_code, captures
                                    // saveQrLayout on the current thread, then saves the bitmap
                                    // asynchronously and shows a success or failure toast.
                                    // Progress and cancel callbacks are ignored.
                                    WDUT.trackClickEvent("qr_code");
                                    ImageSaveUtil.saveBitmapAsync(getContext(), captureView(saveQrLayout), new ImageSaveUtil.DownloadCallback() {
                                        @Override
                                        public void onSuccess(String imagePath) {
                                            ToastManager.appDefaultToast(getContext(), "保存成功");
                                        }

                                        @Override
                                        public void onFailure(Throwable throwable) {
                                            ToastManager.appDefaultToast(getContext(), "保存失败");
                                        }

                                        @Override
                                        public void onProgress(float progress) {
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                                }

                                @Override
                                public void onDenied(List<String> permissionName) {
                                }
                            }).request();
                }
            });

        } else {
            // With no ticket data, both the snapshot area and the ticket content are hidden. The
            // root keeps the GONE set at the top unless shop info below reveals it.
            saveQrLayout.setVisibility(View.GONE);
            qrCodeContent.setVisibility(View.GONE);
        }

        // 设置商铺信息
        if (shopInfo != null
                && (!TextUtils.isEmpty(shopInfo.shopName) || !TextUtils.isEmpty(shopInfo.shopAddress))) {
            // Shop info alone is enough to show the root: either the name or the address may be
            // empty, but not both.
            qrCodeRootLayout.setVisibility(View.VISIBLE);
            shopInfoFrame.setVisibility(View.VISIBLE);
            cardShopName.setText(shopInfo.shopName);
            cardShopAddress.setText(shopInfo.shopAddress);
            // A tap copies the name and address joined with no separator, so the name Name and the
            // address Addr copy as NameAddr. A toast confirms the copy.
            shopInfoFrame.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 设置复制事件
                    AppUtil.copyToClipboard(shopInfo.shopName + shopInfo.shopAddress);
                    ToastManager.appDefaultToast(v.getContext(), "已复制到剪贴板");
                }
            });
        } else {
            shopInfoFrame.setVisibility(View.GONE);
        }

    }

    /**
     * Sets the pivot at the centre, using integer division of the current size, then applies an
     * absolute rotation. The see-all arrow uses 0 and 180 here. A view not yet laid out has size
     * 0, so its pivot falls at the top-left corner.
     */
    private void rotateView(View view, float rotation) {
        view.setPivotX(view.getWidth()/2);
        view.setPivotY(view.getHeight()/2);
        view.setRotation(rotation);
    }

    // 生成二维码
    private Bitmap createQrBitmap(EcodeInfo.QrCodeDetail qrDetail, ImageView ticketQrImg) {
        // Encodes qrUrl into an image whose size is the image view's layout-param width and height
        // passed through dip2px, with the colour from statusColor. The view's layout params must
        // be non-null.
        final ViewGroup.LayoutParams layoutParams = ticketQrImg.getLayoutParams();
        return QRCodeUtil.createQRImage(
                qrDetail.qrUrl,
                AppUtil.DensityUtil.dip2px(getContext(), layoutParams.width),
                AppUtil.DensityUtil.dip2px(getContext(), layoutParams.height),
                statusColor(qrDetail.status),
                null);
    }

    /**
     * The block is hidden when expressInsurance is null. Otherwise the title and description
     * always show, and the status label and link depend on the action list.
     */
    private void setFreightInsurance(final OrderDetailInfo orderDetailInfo) {
        if (orderDetailInfo.expressInsurance == null) {
            freightInsuranceLayout.setVisibility(View.GONE);
        } else {
            freightInsuranceLayout.setVisibility(View.VISIBLE);
            freightInsuranceTitle.setText(orderDetailInfo.expressInsurance.insuranceDesc);
            freightInsuranceDesc.setText(orderDetailInfo.expressInsurance.bizDesc);
            if (!CollectionUtil.isEmpty(orderDetailInfo.expressInsurance.action)) {
                freightInsuranceStatus.setVisibility(View.VISIBLE);
                freightInsuranceStatus.setText(orderDetailInfo.expressInsurance.action.get(0).text);

                freightInsuranceLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first action's URL is read again at tap time from the order captured
                        // by this bind.
                        Nav.from(getContext()).toUri(orderDetailInfo.expressInsurance.action.get(0).url);
                    }
                });
            } else {
                freightInsuranceStatus.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置【顾客订制】模块
     *
     * @param orderDetailInfo 订单信息
     */
    private void setCustomInfos(final OrderDetailInfo orderDetailInfo) {
        // The block shows when either copyWriting or newCustomInfos has entries. The telephone row
        // and the custom rows below then show or hide independently.
        if ((orderDetailInfo.newCustomInfos != null && !orderDetailInfo.newCustomInfos.isEmpty())
                || (orderDetailInfo.copyWriting != null && !orderDetailInfo.copyWriting.isEmpty())) {
            expressCustomLayout.setVisibility(View.VISIBLE);
            if (orderDetailInfo.copyWriting != null && orderDetailInfo.copyWriting.size() > 0) {
                telephoneNumLayout.setVisibility(View.VISIBLE);
                // Only the first copyWriting string is used, and it is placed in the telephone
                // row.
                telephoneNum.setText(orderDetailInfo.copyWriting.get(0));
            } else {
                telephoneNumLayout.setVisibility(GONE);
            }

            if (orderDetailInfo.newCustomInfos != null && !orderDetailInfo.newCustomInfos.isEmpty()) {
                customLayout.setVisibility(View.VISIBLE);

                // Only the first NewCustomInfo is laid out inline; the full list is reachable
                // through customInfoMoreLayout's dialog. Its customInfos list is read without a
                // null check, so it must be non-null.
                final NewCustomInfo customInfo = orderDetailInfo.newCustomInfos.get(0);

                //订制信息名
                firstCustomInfo.setText(customInfo.templateName);

                //订制子信息
                if (itemLayoutParams == null) {
                    // dip2px turns 9 and 30 into the top and left margins, about 27px and 90px at
                    // density 3.
                    final int mt = AppUtil.DensityUtil.dip2px(getContext(), 9);
                    final int ml = AppUtil.DensityUtil.dip2px(getContext(), 30);

                    itemLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    itemLayoutParams.setMargins(ml, mt, 0, 0);
                }

                // Reset before the orderKind check, so a rebind with five or fewer entries does
                // not keep an old see-all button.
                firstCustomInfoActionLayout.setVisibility(View.GONE);

                try {
                    // Rows from a previous bind are cleared here; any Throwable from the removal
                    // is ignored.
                    customInfoLayout.removeAllViews();
                } catch (Throwable throwable) {
                }

                // orderKind为2或5时最多展示5个，超过展示“查看全部”按钮
                if (orderDetailInfo.orderBasicInfo != null && (orderDetailInfo.orderBasicInfo.orderKind == 2 || orderDetailInfo.orderBasicInfo.orderKind == 5)) {
                    // More than five entries add the see-all button. For example, with eight
                    // entries five rows are added, and the button opens CustomInfoDialog titled
                    // templateName(8件) listing all eight.
                    if (customInfo.customInfos.size() > 5) {
                        firstCustomInfoAction.setText("查看全部");
                        firstCustomInfoActionLayout.setVisibility(View.VISIBLE);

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

                    // 最大展示5条
                    int max = Math.min(customInfo.customInfos.size(), 5);

                    for (int i = 0; i < max; i++) {
                        final CustomInfos customInfos = customInfo.customInfos.get(i);
                        final TextView customInfoItem = new TextView(getContext());
                        customInfoItem.setTextColor(0xFF666666);
                        customInfoItem.setTextSize(13);

                        // A pic entry gets only a name： label followed by a horizontal image
                        // strip, and is skipped when it has no images. Other entries render as
                        // name：value; String.format prints a null value as null.
                        if (!TextUtils.isEmpty(customInfos.format) && "pic".equals(customInfos.format)) {
                            customInfoItem.setText(String.format("%s：", customInfos.name));

                            if (customInfos.imgs != null && customInfos.imgs.size() > 0) {
                                customInfoLayout.addView(customInfoItem, itemLayoutParams);

                                addCustomImages(customInfos, itemLayoutParams, customInfoLayout);
                            }
                        } else {
                            customInfoItem.setText(String.format("%s：%s", customInfos.name, customInfos.value));
                            customInfoLayout.addView(customInfoItem, itemLayoutParams);
                        }
                    }

                } else {
                    // Other order kinds list every entry, with the same pic and text rules as the
                    // limited branch above.
                    for (int i = 0; i < customInfo.customInfos.size(); i++) {
                        final CustomInfos customInfos = customInfo.customInfos.get(i);

                        final TextView customInfoItem = new TextView(getContext());
                        customInfoItem.setTextColor(0xFF666666);
                        customInfoItem.setTextSize(13);

                        if (!TextUtils.isEmpty(customInfos.format) && "pic".equals(customInfos.format)) {
                            customInfoItem.setText(String.format("%s：", customInfos.name));

                            if (customInfos.imgs != null && customInfos.imgs.size() > 0) {
                                customInfoLayout.addView(customInfoItem, itemLayoutParams);

                                addCustomImages(customInfos, itemLayoutParams, customInfoLayout);
                            }
                        } else {
                            customInfoItem.setText(String.format("%s：%s", customInfos.name, customInfos.value));
                            customInfoLayout.addView(customInfoItem, itemLayoutParams);
                        }
                    }
                }

                // 当订制信息多于1个时，显示"订制信息(查看全部)"按钮，点击展开全部信息，默认展示1个
                if (orderDetailInfo.newCustomInfos.size() > 1) {
                    // With more than one NewCustomInfo, this row opens QRUserInfoDialogFragment
                    // with the whole list, including the entry already shown inline.
                    customInfoMoreLayout.setVisibility(View.VISIBLE);

                    customInfoMoreLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final QRUserInfoDialogFragment dialogFragment = new QRUserInfoDialogFragment();
                            dialogFragment.setUserInfos(orderDetailInfo.newCustomInfos);
                            QRUserInfoDialogFragment.showFragment(dialogFragment, v.getContext());
                        }
                    });
                } else {
                    customInfoMoreLayout.setVisibility(View.GONE);
                }
            } else {
                customLayout.setVisibility(View.GONE);
            }

        } else {
            expressCustomLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Appends a horizontal RecyclerView whose PicAdapter receives the entry's image URLs. It is
     * added with the same shared layout params as the text rows.
     */
    private void addCustomImages(CustomInfos customInfos, LinearLayout.LayoutParams layoutParams, LinearLayout customInfoLayout) {
        final RecyclerView recyclerView = new RecyclerView(getContext());
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        final PicAdapter adapter = new PicAdapter();
        adapter.setPicUrls(customInfos.imgs);
        recyclerView.setAdapter(adapter);
        customInfoLayout.addView(recyclerView, layoutParams);
    }

    /**
     * 设置顶部错误状态条
     * <p>
     * 处理自动退款和投诉信息
     */
    private void setErrorStatus(final OrderDetailInfo orderDetailInfo) {
        // 先隐藏父布局
        errorStatusLayout.setVisibility(View.GONE);

        // 自动退款
        if (orderDetailInfo.autoRefund != null) {
            // Either this branch or the complaint branch can reveal the parent hidden above. Each
            // row hides itself when its own data is missing.
            errorStatusLayout.setVisibility(View.VISIBLE);
            autoRefundLayout.setVisibility(View.VISIBLE);

            autoRefundText.setText(orderDetailInfo.autoRefund.outer);
            // 点击展示自动退款说明弹窗
            autoRefundText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog uses outer as its title and the first inner element as its body,
                    // or an empty body when inner is null or empty. The cast assumes that element
                    // is a String.
                    CommonDialog.newInstance()
                            .isShowLeftButton(false)
                            .isShowTitle(true)
                            .setTitleText(orderDetailInfo.autoRefund.outer)
                            .setCommonButtonText("确定")
                            .setBodyText(orderDetailInfo.autoRefund.inner != null && !orderDetailInfo.autoRefund.inner.isEmpty() ?
                                    (String) orderDetailInfo.autoRefund.inner.get(0) : "")
                            .showDialog(getContext());
                }
            });
        } else {
            autoRefundLayout.setVisibility(View.GONE);
        }

        // 代拨电话投诉
        if (orderDetailInfo.orderComplaintInfo != null) {
            errorStatusLayout.setVisibility(View.VISIBLE);
            complainLayout.setVisibility(View.VISIBLE);

            // The span starts at index 5 of 投诉状态: and runs to the end, so the red colour covers
            // the space after the colon and then the whole status message.
            SpannableStringBuilder ssb = new SpannableStringBuilder("投诉状态: " + orderDetailInfo.orderComplaintInfo.proxyPhoneStatusMsg);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xFFF2263F);
            ssb.setSpan(colorSpan, 5, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            complainText.setText(ssb);

            // 点击投诉信息跳转详细投诉页
            complainText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens proxyPhoneStatusUrl through Nav; the URL is read from the order
                    // captured at bind time.
                    Nav.from(getContext()).toUri(orderDetailInfo.orderComplaintInfo.proxyPhoneStatusUrl);
                }
            });
        } else {
            complainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置【订单信息】模块
     *
     * @param orderDetailInfo 订单信息
     */
    private void setOrderInfoList(OrderDetailInfo orderDetailInfo) {
        // The whole list depends on orderBasicInfo, while the order number comes from the
        // top-level orderId with a fixed label.
        if (orderDetailInfo.orderBasicInfo != null) {
            orderInfoList.setVisibility(VISIBLE);
            orderInfoListTopDivider.setVisibility(VISIBLE);

            orderNum.setText("微店订单号：" + orderDetailInfo.orderId);
            copyOrder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Concatenating with "" turns a null orderId into the text null instead of
                    // throwing.
                    UiUtils.copyToClipboard("" + orderDetailInfo.orderId);
                    UiUtils.showToast(getContext(), "已复制至粘贴板");
                    WDUT.commitClickEvent("order_copy");
                }
            });

            if (orderDetailInfo.orderBasicInfo != null && !TextUtils.isEmpty(orderDetailInfo.orderBasicInfo.itemSnapShot)) {
                snapshotContent.setVisibility(VISIBLE);
                snapshotName.setText(orderDetailInfo.orderBasicInfo.itemSnapShot);
                gotoSnapshot.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Nav.from(getContext()).toUri(orderDetailInfo.orderBasicInfo.itemSnapShotUrl);
                    }
                });
            } else {
                snapshotContent.setVisibility(GONE);
            }

            // Each row hides itself when its value is empty; otherwise it shows the label followed
            // by the value through setTextOrHide.
            setTextOrHide(orderRank, "订单分类：", orderDetailInfo.orderBasicInfo.orderTypeDesc);
            setTextOrHide(orderPayPath, "支付方式：", orderDetailInfo.orderBasicInfo.payType);
            setTextOrHide(orderSubmitTime, "下单时间：", orderDetailInfo.orderBasicInfo.addTime);
            setTextOrHide(orderPayTime, "付款时间：", orderDetailInfo.orderBasicInfo.payTime);
            setTextOrHide(orderDeliveryTime, "发货时间：", orderDetailInfo.orderBasicInfo.shipTime);
            setTextOrHide(orderCloseTime, "关闭时间：", orderDetailInfo.orderBasicInfo.closeTime);
            setTextOrHide(orderSuccessTime, "完成时间：", orderDetailInfo.orderBasicInfo.successTime);

            // 默认收起更多订单信息，点击展开
            orderMoreExpand.setVisibility(View.VISIBLE);
            // Every bind starts collapsed, even if the rows were expanded before the rebind.
            orderMoreLayout.setVisibility(View.GONE);

            orderMoreExpand.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    orderMoreExpand.setVisibility(View.GONE);
                    orderMoreLayout.setVisibility(View.VISIBLE);
                }
            });
        } else {
            orderInfoListTopDivider.setVisibility(View.GONE);
            orderInfoList.setVisibility(View.GONE);
        }
    }

    /**
     * 设置【买家备注】模块
     *
     * @param orderDetailInfo 买家备注
     */
    private void setBuyerMarker(OrderDetailInfo orderDetailInfo) {
        // The block shows if either the weixin or the buyerNote field is non-empty. Each row then
        // hides itself when its own field is empty.
        if (orderDetailInfo.buyerInfo != null && (!TextUtils.isEmpty(orderDetailInfo.buyerInfo.weixin) || !TextUtils.isEmpty(orderDetailInfo.buyerInfo.buyerNote))) {
            buyerMessageLayout.setVisibility(VISIBLE);

            setTextOrHide(buyerExtraMessage, "买家备注：", orderDetailInfo.buyerInfo.buyerNote);
            setTextOrHide(buyerWxNum, "买家微信号：", orderDetailInfo.buyerInfo.weixin);
        } else {
            buyerMessageLayout.setVisibility(GONE);
        }
    }

    /**
     * 设置左右操作btn
     *
     * @param orderDetailInfo 订单信息
     */
    private void setLeftAndRightOperateButton(final OrderDetailInfo orderDetailInfo) {
        // A non-null contactButton list shows the button bar even when the list is empty. In that
        // case no text or icon is set here, and the views keep their current content.
        final List<ContactButton> contactButtons = orderDetailInfo.contactButton;
        if (contactButtons != null) {
            operateContent.setVisibility(View.VISIBLE);

            if (contactButtons.size() > 0) {
                final ContactButton leftContactButton = contactButtons.get(0);
                ((TextView) operateLeft.getChildAt(1)).setText(leftContactButton.text);

                // The aspect ratio is the reciprocal of the ratio returned for the icon URL, with
                // 0.56f as the second argument. For example, a returned 0.5 gives an aspect ratio
                // of 2.0.
                iconLeft.load(contactButtons.get(0).iconUrl);
                iconLeft.setAspectRatio(1f / WDBImageRadioUtils.getImageRatio(contactButtons.get(0).iconUrl, 0.56f));
                operateLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Button URLs go through handleServiceLink, which handles order_service
                        // actions itself and sends every other URL to Nav.
                        handleServiceLink(leftContactButton.url, orderDetailInfo.orderId);
                    }
                });

                // 配置了第二个按钮时展示右侧按钮
                if (contactButtons.size() > 1) {
                    final ContactButton rightContactButton = contactButtons.get(1);

                    // The right button appears only when a second entry exists; otherwise it is
                    // GONE and the left button stands alone.
                    operateRight.setVisibility(View.VISIBLE);

                    iconRight.load(contactButtons.get(1).iconUrl);
                    iconRight.setAspectRatio(1f / WDBImageRadioUtils.getImageRatio(contactButtons.get(1).iconUrl, 0.56f));
                    ((TextView) operateRight.getChildAt(1)).setText(rightContactButton.text);
                    operateRight.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleServiceLink(rightContactButton.url, orderDetailInfo.orderId);
                        }
                    });
                } else {
                    operateRight.setVisibility(View.GONE);
                }
            }
        } else {
            operateContent.setVisibility(View.GONE);
        }

        final List<HelpButton> helpButtons = orderDetailInfo.helpButton;
        // Only the first help button is used, and the row is hidden when that entry is null.
        if (helpButtons != null && helpButtons.size() > 0 && helpButtons.get(0) != null) {
            final HelpButton helpBtn = helpButtons.get(0);
            helpBtnLayout.setVisibility(View.VISIBLE);
            helpBtnText.setText(helpBtn.text);
            helpBtnLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HybridClient.request(v.getContext(), helpBtn.url);
                }
            });
        } else {
            helpBtnLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Splits the URL into its path and decoded query parameters. Only the exact path
     * /order_service is handled here, by its identifier parameter; any other URL goes whole to
     * Nav.
     */
    private void handleServiceLink(String url, String orderId) {
        String parsedUrl = Urls.getPath(url);
        final ArrayMap<String, String> parsedParams = Urls.getEncodeParams(url, true);

        // 服务相关，需要特殊处理
        if ("/order_service".equals(parsedUrl)) {
            // identifier must be present, because a switch on a null String throws
            // NullPointerException. An unknown identifier falls to default and does nothing.
            switch (parsedParams.get("identifier")) {
                // 联系商家，跳转会话
                case "contact_seller":
                    // Opens the chat route with shopId as sid, this order as the message source id
                    // and source type 1. A missing shopId becomes the string null through the
                    // concatenation.
                    String sellerId = parsedParams.get("shopId");
                    Map<String, String> param = new HashMap<>();
                    param.put("sid", "" + sellerId);
                    param.put("message_source_id", orderId);
                    param.put("message_source_type",  "1");
                    WDBRoute.imChatDetail(getContext(), param, null);

                    WDUT.commitClickEvent("shop_contact");
                    break;
                case "call_seller":
                    try {
                        // An empty phone skips dialling silently, but the click is still logged.
                        // If startActivity fails, for example because no app handles ACTION_DIAL,
                        // a toast is shown instead.
                        String telephone = parsedParams.get("phone");
                        if (!TextUtils.isEmpty(telephone)) {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telephone));
                            getContext().startActivity(intent);
                        }
                    } catch (Exception e) {
                        ToastManager.appDefaultToast(getContext(), "无法进行拨号");
                    }

                    WDUT.commitClickEvent("shop_call");
                    break;
                default:
                    break;
            }
        } else {
            Nav.from(getContext()).toUri(url);
        }
    }

    /**
     * 设置【费用明细】模块
     *
     * @param orderDetailInfo 费用明细
     */
    private void setPriceDetail(OrderDetailInfo orderDetailInfo) {
        // The block is cleared and shown first. preOrderBill takes precedence over
        // normalOrderBillInfo, and with neither present the block is hidden again.
        priceDetailLayout.removeAllViews();
        priceDetailLayout.setVisibility(View.VISIBLE);

        // 预售订单
        if (orderDetailInfo.preOrderBill != null) {
            // 新型预售，阶段展示
            if (orderDetailInfo.orderBasicInfo != null && orderDetailInfo.orderBasicInfo.orderSource == 641) {
                // orderSource 641 selects the staged progress view. Other presale orders get the
                // per-stage list from setPreBill.
                setNewPreBill(orderDetailInfo);
            } else {
                // 分阶段付款的面额展示
                setPreBill(orderDetailInfo);
            }
        } else if (orderDetailInfo.normalOrderBillInfo != null) {
            setNormalBill(orderDetailInfo);
        } else {
            priceDetailLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a total row plus a detail list, in order: deductions, then the total amount (bold
     * flag true), then paySubtract. With a total row and at least one detail line, the list starts
     * GONE and opens through the total's expand callback. With no lines the list is GONE. With
     * lines but no total row the list stays visible.
     */
    private void setNormalBill(OrderDetailInfo orderDetailInfo) {
        // 订单总价
        OrderTotalPriceViewNewStyle totalPriceView = null;
        if (orderDetailInfo.normalOrderBillInfo.payment != null) {
            totalPriceView = OrderViewFactory.createTotalPriceViewNewStyle(getContext());
            totalPriceView.setPriceTexts(orderDetailInfo.normalOrderBillInfo.payment.name, orderDetailInfo.normalOrderBillInfo.payment.amount);
            // An 11dp bottom margin separates the total from the detail list that follows.
            totalPriceView.setViewMargins(0, 0, 0, AppUtil.DensityUtil.dip2px(getContext(), 11));
            priceDetailLayout.addView(totalPriceView);
        }

        final LinearLayout billLayout = new LinearLayout(getContext());
        billLayout.setOrientation(LinearLayout.VERTICAL);
        // The detail list gets 5dp top and 9dp bottom padding; it only takes space when visible.
        billLayout.setPadding(0, AppUtil.DensityUtil.dip2px(getContext(), 5), 0, AppUtil.DensityUtil.dip2px(getContext(), 9));
        priceDetailLayout.addView(billLayout);

        // 各个抵扣项，包括已付款项
        if (orderDetailInfo.normalOrderBillInfo.price != null) {
            for (int j = 0; j < orderDetailInfo.normalOrderBillInfo.price.size(); j++) {
                Price price = orderDetailInfo.normalOrderBillInfo.price.get(j);
                OrderExemptionViewNewStyle orderExemptionView = OrderViewFactory.createExemptionViewNewStyle(getContext());
                orderExemptionView.setTexts(price.name, price.amount, false);
                billLayout.addView(orderExemptionView);
            }
        }

        // 订单总金额
        if (orderDetailInfo.normalOrderBillInfo.totalPrice != null) {
            OrderExemptionViewNewStyle totalPriceView1 = OrderViewFactory.createExemptionViewNewStyle(getContext());
            totalPriceView1.setTexts(orderDetailInfo.normalOrderBillInfo.totalPrice.name, orderDetailInfo.normalOrderBillInfo.totalPrice.amount, true);
            billLayout.addView(totalPriceView1);
        }

        // 小计，待支付费用
        if (orderDetailInfo.normalOrderBillInfo.paySubtract != null) {
            OrderExemptionViewNewStyle paySubtractView = OrderViewFactory.createExemptionViewNewStyle(getContext());
            paySubtractView.setTexts(orderDetailInfo.normalOrderBillInfo.paySubtract.name, orderDetailInfo.normalOrderBillInfo.paySubtract.amount, false);
            billLayout.addView(paySubtractView);
        }

        // 有明细项时，实付款可点击展开，否则无法点击
        if (totalPriceView != null && billLayout.getChildCount() > 0) {
            totalPriceView.setCanExpand(true);
            billLayout.setVisibility(View.GONE);
            totalPriceView.setOnExpandListener(new Runnable() {
                @Override
                public void run() {
                    billLayout.setVisibility(View.VISIBLE);
                }
            });
        } else if (billLayout.getChildCount() == 0) {
            // 当抵扣项为0时，隐藏抵扣项列表
            billLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stacks the presale progress view and, when transferOrderInfo exists, a transfer view in one
     * full-width vertical container. Both views render their own data.
     */
    private void setNewPreBill(OrderDetailInfo orderDetailInfo) {
        final LinearLayout vertical = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        vertical.setLayoutParams(params);
        vertical.setOrientation(LinearLayout.VERTICAL);
        priceDetailLayout.addView(vertical);

        // 进度条
        final OrderPreSaleProcessView processView = new OrderPreSaleProcessView(getContext());
        processView.setData(orderDetailInfo.preOrderBill);
        vertical.addView(processView);

        if (orderDetailInfo.transferOrderInfo != null) {
            final OrderTransferInfoView transferView = new OrderTransferInfoView(getContext());
            transferView.setData(orderDetailInfo.transferOrderInfo);
            vertical.addView(transferView);
        }
    }

    /**
     * priceStage must be non-null. Each stage gets its own vertical block with 15dp spacing
     * between neighbours and none at the outer edges. For three stages the top and bottom paddings
     * are (0,15), (15,15) and (15,0) dp, and a single stage gets (0,0).
     */
    private void setPreBill(OrderDetailInfo orderDetailInfo) {
        // 各个阶段的费用，线性明细
        for (int i = 0; i < orderDetailInfo.preOrderBill.priceStage.size(); i++) {
            final LinearLayout stageLayout = new LinearLayout(getContext());
            stageLayout.setPadding(
                    0,
                    AppUtil.DensityUtil.dip2px(getContext(), i == 0 ? 0 : 15),
                    0,
                    AppUtil.DensityUtil.dip2px(getContext(), i + 1 == orderDetailInfo.preOrderBill.priceStage.size() ? 0 : 15));

            stageLayout.setOrientation(LinearLayout.VERTICAL);

            priceDetailLayout.addView(stageLayout);

            final PriceStage stage = orderDetailInfo.preOrderBill.priceStage.get(i);

            // 阶段状态
            final OrderStatusViewNewStyle statusView = OrderViewFactory.createStatusViewNewStyle(getContext());
            // The stage whose stage value equals preOrderBill.currentStage is marked as current in
            // its status view.
            statusView.setStatus(stage.stageName, (orderDetailInfo.preOrderBill.currentStage == stage.stage));
            stageLayout.addView(statusView);

            // 阶段提醒
            if (!TextUtils.isEmpty(stage.expireTimeMsg)) {
                OrderExemptionViewNewStyle stageTipView = OrderViewFactory.createExemptionViewNewStyle(getContext());
                // A non-empty expireTimeMsg becomes a tip row with an empty amount, placed before
                // the stage's price lines.
                stageTipView.setTexts(stage.expireTimeMsg, "", false);
                stageLayout.addView(stageTipView);
            }

            // 各个抵扣费用
            if (stage.price != null) {
                for (int j = 0; j < stage.price.size(); j++) {
                    Price price = stage.price.get(j);
                    OrderExemptionViewNewStyle orderExemptionView = OrderViewFactory.createExemptionViewNewStyle(getContext());
                    orderExemptionView.setTexts(price.name, price.amount, false);
                    stageLayout.addView(orderExemptionView);
                }
            }

            // 阶段的总价
            if (stage.stageAmount != null) {
                OrderTotalPriceViewNewStyle totalPriceView1 = OrderViewFactory.createTotalPriceViewNewStyle(getContext());
                totalPriceView1.setPriceTexts(stage.stageAmount.name, stage.stageAmount.amount);
                stageLayout.addView(totalPriceView1);
                // The margin is applied after the view is added, through the custom view's own
                // setViewMargins.
                totalPriceView1.setViewMargins(0, AppUtil.DensityUtil.dip2px(getContext(), 12), 0, 0);
            }
        }
    }

    /**
     * 更新订单table的信息
     *
     * @param orderDetailInfo 订单数据
     */
    private void setOrders(final OrderDetailInfo orderDetailInfo) {
        // Returns without touching the header or product list when either sellerInfo or itemInfo
        // is missing, so both keep what a previous bind put there.
        if (orderDetailInfo.sellerInfo == null || orderDetailInfo.itemInfo == null) {
            return;
        }

        // 设置商铺信息--名称，Logo，紫牛标志
        shopNameText.setText(orderDetailInfo.sellerInfo.shopName);
        if (!TextUtils.isEmpty(orderDetailInfo.sellerInfo.shopUrl)) {
            shopNameText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Nav.from(getContext()).toUri(orderDetailInfo.sellerInfo.shopUrl);
                    WDUT.commitClickEvent("orderitem_toshop");
                }
            });
            shopNameArrow.setVisibility(View.VISIBLE);
        } else {
            // Clearing the listener and hiding the arrow keeps a shop without a URL from staying
            // tappable after a rebind.
            shopNameText.setOnClickListener(null);
            shopNameArrow.setVisibility(View.GONE);
        }
        // The logo's aspect ratio is the reciprocal of the ratio returned for the logo URL, with
        // 1f as the second argument. It is set before load.
        shopLogo.setAspectRatio(1f / WDBImageRadioUtils.getImageRatio(orderDetailInfo.sellerInfo.shopLogo, 1f));
        shopLogo.load(orderDetailInfo.sellerInfo.shopLogo);

        // 紫牛标志
        if (TextUtils.isEmpty(orderDetailInfo.sellerInfo.purpleLogo)) {
            purpleVipSign.setVisibility(View.GONE);
        } else {
            purpleVipSign.load(orderDetailInfo.sellerInfo.purpleLogo);
            purpleVipSign.setVisibility(View.VISIBLE);
        }

        // 设置商品信息，可能是多个商品
        commodityTotalLayout.removeAllViews();
        // Regular items are added first, in itemInfo order, and gifts after them. setItemBadgeData
        // relies on child i matching itemInfo.get(i) for the first itemInfo.size() children.
        for (int i = 0; i < orderDetailInfo.itemInfo.size(); i++) {
            final ItemInfo itemInfo = orderDetailInfo.itemInfo.get(i);
            final CommodityDetailView commodityView = createCommodityView(itemInfo.icons, itemInfo, false);
            commodityTotalLayout.addView(commodityView);
        }

        if (orderDetailInfo.fullGiftItems != null && !orderDetailInfo.fullGiftItems.isEmpty()) {
            for (int i = 0; i < orderDetailInfo.fullGiftItems.size(); i++) {
                // Gifts pass null icons and isGift true, so they get no tags, price or points.
                final CommodityDetailView commodityView = createCommodityView(null, orderDetailInfo.fullGiftItems.get(i), true);
                commodityTotalLayout.addView(commodityView);
            }
        }
    }

    /**
     * Holds the last leading-icon span built. Each later item with a valid leading icon replaces
     * it, so only one span reference is kept at a time.
     */
    private com.jalnelix.transaction.widget.FrescoImageSpan spanSettings;

    /**
     * 创建商品行View
     *
     * @param icons    商品标签
     * @param itemInfo 数据Bean
     * @param isGift   是否为赠品
     * @return 商品行View
     */
    private CommodityDetailView createCommodityView(List<IconItem> icons, final ItemInfo itemInfo, final boolean isGift) {
        // Builds one product row. isGift switches the image to headImg, hides price, points and
        // tags, and sends taps to the goods-detail route instead of the item url.
        final CommodityDetailView commodityView = new CommodityDetailView(getContext());
        // 单品的图标
        commodityView.iconImage.load(isGift ? itemInfo.headImg : itemInfo.img);

        // 设置前置图标
        if (itemInfo.aheadIcons != null && !itemInfo.aheadIcons.isEmpty() && TransactionUtil.isUrl(itemInfo.aheadIcons.get(0).iconUrl)) {
            // 图 followed by a space is a placeholder: the span covers index 0 to 1, the first
            // character, which the image replaces, leaving a space before the name. The image is
            // capped at 15dp tall and loads from the first aheadIcon, which is used only when
            // TransactionUtil accepts its URL.
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            IconItem iconItem = itemInfo.aheadIcons.get(0);
            ssb.append("图 ");
            ssb.append(itemInfo.itemName);

            com.jalnelix.transaction.widget.FrescoImageSpan span = com.jalnelix.transaction.widget.FrescoImageSpan.builder(commodityView.nameText)
                    .setVerticalAlignment(2)
                    .setMaxSize(0, TransactionUtil.DensityUtil.dip2px(15))
                    .build();

            ssb.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            span.attach();
            span.loadImage(Uri.parse(iconItem.iconUrl));
            spanSettings = span;
            commodityView.nameText.setText(ssb);
        } else {
            commodityView.nameText.setText(itemInfo.itemName);
        }

        // sku
        commodityView.skuText.setText(itemInfo.itemSkuTitle);

        // 商品的单价
        if (!TextUtils.isEmpty(itemInfo.price) && !isGift) {
            // Price shows only when it is non-empty and the item is not a gift; otherwise
            // priceText keeps its layout default.
            commodityView.priceText.setText("￥" + itemInfo.price);
        }

        // 积分信息
        if (itemInfo.point != 0 && !isGift) {
            // Zero points or a gift hides the line. Otherwise, for example, 20 points shows +20积分.
            commodityView.integralText.setVisibility(View.VISIBLE);
            commodityView.integralText.setText("+" + itemInfo.point + "积分");
        } else {
            commodityView.integralText.setVisibility(View.GONE);
        }

        // 商品标签，赠品不展示
        if (icons != null && !icons.isEmpty() && !isGift) {
            commodityView.tagsLayout.setVisibility(VISIBLE);
            addItemTags(commodityView.tagsLayout, icons);
        } else {
            commodityView.tagsLayout.setVisibility(GONE);
        }

        // The original-price view is hidden for every row built here.
        commodityView.originalPriceText.setVisibility(View.GONE);

        // 商品数量
        if (itemInfo.quantity != 0) {
            // A quantity of 0 leaves numText as inflated; a quantity of 3 shows × 3.
            commodityView.numText.setText("× " + itemInfo.quantity);
        }

        // 发货时间(货期相关)
        if (!TextUtils.isEmpty(itemInfo.presellShipTime)) {
            commodityView.deliveryTimeText.setVisibility(VISIBLE);
            commodityView.deliveryTimeText.setText(itemInfo.presellShipTime);
        } else {
            commodityView.deliveryTimeText.setVisibility(GONE);
        }

        // 发货状态
        if (!TextUtils.isEmpty(itemInfo.deliverStatusDesc)) {
            commodityView.statusText.setVisibility(View.VISIBLE);
            commodityView.statusText.setText(itemInfo.deliverStatusDesc);
        } else {
            commodityView.statusText.setVisibility(View.GONE);
        }

        // 价格说明
        if (!TextUtils.isEmpty(itemInfo.priceDesc)) {
            // The row's own setPriceDescVisible controls the price description instead of setting
            // the text view's visibility directly.
            commodityView.setPriceDescVisible(true);
            commodityView.priceDescText.setText(itemInfo.priceDesc);
        } else {
            commodityView.setPriceDescVisible(false);
        }

        // A tap shows the first spec tip in TipDescDialogFragment. tips must be non-empty because
        // get(0) is called directly. A null first element shows the dialog without title or text.
        if (itemInfo.itemSpec != null) {
            commodityView.weightDescText.setVisibility(VISIBLE);
            commodityView.weightDescText.setText(itemInfo.itemSpec.content);
            // 拓展触点提示用户
            TouchUtil.expendTouchArea(commodityView.weightDescText, 50);
            commodityView.weightDescText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    final TipDescDialogFragment dialogFragment = new TipDescDialogFragment();
                    ItemInfo.Tip tip = itemInfo.itemSpec.tips.get(0);
                    if (tip != null) {
                        dialogFragment.setDesc(tip.content);
                        dialogFragment.setTitle(tip.title);
                    }
                    TipDescDialogFragment.showFragment(dialogFragment, getContext());
                }
            });
        } else {
            commodityView.weightDescText.setVisibility(GONE);
        }

        // 添加商品的按钮
        if (itemInfo.v2ItemButton != null && !itemInfo.v2ItemButton.isEmpty()) {
            commodityView.operationLayout.setVisibility(View.VISIBLE);
            commodityView.operationLayout.removeAllViews();
            // Any button with bubbleDesc sets hasBubble. That later picks a -11dp top margin for
            // the whole button row instead of 9dp.
            boolean hasBubble = false;
            for (int i = 0; i < itemInfo.v2ItemButton.size(); i++) {

                ItemButton itemButton = itemInfo.v2ItemButton.get(i);

                if (!TextUtils.isEmpty(itemButton.bubbleDesc)) {
                    hasBubble = true;
                }

                commodityView.operationLayout.addView(createOperatorButton(itemButton, commodityView.operationLayout));
            }

            // The cast assumes margin layout params. The row is not attached yet, so the in-place
            // change takes effect at its first layout.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) commodityView.operationLayout.getLayoutParams();

            if (hasBubble) {
                layoutParams.setMargins(0, AppUtil.DensityUtil.dip2px(getContext(), -11), 0, 0);
            } else {
                layoutParams.setMargins(0, AppUtil.DensityUtil.dip2px(getContext(), 9), 0, 0);
            }

        } else {
            commodityView.operationLayout.setVisibility(View.GONE);
            // With no buttons the row is hidden and emptied.
            commodityView.operationLayout.removeAllViews();
        }

        // 跨境的税费说明
        if (!TextUtils.isEmpty(itemInfo.crossTaxDesc)) {
            commodityView.crossTaxText.setVisibility(VISIBLE);
            commodityView.crossTaxText.setText(itemInfo.crossTaxDesc);
        } else {
            commodityView.crossTaxText.setVisibility(GONE);
        }

        // 商品的说明
        if (!TextUtils.isEmpty(itemInfo.itemTips)) {
            commodityView.itemDescText.setVisibility(VISIBLE);
            commodityView.itemDescText.setText(itemInfo.itemTips);
            // With a URL, the tip text becomes clickable and gets a question-mark drawable at its
            // right end. The drawable is bounded to its minimum size, because setCompoundDrawables
            // uses the bounds as given.
            if (!TextUtils.isEmpty(itemInfo.itemTipsUrl)) {
                commodityView.itemDescText.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Nav.from(getContext()).toUri(itemInfo.itemTipsUrl);
                    }
                });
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

        // giftDesc reuses deliveryTimeText and runs after presellShipTime, so it replaces that
        // text when both are present.
        if (!TextUtils.isEmpty(itemInfo.giftDesc)) {
            commodityView.deliveryTimeText.setVisibility(VISIBLE);
            commodityView.deliveryTimeText.setText(itemInfo.giftDesc);
        }

        // Gift taps pass itemId under both product_id and itemId to the goods-detail route; other
        // taps open itemInfo.url. Every tap then commits orderitem_toitem with the itemId.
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

                Map<String, String> map = new HashMap<>();
                map.put("itemId", itemInfo.itemId);
                WDUT.commitClickEvent("orderitem_toitem", map);
            }
        });

        // The refund area shows only when refundStatusInfos has at least one entry. The row is
        // newly built, so rows are appended without clearing first.
        if (itemInfo.refundInfo == null || itemInfo.refundInfo.refundStatusInfos == null || itemInfo.refundInfo.refundStatusInfos.size() <= 0) {
            commodityView.refundLayout.setVisibility(GONE);
        } else {
            commodityView.refundLayout.setVisibility(VISIBLE);

            List<ItemInfo.RefundStatusInfo> refundStatusInfos = itemInfo.refundInfo.refundStatusInfos;

            for (int i = 0; i < refundStatusInfos.size(); i++) {
                ItemInfo.RefundStatusInfo refundStatusInfo = refundStatusInfos.get(i);

                if (refundStatusInfo != null) {
                    // Null entries are skipped, so the number of refund rows can be smaller than
                    // the list size.
                    commodityView.refundLayout.addView(createRefundItem(refundStatusInfo, commodityView.refundLayout));
                }
            }
        }

        return commodityView;
    }

    /**
     * 创建退款View
     *
     * @param refundStatusInfo 退款信息
     * @param parentView       父布局
     * @return 退款View
     */
    private View createRefundItem(final ItemInfo.RefundStatusInfo refundStatusInfo, LinearLayout parentView) {

        // Inflated against the parent without attaching, so the row gets the parent's layout
        // params when the caller adds it.
        View refundItem = LayoutInflater.from(getContext()).inflate(R.layout.wdb_order_refund_item_layout, parentView, false);

        TextView refundPriceTxt = refundItem.findViewById(R.id.tv_refund_price);

        if (!TextUtils.isEmpty(refundStatusInfo.refundDesc)) {
            refundPriceTxt.setVisibility(VISIBLE);
            refundPriceTxt.setText(refundStatusInfo.refundDesc);
        } else {
            refundPriceTxt.setVisibility(GONE);
        }

        TextView statusTxt = refundItem.findViewById(R.id.tv_refund_status);

        // Finished refunds use gray #999999 status text and others use #FF1F50. The arrow drawable
        // below follows the same split.
        if (refundStatusInfo.finish) {
            statusTxt.setTextColor(Color.parseColor("#999999"));
        } else {
            statusTxt.setTextColor(Color.parseColor("#FF1F50"));
        }

        statusTxt.setText(refundStatusInfo.refundStatus);

        if (!TextUtils.isEmpty(refundStatusInfo.refundStatusJumpAppUrl)) {

            if (refundStatusInfo.finish) {
                // setCompoundDrawablesWithIntrinsicBounds sizes the arrow from the drawable
                // itself, so no explicit bounds are needed.
                statusTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.wdb_order_commodity_refund_gray_arrow), null);
            } else {
                statusTxt.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.wdb_order_commodity_refund_arrow), null);
            }

            refundItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    HybridClient.request(v.getContext(), refundStatusInfo.refundStatusJumpAppUrl);
                }
            });
        } else {
            statusTxt.setCompoundDrawables(null, null, null, null);

            // An empty listener still marks the row clickable, so taps on it are consumed there
            // instead of reaching the product row's listener.
            refundItem.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        return refundItem;
    }

    /**
     * 添加商品标签，最多展示 maxIconCount + 1 个，超出行宽时移除最后一个
     */
    private void addItemTags(final LinearLayout iconsLayout, List<IconItem> icons) {
        // Shared tag params are created once, the first time any row has tags.
        if (tagLayoutParams == null) {
            final int h = AppUtil.DensityUtil.dip2px(getContext(), 14);
            final int mr = AppUtil.DensityUtil.dip2px(getContext(), 3);
            tagLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h);
            tagLayoutParams.setMargins(0, 0, mr, 0);
        }
        iconsLayout.removeAllViews();
        iconsLayout.setVisibility(VISIBLE);

        // Walks at most maxIconCount + 1 (4) icons. A text icon becomes a red 9sp tag on the tag
        // background; otherwise a non-empty iconUrl becomes a square image; an icon with neither
        // adds nothing.
        for (int i = 0; i < maxIconCount + 1 && i < icons.size(); i++) {
            IconItem item = icons.get(i);
            if (!TextUtils.isEmpty(item.text)) {
                TextView textView = new TextView(getContext());
                textView.setTextSize(9);
                textView.setText(item.text);
                textView.setTextColor(0xFFF2263F);
                textView.setGravity(Gravity.CENTER);
                textView.setIncludeFontPadding(false);
                textView.setBackgroundResource(R.drawable.wdb_order_bg_order_item_tag);
                int p = AppUtil.DensityUtil.dip2px(getContext(), 3);
                textView.setPadding(p, 0, p, 0);
                iconsLayout.addView(textView, tagLayoutParams);
            } else if (!TextUtils.isEmpty(item.iconUrl)) {
                // enableAutoRatio(1.0f) with CENTER_CROP fits the image into the shared 14dp-tall
                // slot.
                WdImageView imageView = new WDImageView(getContext());
                imageView.enableAutoRatio(1.0f);
                imageView.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
                imageView.load(item.iconUrl);
                iconsLayout.addView(imageView, tagLayoutParams);
            }
            // tags区域由于父布局宽度未确定，需要实时计算行宽
            if (iconRowWidth == 0) {
                // iconRowWidth is static, so the width measured by the first row is reused by
                // every row and every instance in the process. While it is still 0, each added tag
                // registers a one-shot layout listener that records iconsLayout's width and trims
                // if the row then has exactly four children.
                iconsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        iconsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        iconRowWidth = iconsLayout.getWidth();
                        trimOverflowChildren(maxIconCount + 1, iconsLayout);
                    }
                });
            } else if (iconsLayout.getChildCount() == maxIconCount + 1) {
                // Once the width is known, trimming runs when the fourth child is added.
                // measure(0, 0) passes UNSPECIFIED specs, so each child reports its natural width
                // before the sum.
                iconsLayout.measure(0, 0);
                trimOverflowChildren(maxIconCount + 1, iconsLayout);
            }
        }
    }

    /**
     * 标签行的可用宽度
     */
    private static int iconRowWidth = 0;

    /**
     * 子节点个数为childCount时，总宽度不小于行宽则移除最后一个
     */
    private void trimOverflowChildren(int childCount, LinearLayout linearLayout) {
        // Sums the measured width plus right margin of the first childCount children, and removes
        // the last one when the total reaches or exceeds iconRowWidth. For example, with a 200px
        // row, four tags of 47px plus 3px margins total 200, so the fourth is removed; at 46px
        // each (196 total) all four stay.
        if (linearLayout.getChildCount() == childCount) {
            int childTolWid = 0;
            for (int i = 0; i < childCount; i++) {
                childTolWid = childTolWid + linearLayout.getChildAt(i).getMeasuredWidth() + ((ViewGroup.MarginLayoutParams) linearLayout.getChildAt(i).getLayoutParams()).rightMargin;
            }
            if (iconRowWidth <= childTolWid) {
                linearLayout.removeViewAt(childCount - 1);
            }
        }
    }

    /**
     * 创建商品操作按钮
     *
     * @param itemButton 操作，跳转事件和气泡数据
     * @param layout     父布局
     * @return 操作View
     */
    private View createOperatorButton(final ItemButton itemButton, LinearLayout layout) {
        // Inflated without attaching. The replacement params give each button a 3dp left gap from
        // the one before it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.wdb_order_view_operator_btn, layout, false);
        TextView dealCommodity = view.findViewById(R.id.tv_deal_commodity);
        TextView itemBtnTip = view.findViewById(R.id.tv_item_btn_tip);

        dealCommodity.setText(itemButton.text);
        dealCommodity.setTextSize(13);

        // highLight 1 selects red text and a red border; any other value selects dark text and a
        // gray border.
        dealCommodity.setTextColor(itemButton.highLight == 1 ? 0xFFF2263F : 0xFF333333);

        dealCommodity.setBackgroundResource(itemButton.highLight == 1 ? R.drawable.wdb_order_shape_red_border : R.drawable.wdb_order_shape_gray_border);
        dealCommodity.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(AppUtil.DensityUtil.dip2px(getContext(), 3), 0, 0, 0);
        view.setLayoutParams(params);

        dealCommodity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap navigates, logs the title and URL as orderitem_h5, then posts the
                // order_refresh message on WDMessager.
                Nav.from(getContext()).toUri(itemButton.url);

                Map<String, String> map = new HashMap<>();
                map.put("title", itemButton.text);
                map.put("url", itemButton.url);

                WDUT.commitClickEvent("orderitem_h5", map);
                WDMessager.getInstance().post("order_refresh");
            }
        });

        // The bubble tip shows when bubbleDesc is non-empty; such a button also changed the row
        // margin in createCommodityView.
        if (!TextUtils.isEmpty(itemButton.bubbleDesc)) {
            itemBtnTip.setVisibility(View.VISIBLE);
            itemBtnTip.setText(itemButton.bubbleDesc);
        } else {
            itemBtnTip.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * 设置【收货人】模块
     *
     * @param orderDetailInfo 订单信息
     */
    private void setReceivingInfo(OrderDetailInfo orderDetailInfo) {
        // The block shows when the buyer has either an address or a name. Each detail row then
        // hides itself through setTextOrHide, and the name row's label comes from nameDesc.
        if (orderDetailInfo.buyerInfo != null && (!TextUtils.isEmpty(orderDetailInfo.buyerInfo.address) || !TextUtils.isEmpty(orderDetailInfo.buyerInfo.name))) {
            expressReceiverLayout.setVisibility(View.VISIBLE);
            setTextOrHide(expressReceiverName, orderDetailInfo.buyerInfo.nameDesc + "：", orderDetailInfo.buyerInfo.name);
            setTextOrHide(expressReceiverTelephone, orderDetailInfo.buyerInfo.telephone);
            // The delivery time comes from orderBasicInfo when present, otherwise null, which
            // hides the row.
            setTextOrHide(expressReceiverTime, "配送时间：", orderDetailInfo.orderBasicInfo != null ? orderDetailInfo.orderBasicInfo.expectDeliveryTime : null);
            setTextOrHide(crossTaxName, "身份证姓名：", orderDetailInfo.buyerInfo.idCardName);
            setTextOrHide(expressReceiverId, "身份证号：", orderDetailInfo.buyerInfo.idCardNo);
            setTextOrHide(expressReceiverBusinessTime, "营业时间：", orderDetailInfo.buyerInfo.openTime);
            setTextOrHide(subscribePickTime, "预约提货时间：", orderDetailInfo.buyerInfo.subscribePickTime);
            setTextOrHide(ziTiDesc, orderDetailInfo.buyerInfo.tip);
            setAddress(orderDetailInfo);
        } else {
            expressReceiverLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置配送地址描述
     *
     * @param orderDetailInfo 订单信息
     */
    private void setAddress(final OrderDetailInfo orderDetailInfo) {
        // Needs both address and addressDesc. Missing either one hides the address row, so an
        // address without its label is not shown.
        if (orderDetailInfo == null || orderDetailInfo.buyerInfo == null || TextUtils.isEmpty(orderDetailInfo.buyerInfo.address) ||
                TextUtils.isEmpty(orderDetailInfo.buyerInfo.addressDesc)) {
            expressReceiverAddressLayout.setVisibility(View.GONE);
            return;
        }
        expressReceiverAddressLayout.setVisibility(View.VISIBLE);

        expressReceiverAddress.setText(orderDetailInfo.buyerInfo.addressDesc + "：" + orderDetailInfo.buyerInfo.address);
        // 默认展开按钮不可见
        expressReceiverExpand.setVisibility(View.INVISIBLE);
        expressReceiverExpand.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding removes the line limit and hides the icon; no code collapses the
                // address again until the next bind.
                expressReceiverAddress.setMaxLines(Integer.MAX_VALUE);
                expressReceiverExpand.setVisibility(View.INVISIBLE);
            }
        });

        // 绘制前根据行数决定是否折叠为一行
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                // Runs once on the next draw, after layout has computed the line count, and
                // removes itself first; returning true lets that frame draw. Two or more lines
                // collapse to one and reveal the expand icon.
                getViewTreeObserver().removeOnPreDrawListener(this);
                if (expressReceiverAddress.getLineCount() > 1) {
                    expressReceiverExpand.setVisibility(View.VISIBLE);
                    expressReceiverAddress.setMaxLines(1);
                } else {
                    expressReceiverAddress.setMaxLines(Integer.MAX_VALUE);
                    expressReceiverExpand.setVisibility(View.INVISIBLE);
                }
                return true;
            }
        });
    }

    /**
     * 设置文本，信息需要显示时才显示
     *
     * @param textView 文本组件
     * @param textStr  文本信息
     */
    private void setTextOrHide(TextView textView, String textStr) {
        // Shorthand with an empty prefix, used where the value is shown without a label.
        setTextOrHide(textView, "", textStr);
    }

    /**
     * Empty or null text hides the view. Otherwise prefix plus text is shown, so the prefix 支付方式：
     * with the value X shows 支付方式：X.
     */
    private void setTextOrHide(TextView textView, String textStrPrefix, String textStr) {
        if (!TextUtils.isEmpty(textStr)) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(textStrPrefix + textStr);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置【物流信息】模块
     *
     * @param orderDetailInfo 订单信息
     */
    private void setLogisticsInfo(OrderDetailInfo orderDetailInfo) {
        if (orderDetailInfo.logisticsInfo == null) {
            logisticsMessageLayout.setVisibility(View.GONE);
            return;
        }
        logisticsMessageLayout.setVisibility(View.VISIBLE);
        // Recent text and time default to empty strings, which setTextOrHide turns into hidden
        // rows.
        String logisticsInfoTextStr = "";
        String logisticsInfoDateStr = "";
        if (orderDetailInfo.logisticsInfo.logisticRecentInfo != null) {
            logisticsInfoTextStr = orderDetailInfo.logisticsInfo.logisticRecentInfo.text;
            logisticsInfoDateStr = orderDetailInfo.logisticsInfo.logisticRecentInfo.time;
        }

        // expressType picks the layout. 0 hides the block. 1 and 4 use the tracked layout with
        // expressUrl; 4 uses a fixed title and deliverTimesDesc. 2, 3 and 5 use the courier
        // layout, and only 3 shows a company, a number and the tip. Other values leave both
        // layouts as a previous bind set them.
        switch (orderDetailInfo.logisticsInfo.expressType) {
            case 0:
                logisticsMessageLayout.setVisibility(GONE);
                break;
            case 1:
                showExpressLogistics(logisticsInfoTextStr, logisticsInfoDateStr, "", orderDetailInfo.logisticsInfo.expressUrl, orderDetailInfo.logisticsInfo.distributor);
                break;
            case 2:
                showCourierLogistics("商家选择无需物流", "", false, orderDetailInfo.logisticsInfo.distributor);
                break;
            case 3:
                showCourierLogistics("快递公司：" + orderDetailInfo.logisticsInfo.expressName, "运单编号：" + orderDetailInfo.logisticsInfo.expressNo, true, orderDetailInfo.logisticsInfo.distributor);
                break;
            case 4:
                showExpressLogistics("已发货物流信息", logisticsInfoDateStr, orderDetailInfo.logisticsInfo.deliverTimesDesc, orderDetailInfo.logisticsInfo.expressUrl, orderDetailInfo.logisticsInfo.distributor);
                break;
            case 5:
                showCourierLogistics("商家选择自行配送", "", false, orderDetailInfo.logisticsInfo.distributor);
                break;
            default:
                break;
        }
    }

    /**
     * 显示物流信息
     */
    private void showCourierLogistics(String courierMessageString, String courierIdString, boolean isTipShow, LogisticsInfo.Distributor distributor) {
        // Switches to the courier layout. An empty number string hides that row, and the arrow is
        // hidden.
        normalLogisticsLayout.setVisibility(View.GONE);
        customLogisticsLayout.setVisibility(View.VISIBLE);
        setTextOrHide(customLogisticsName, courierMessageString);
        setTextOrHide(customLogisticsNumber, courierIdString);
        logisticsArrow.setVisibility(INVISIBLE);

        customLogisticsTip.setVisibility(isTipShow ? VISIBLE : GONE);

        // The rider row shows the name after 配送骑手： and the phone; a tap on it dials that phone.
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
     * 显示物流信息
     */
    private void showExpressLogistics(String infoTextStr, String infoDateStr, String logisticsInfoClickString, final String url, final LogisticsInfo.Distributor distributor) {
        // Switches to the tracked layout; empty info or date strings hide their rows.
        normalLogisticsLayout.setVisibility(View.VISIBLE);
        customLogisticsLayout.setVisibility(View.GONE);
        setTextOrHide(normalLogisticsInfo, infoTextStr);
        setTextOrHide(normalLogisticsDate, infoDateStr);
        // Set directly, so an empty string leaves the view visible but blank.
        logisticsMessageNum.setText(logisticsInfoClickString);

        // With a URL, the whole block opens it and commits order_log, and the arrow is shown.
        if (!TextUtils.isEmpty(url)) {
            logisticsMessageLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Nav.from(getContext()).toUri(url);
                    WDUT.commitClickEvent("order_log");
                }
            });
            logisticsArrow.setVisibility(View.VISIBLE);
        } else {
            // The else branch clears both the inner layout's listener and the outer block's.
            normalLogisticsLayout.setOnClickListener(null);
            logisticsMessageLayout.setOnClickListener(null);
            logisticsArrow.setVisibility(INVISIBLE);
        }

        // Same rider row behaviour as the courier layout, using the normal-layout views.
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
     * ACTION_DIAL only opens the dialer with the number filled in and needs no call permission. An
     * exception from startActivity, such as having no dialer app, becomes a toast.
     */
    public void dialPhone(String phone) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phone);
            intent.setData(data);
            getContext().startActivity(intent);
        } catch (Exception e) {
            ToastManager.appDefaultToast(getContext(), "无法进行拨号");
        }
    }

    /**
     * 设置订单处于的状态说明
     *
     * @param orderDetailInfo 订单信息
     */
    private void setTopStatus(final OrderDetailInfo orderDetailInfo) {
        // Does nothing unless statusDetailDesc exists, so any earlier status stays in place. The
        // icon's aspect ratio is the reciprocal of the ratio returned for the icon URL, with 1f as
        // the second argument.
        if (orderDetailInfo.orderBasicInfo != null && orderDetailInfo.orderBasicInfo.statusDetailDesc != null) {
            // 状态图标
            stateImg.load(orderDetailInfo.orderBasicInfo.statusDetailDesc.iconUrl);
            stateImg.setAspectRatio(1f / WDBImageRadioUtils.getImageRatio(orderDetailInfo.orderBasicInfo.statusDetailDesc.iconUrl, 1f));
            // Auto ratio is enabled after an explicit ratio has been set from the URL.
            stateImg.setEnableAutoRatio(true);
            stateText.setText(orderDetailInfo.orderBasicInfo.statusDetailDesc.title);
            final String remaining = orderDetailInfo.orderBasicInfo.statusDetailDesc.desc;

            if (orderDetailInfo.orderFlagInfo != null
                    && orderDetailInfo.orderFlagInfo.ifPeriodOrder && orderDetailInfo.periodInfo != null
                    && !TextUtils.isEmpty(orderDetailInfo.periodInfo.periodExpectDeliveryTime)) {
                remainingTimeText.setVisibility(VISIBLE);
                remainingTimeText.setText(orderDetailInfo.periodInfo.periodExpectDeliveryTime);
            } else if (!TextUtils.isEmpty(remaining)) {
                // This branch sets the countdown text and shows it.
                remainingTimeText.setVisibility(VISIBLE);
                remainingTimeText.setText(remaining);
            } else {
                remainingTimeText.setVisibility(GONE);
            }
        }
    }

    @Override
    public void setOnRetryListener(WDLoadingLayout.OnRetryListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * 设置广告位
     *
     * @param resp 广告数据
     */
    @Override
    public void setADData(TransformerBehaviorResp resp) {
        // Renders only when sourceType is not 2 and the orderDetailCybertron entry has a first
        // dataList item with renderDataJson. Every failed condition hides the ad view.
        if (resp != null && resp.data != null && sourceType != 2) {
            final TransformerResp.Data1 adData = resp.data.get("orderDetailCybertron");
            if (adData != null && !CollectionUtil.isEmpty(adData.dataList) && adData.dataList.get(0) != null
                    && adData.dataList.get(0).renderDataJson != null) {
                if ("common".equals(adData.dataList.get(0).renderDataJson.sourceType)) {
                    weexView.setVisibility(View.VISIBLE);
                    // Both paddings scale with screen width on a 750-unit design. For a
                    // 1080px-wide screen, horizontal padding is 1080×48/750/2 ≈ 34px and top
                    // padding is 1080×216/750×18/216 ≈ 25px.
                    int horizontalPadding = (int) (AppUtil.getScreenWidth(AppUtil.getAppContext()) * 48.0F / 750.0F / 2.0F);
                    int topPadding = (int) (AppUtil.getScreenWidth(AppUtil.getAppContext()) * 216.0F / 750.0F * 18.0F / 216.0F);
                    weexView.setPadding(horizontalPadding, topPadding, horizontalPadding, 0);
                    weexView.renderImage(adData.dataList.get(0).renderImage, adData.dataList.get(0).redirectUrl);
                    weexView.setBannerClickListener(new BannerClickListener() {
                        @Override
                        public void onClick() {
                            // The click event carries the action name and redirect URL, and adds
                            // materialId and materialKey only when they are non-empty.
                            Map<String, String> clickParams = new HashMap<>();
                            clickParams.put("actionName", "rs_banner");
                            clickParams.put("url", adData.dataList.get(0).redirectUrl);
                            if (!TextUtils.isEmpty(adData.dataList.get(0).materialId)) {
                                clickParams.put("materialId", adData.dataList.get(0).materialId);
                            }
                            if (!TextUtils.isEmpty(adData.dataList.get(0).materialKey)) {
                                clickParams.put("materialKey", adData.dataList.get(0).materialKey);
                            }
                            WDUT.commitClickEvent("orderBanner", clickParams);
                        }
                    });
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) weexView.getLayoutParams();
                    // A 9dp bottom margin is set after rendering and reapplied through
                    // setLayoutParams so the change triggers layout.
                    layoutParams.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9);
                    weexView.setLayoutParams(layoutParams);

                    // 曝光埋点
                    TraceInfo.TraceBuilder traceBuilder = new TraceInfo.TraceBuilder();
                    HashMap<String, String> exposureParams = new HashMap<>();
                    exposureParams.put("actionName", "rs_banner");
                    exposureParams.put("url", adData.dataList.get(0).redirectUrl);
                    if (!TextUtils.isEmpty(adData.dataList.get(0).materialId)) {
                        exposureParams.put("materialId", adData.dataList.get(0).materialId);
                    }
                    if (!TextUtils.isEmpty(adData.dataList.get(0).materialKey)) {
                        exposureParams.put("materialKey", adData.dataList.get(0).materialKey);
                    }
                    // The exposure event is built by hand with event id 2201, page order_detail
                    // and arg1 orderBanner. It carries the same parameters as the click event.
                    traceBuilder.setEventId(2201);
                    traceBuilder.setPage("order_detail");
                    traceBuilder.setArg1("orderBanner");
                    traceBuilder.setArgs(exposureParams);
                    WDUT.commitEvent(traceBuilder);
                } else if ("h5".equals(adData.dataList.get(0).renderDataJson.sourceType)) {
                    weexView.setVisibility(View.VISIBLE);
                    // The h5 path renders the redirect URL in a web view. Its bottom margin is
                    // applied only once rendering reports success.
                    weexView.renderWebView(adData.dataList.get(0).redirectUrl);
                    weexView.setRenderWebViewListener(new RenderWebViewListener() {
                        @Override
                        public void onRenderSuccess() {
                            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) weexView.getLayoutParams();
                            layoutParams.bottomMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9);
                            weexView.setLayoutParams(layoutParams);
                        }
                    });
                } else {
                    weexView.setVisibility(View.GONE);
                }
            } else {
                weexView.setVisibility(View.GONE);
            }
        } else {
            weexView.setVisibility(View.GONE);
        }
    }

    /**
     * 为商品行设置角标，依次按skuId、商品id、店铺id匹配
     *
     * @param badgeMap        角标数据
     * @param orderDetailInfo 订单信息
     */
    @Override
    public void setItemBadgeData(Map<String, ItemBadgeQueryResponse.ItemBadgeQueryChild> badgeMap, OrderDetailInfo orderDetailInfo) {
        // An empty map, or no product rows yet, returns early. That is the case if this runs
        // before setData has built them.
        if (badgeMap == null || badgeMap.isEmpty()) {
            return;
        }
        if (commodityTotalLayout == null || commodityTotalLayout.getChildCount() == 0) {
            return;
        }
        // Child i is paired with itemInfo.get(i), and the bound on itemInfo.size() keeps the gift
        // rows appended after them out of the loop.
        for (int i = 0; i < commodityTotalLayout.getChildCount() && i < orderDetailInfo.itemInfo.size(); i++) {
            View childAt = commodityTotalLayout.getChildAt(i);
            if (childAt instanceof CommodityDetailView) {
                CommodityDetailView commodityView = (CommodityDetailView) childAt;
                ItemBadgeQueryResponse.ItemBadgeQueryChild badge = null;
                ItemInfo itemInfo = orderDetailInfo.itemInfo.get(i);
                String itemSkuId = itemInfo.itemSkuId;
                // Looks up the sku id first, then the item id, then the shop id; the first hit
                // wins. sellerInfo must be non-null once the first two miss. A row with no hit
                // keeps its current watermark.
                if (!TextUtils.isEmpty(itemSkuId)) {
                    badge = badgeMap.get(itemSkuId);
                }
                if (badge == null && !TextUtils.isEmpty(itemInfo.itemId)) {
                    badge = badgeMap.get(itemInfo.itemId);
                }
                if (badge == null && !TextUtils.isEmpty(orderDetailInfo.sellerInfo.shopId)) {
                    badge = badgeMap.get(orderDetailInfo.sellerInfo.shopId);
                }
                if (badge != null) {
                    commodityView.setWaterMarkData(badge);
                }
            } else {
                // A child that is not a product row is logged and skipped, and the loop moves on
                // to the next index.
                Log.e("OrderWaterMark", "child 不是商品View");
            }
        }
    }

    // 二维码颜色：有效时深色，否则浅灰
    private int statusColor(int status) {
        // Statuses 0 and 10 draw the QR in 0xFF444444; every other status gets the light gray
        // 0xFFCCCED4. The same split decides the save button's visibility.
        switch (status) {
            case 0:
            case 10:
                return 0xFF444444;
            default:
                return 0xFFCCCED4;
        }

    }

    /**
     * Pager adapter over ticket pages. Each bind regenerates the page's QR bitmap and sets the
     * status badge from that page's status.
     */
    public class QrCodeAdapter extends RecyclerView.Adapter {

        /**
         * Starts empty, so getItemCount is 0 before setQrDetails. After that it holds the caller's
         * list reference.
         */
        private List<EcodeInfo.QrCodeDetail> qrDetails = new ArrayList<>();

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // createQrHolder returns a QrCodeViewHolder for every view type, so this cast holds.
            bindQrItem((QrCodeViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createQrHolder(parent, viewType);
        }

        public QrCodeViewHolder createQrHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching. ViewPager2 requires each page's root to fill the pager,
            // so the item layout must use match_parent for both dimensions.
            return new QrCodeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wdb_order_item_qr_layout, parent, false));
        }

        public void bindQrItem(QrCodeViewHolder holder, int position) {
            holder.qrCodeImg.setImageBitmap(createQrBitmap(qrDetails.get(position), holder.qrCodeImg));

            // Statuses 0 and 10 make the badge INVISIBLE. Statuses 20, 30, 40 and 50 each show
            // their own badge drawable. Any other value leaves the badge untouched.
            switch (qrDetails.get(position).status) {
                // 有效
                case 0:
                case 10:
                    holder.statusImg.setVisibility(View.INVISIBLE);
                    break;
                case 20:
                    holder.statusImg.setImageResource(R.drawable.wdb_order_qr_refund);
                    holder.statusImg.setVisibility(View.VISIBLE);
                    break;
                case 30:
                    holder.statusImg.setImageResource(R.drawable.wdb_order_qr_refunded);
                    holder.statusImg.setVisibility(View.VISIBLE);
                    break;
                case 40:
                    holder.statusImg.setImageResource(R.drawable.wdb_order_qr_invalid);
                    holder.statusImg.setVisibility(View.VISIBLE);
                    break;
                case 50:
                    holder.statusImg.setImageResource(R.drawable.wdb_order_qr_used);
                    holder.statusImg.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // The page count follows the stored list directly; a null list set through
            // setQrDetails would fail here.
            return qrDetails.size();
        }

        /**
         * Stores the list as given, not a copy, and reports a full data change. The page callback
         * in setQRCode changes elements of this same list.
         */
        public void setQrDetails(List<EcodeInfo.QrCodeDetail> qrDetails) {
            this.qrDetails = qrDetails;
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the two views of one ticket page: the generated QR image and the status badge over it.
     */
    public class QrCodeViewHolder extends RecyclerView.ViewHolder {

        ImageView qrCodeImg;

        ImageView statusImg;

        public QrCodeViewHolder(View itemView) {
            super(itemView);

            // Both ids must exist in the page layout; bindQrItem uses both views without null
            // checks.
            qrCodeImg = itemView.findViewById(R.id.qr_code_img);
            statusImg = itemView.findViewById(R.id.iv_qr_code_status);
        }
    }
}
