/*
 * Top-level order-detail response whose public fields fastjson fills with the buttons, logistics,
 * basic info, item lines, seller, buyer and the other section objects a detail screen reads.
 * Nothing here is computed. Each object or list field stays null when its key is absent, and toH5
 * stays false. Gift items reuse ItemInfo, so they have the same shape as ordinary item lines.
 */
package com.jalnelix.android.wdb.order.model.response.detail;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.android.wdb.business.common.bean.WeChatInfo;
import com.jalnelix.android.wdb.order.model.response.ExpressInsurance;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情返回对象
 */
public class OrderDetailInfo {

    //操作按钮
    public List<OrderButton> buttons;
    public List<HelpButton> helpButton;
    public List<ContactButton> contactButton;
    //物流信息
    public LogisticsInfo logisticsInfo;
    public PickUpInfo pickUpInfo;
    //订单基本信息
    public OrderBasicInfo orderBasicInfo;
    //item信息列表
    public List<ItemInfo> itemInfo;
    public SellerInfo sellerInfo;
    public BuyerInfo buyerInfo;
    public PeriodInfo periodInfo;
    public OrderFlagInfo orderFlagInfo;
    /**
     * Reads the JSON key pickup_code.
     */
    @JSONField(name = "pickup_code")
    public String pickUpCode;
    public ShopInfo shopInfo;
    //交易保障
    public OrderInsure orderInsure;
    //赠品
    public List<ItemInfo> fullGiftItems;
    //订单投诉
    public OrderComplaintInfo orderComplaintInfo;
    public WeChatInfo weChatInfo;

    public String h5Url;

    public String orderKey;

    public String orderId;

    // 是否在H5 详情打开
    public boolean toH5;

    public AutoRefund autoRefund;

    public AlertInfo alertInfo;

    public TransferInfo transferOrderInfo;
    public EcodeInfo ecodeInfo;

    public PreOrderBill preOrderBill;

    /**
     * 订单运费险
     */
    public ExpressInsurance expressInsurance;
    public List<CustomInfos> customInfos;
    /**
     * 新交易轨迹
     */
    public ArrayList<NewCustomInfo> newCustomInfos;

    public MidSkipInfo midSkipInfo;

    //付款成功顶部展示文本
    public List<String> copyWriting;

    public NormalOrderBillInfo normalOrderBillInfo;
}
