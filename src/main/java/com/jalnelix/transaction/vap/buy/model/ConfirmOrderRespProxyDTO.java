/*
 * Holds the order-confirmation result that confirmOrder and reConfirmOrder deliver, mapped from
 * JSON by fastjson. Public fields without @JSONField are read under their own names, such as
 * buyer_address, tips and deliveryType. Annotated fields take the key given in the annotation.
 * Each package-private annotated field, such as shop_list or total_pay_price, has a getter and
 * setter pair further down. Nested static classes model the address, e-code, agreement,
 * installment and popup sections. Among them, only BuyerAddress.DeliveryAddress also implements
 * Parcelable, so it can travel in an Android Parcel.
 */
package com.jalnelix.transaction.vap.buy.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.transaction.vap.TransactionBaseRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 确认订单result
 */
public class ConfirmOrderRespProxyDTO extends TransactionBaseRequest implements Serializable {

    /**
     * These are public int codes for callers; nothing inside this class compares against them.
     */
    public static final int CONFIRM_MOBILE_PHONE_NUMBER = 1;
    public static final int BOUNCED_TO_LOCATE = 2;
    public static final int INSTALLMENT_TYPE = 5;

    public Buyer buyer;
    /**
     * Created eagerly, so a new instance has a non-null address whose self_delivery_address list
     * is already empty. The field is public, so an assignment can still set it to null.
     */
    public BuyerAddress buyer_address = new BuyerAddress();
    public boolean merge_payments;
    public boolean includes_commission_split;
    public int is_no_ship_addr;    //0:有店铺支持配送，1:所有店铺都不支持配送
    public Map<String, String> invoice_info;
    public List<PayOption> pay_options;

    @JSONField(name = "access_time")
    public long accessTime;
    public String tips;

    public List<CustomInfo> custom_info;

    public ECodeInfo eCode_info;

    /**
     * The JSON key shop_list differs from the field name. Renaming the field therefore leaves the
     * mapping intact, but changing the annotation breaks it.
     */
    @JSONField(name = "shop_list")
    List<ShopInfo> shopProxyDTOs;

    /**
     * contact_shop_list and invalid_shop_list also use ShopInfo, so all three shop lists share one
     * element shape and differ only in the key that filled them.
     */
    @JSONField(name = "contact_shop_list")
    List<ShopInfo> contactShopProxyDTOs;

    @JSONField(name = "invalid_shop_list")
    List<ShopInfo> invalidShopProxyDTOs;

    @JSONField(name = "invalid_item_list")
    List<InvalidItemInfo> invalidItemList;
    public int cannot_submit;
    public String thres_limit_desc;
    
    @JSONField(name = "agreement_tips")
    public String agreementTips;
    
    @JSONField(name = "agreement_info_list")
    public ArrayList<AgreementInfo> agreementInfoList;

    //优惠列表
    @JSONField(name = "discount_list")
    ArrayList<TransactionDiscount> discountList;

    @JSONField(name = "total_price_no_item_pro")
    String totalPriceNoItemPro;

    @JSONField(name = "shop_promotion_fee")
    String shopPromotionFee;

    String pvid;

    /**
     * Kept as a String rather than a boolean, so getIsDegraded passes on whatever text the server
     * sent.
     */
    @JSONField(name = "is_degraded")
    String isDegraded;

    /**
     * Totals such as total_pay_price, total_save_price and total_price_no_item_pro are held as
     * Strings. This class does no arithmetic on them, so any parsing is left to callers.
     */
    @JSONField(name = "total_pay_price")
    String totalPayPrice;

    @JSONField(name = "total_save_price")
    String totalSavePrice;

    @JSONField(name = "red_packet_rule_tips")
    String redPacketRuleTips;

    public String getTotalPriceNoItemPro() {
        return totalPriceNoItemPro;
    }

    public void setTotalPriceNoItemPro(String totalPriceNoItemPro) {
        this.totalPriceNoItemPro = totalPriceNoItemPro;
    }

    public String getShopPromotionFee() {
        return shopPromotionFee;
    }

    public void setShopPromotionFee(String shopPromotionFee) {
        this.shopPromotionFee = shopPromotionFee;
    }

    public String getPvid() {
        return pvid;
    }

    public void setPvid(String pvid) {
        this.pvid = pvid;
    }

    public String getIsDegraded() {
        return isDegraded;
    }

    public void setIsDegraded(String isDegraded) {
        this.isDegraded = isDegraded;
    }

    public String getTotalPayPrice() {
        return totalPayPrice;
    }

    public void setTotalPayPrice(String totalPayPrice) {
        this.totalPayPrice = totalPayPrice;
    }

    public String getTotalSavePrice() {
        return totalSavePrice;
    }

    public void setTotalSavePrice(String totalSavePrice) {
        this.totalSavePrice = totalSavePrice;
    }

    public List<ShopInfo> getShopProxyDTOs() {
        return shopProxyDTOs;
    }

    public List<ShopInfo> getContactShopProxyDTOs() {
        return contactShopProxyDTOs;
    }

    public void setContactShopProxyDTOs(List<ShopInfo> contactShopProxyDTOs) {
        this.contactShopProxyDTOs = contactShopProxyDTOs;
    }

    public List<ShopInfo> getInvalidShopProxyDTOs() {
        return invalidShopProxyDTOs;
    }

    public void setInvalidShopProxyDTOs(List<ShopInfo> invalidShopProxyDTOs) {
        this.invalidShopProxyDTOs = invalidShopProxyDTOs;
    }

    public void setShopProxyDTOs(List<ShopInfo> shopProxyDTOs) {
        this.shopProxyDTOs = shopProxyDTOs;
    }

    public List<InvalidItemInfo> getInvalidItemList() {
        return invalidItemList;
    }

    public void setInvalidItemList(List<InvalidItemInfo> invalidItemList) {
        this.invalidItemList = invalidItemList;
    }

    public ArrayList<TransactionDiscount> getDiscountList() {
        return discountList;
    }

    public void setDiscountList(ArrayList<TransactionDiscount> discountList) {
        this.discountList = discountList;
    }


    public String getRedPacketRuleTips() {
        return redPacketRuleTips;
    }

    public void setRedPacketRuleTips(String redPacketRuleTips) {
        this.redPacketRuleTips = redPacketRuleTips;
    }


    @JSONField(name = "shop_member_buy_info")
    public ConfirmOrderRespShopMember shopMemberInfo;

    @JSONField(name = "bottom_support_text")
    public String bottomSupportText;

    @JSONField(name = "custom_agreement_title")
    public String customAgreementTitle;
    @JSONField(name = "custom_agreement_tips")
    public String customAgreementTips;

    @JSONField(name = "reminder_info")
    public ReminderInfo reminderInfo;

    @JSONField(name = "bottom_tip_urls")
    public ArrayList<String> bottomTipsUrls;
    /**
     * 分期信息
     */
    @JSONField(name = "installment_info")
    public InstallmentInfoItem installmentInfo;

    @JSONField(name = "change_purchase_item_list")
    public List<PromotionCommodityItem> changePurchaseItemList;
    /**
     * The key is the camelCase deliveryType, unlike the snake_case int deliver_type inside
     * BuyerAddress.
     */
    public int deliveryType;
    public String wdfProtocolUrl;
    @JSONField(name = "flag_info")
    public FlagInfo flagInfo;

    @JSONField(name = "platform_agreement_title")
    public String platformAgreementTitle;

    @JSONField(name = "platform_discount_fee")
    public String platformDiscountFee;

    @JSONField(name = "custom_template_type")
    public int customTemplateType;

    @JSONField(name = "template_name")
    public String templateName;

    @JSONField(name = "re_confirm_type")
    public int reConfirmType;

    /**
     * Holds a title, a description, an int type and a list of ActionText entries, each carrying
     * just a text.
     */
    public ConfirmPopInfo confirm_pop_info;

    @JSONField(name = "slide_session_info")
    public SlideSessionInfo slideSessionInfo;

    /**
     * The default of 1 stays when the response omits custom_info_position, because deserialization
     * only overwrites keys that are present.
     */
    @JSONField(name = "custom_info_position")
    public int customInfoPosition = 1; //1、2顺序2、1逆序

    @JSONField(name = "addition_payment_info")
    public AdditionPaymentInfo  additionPaymentInfo;


    @JSONField(name = "custom_info_num")
    public int customInfoNum;

    @JSONField(name = "quick_pay")
    public QuickPay quickPay;

    @JSONField(name = "icon_list")
    public List<IconData> iconList;

    /**
     * 快递类型
     */
    public ExpressTypeData express_types;

    @JSONField(name = "vjifen_balance")
    public String vjifenBalance;

    /**
     * The key total_vjifen lands in totalIntegral here, while CreateOrderReqProxyDTO sends the
     * same key from its totalVjifen field.
     */
    @JSONField(name = "total_vjifen")
    public String totalIntegral;

    @JSONField(name = "vcard_activity_infos")
    public List<VCardActivityInfo> vcardActivityInfos;

    /**
     * Holds three int flags, each left at 0 when its key is missing from the response.
     */
    public static class FlagInfo implements Serializable {
        @JSONField(name = "need_add_address")
        public int needAddAddress;
        //海淘标示
        @JSONField(name = "cross_border")
        public int crossBorder;

        @JSONField(name = "period_buy")
        public int periodBuy;
    }

    /**
     * Most members are public, unannotated snake_case fields. buyer_id_no_code, buyer_id_no_name,
     * remind_msg, pop_tips and recent_address are instead mapped onto camelCase fields by
     * annotation.
     */
    public static class BuyerAddress implements Serializable {
        public String address_id;
        public String buyer_name;
        public String phone;
        public String street_address;
        public String address_str;
        public String city_name;
        public String last_address_id;   //0不是最后选择地址
        public String tips;
        public String houseNum;    //门牌号码（仅限于自提点）
        /**
         * Starts as an empty list, so a fresh BuyerAddress can be iterated without a null check
         * unless the list is reassigned.
         */
        public ArrayList<DeliveryAddress> self_delivery_address = new ArrayList<>();
        @JSONField(name = "buyer_id_no_code")
        public String buyerIdNoCode;                        //国内身份证号码（海淘用）
        /**
         * Has no annotation, so its JSON key is buyerIdNoCodeAll itself, not a snake_case name
         * like its annotated sibling above; buyerIdNoNameAll works the same way.
         */
        public String buyerIdNoCodeAll;                     //完整的身份证号
        @JSONField(name = "buyer_id_no_name")
        public String buyerIdNoName;                        //国内身份证姓名（海淘用）
        public String buyerIdNoNameAll;                     //完整的身份证姓名
        public String buyer_id_no_sign;                             //国内身份标签（海淘用）
        @JSONField(name = "remind_msg")
        public String remindMsg;
        @JSONField(name = "pop_tips")
        public String popTips;
        @JSONField(name = "recent_address")
        public RecentAddress recentAddress;
        /**
         * Its type is the lowercase-named nested class declared further down, which holds msg,
         * action_desc and action_url.
         */
        public buyerAddressTip buyer_address_tip;

        public String latitude;
        public String longitude;
        public int deliver_type;    //1除了“买家自提”外都不可用，2配送区域不符合要求

        public int is_default;


        /**
         * A region snapshot with an int id and a display name for each of province, city, area and
         * town, each under an annotated snake_case key.
         */
        public static class RecentAddress implements Serializable {

            @JSONField(name = "city_name")
            public String cityName;
            @JSONField(name = "province_id")
            public int provinceId;
            @JSONField(name = "province_name")
            public String provinceName;
            @JSONField(name = "city_id")
            public int cityId;
            @JSONField(name = "area_name")
            public String areaName;
            @JSONField(name = "town_id")
            public int townId;
            @JSONField(name = "town_name")
            public String townName;
            @JSONField(name = "area_id")
            public int areaId;
        }

        /**
         * Implements both Serializable and Parcelable. A new field must be added to writeToParcel
         * and to the Parcel constructor at the same position, which Serializable alone would not
         * require.
         */
        public static class DeliveryAddress implements Parcelable, Serializable {
            public String address_id;
            public String address_shop_name;  //地址门店名称
            public String address_str;      //地址门店详细地址
            public String address_time;     //地址门店营业时间
            public int is_select;           //is_select  1选中，0未选中
            public String telephone;          //电话号码

            @Override
            public int describeContents() {
                // Returning 0 declares that the parcelled contents include no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // The write order is address_id, address_shop_name, address_str, address_time,
                // is_select, then telephone. The Parcel constructor reads back in exactly this
                // order, and any mismatch shifts every later value into the wrong field.
                dest.writeString(this.address_id);
                dest.writeString(this.address_shop_name);
                dest.writeString(this.address_str);
                dest.writeString(this.address_time);
                dest.writeInt(this.is_select);
                dest.writeString(this.telephone);
            }

            /**
             * Declaring the Parcel constructor removes the implicit default one. This explicit
             * no-arg constructor keeps empty instances creatable, for example by JSON
             * deserialization.
             */
            public DeliveryAddress() {
            }

            /**
             * Reads the fields in the sequence writeToParcel wrote them, and is invoked by CREATOR
             * below.
             */
            protected DeliveryAddress(Parcel in) {
                this.address_id = in.readString();
                this.address_shop_name = in.readString();
                this.address_str = in.readString();
                this.address_time = in.readString();
                this.is_select = in.readInt();
                this.telephone = in.readString();
            }

            /**
             * Android finds this static field by the name CREATOR to rebuild objects from a
             * Parcel. createFromParcel delegates to the Parcel constructor, and newArray returns
             * an array of nulls of the requested size.
             */
            public static final Parcelable.Creator<DeliveryAddress> CREATOR = new Parcelable.Creator<DeliveryAddress>() {
                @Override
                public DeliveryAddress createFromParcel(Parcel source) {
                    return new DeliveryAddress(source);
                }

                @Override
                public DeliveryAddress[] newArray(int size) {
                    return new DeliveryAddress[size];
                }
            };
        }
    }

    public static class ECodeInfo implements Serializable {
        //(int)是否可以使用e码（1:可用 0:不可用）
        public int eCode_flag;

        //(String)非null时表示用e码充值，且是收费，且值表示费用（可能作为业务逻辑的判断值）
        public String fixed_ticket_name;

        //(int)非0时表示用e码充值，且是免费，且值表示次数（可能作为业务逻辑的判断值）
        public int fixed_ticket_times = 0;
    }

    public static class buyerAddressTip implements Serializable {

        public String msg;
        public String action_desc;
        public String action_url;
    }

    public static class ConfirmPopInfo implements Serializable {
        public String title;
        public String desc;
        public int type;
        public List<ActionText> action_list;
    }

    public static class SlideSessionInfo implements Serializable {
        @JSONField(name = "app_id")
        public String appId;
    }

    public static class ActionText implements Serializable {
        public String text;
    }


    /**
     * Installment data nests three levels: InstallmentInfoItem.itemList holds Item objects, and
     * each Item.installmentList holds these entries with a count and an int selected marker.
     */
    public static class InstallmentItem implements Serializable {

        @JSONField(name = "installment_num")
        public int installmentNum;
        public int selected;
    }

    public static class Item implements Serializable {

        @JSONField(name = "installment_list")
        public List<InstallmentItem> installmentList;
    }

    public static class InstallmentInfoItem implements Serializable {

        @JSONField(name = "item_list")
        public List<Item> itemList;
    }

    public static class AgreementInfo implements Serializable{
		@JSONField(name = "agreement_type")
		public int agreementType;
		@JSONField(name = "agreement_name")
		public String agreementName;
		/** 协议跳转url */
		@JSONField(name = "agreement_url")
		public String agreementUrl;
		@JSONField(name = "ext_text_list")
		public List<AgreementInfoExtTextInfo> extTextList;
        public int ifCustomAgreement;
    }
    /**
     * text and high are read under exactly those keys, and AgreementInfo.extTextList holds these
     * entries.
     */
    public static class AgreementInfoExtTextInfo implements Serializable {
        public String text;
        public int high;
    }

}
