/*
 * Models the goods detail response as a tree of nested static Serializable classes. DefaultModel
 * groups the sections, such as item, shop, promotion and delivery, and each section holds plain
 * public fields. Only ItemInfo adds logic, in the form of two checks on fusion material. Because
 * every class is Serializable, a whole response can go through Java serialization, but a non-null
 * field holding an object whose class isn't Serializable makes that fail at runtime. Fields that
 * are never filled keep their Java defaults: null for objects, zero or false for primitives.
 */
package com.jalnelix.android.wdb.goods.bean.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.android.wdb.business.common.bean.RightsInterests;
import com.jalnelix.android.wdb.business.common.bean.WeChatInfo;
import com.jalnelix.transaction.vap.cart.model.UnFetchedCoupon;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemInfoResponse implements Serializable {
    /**
     * Item state codes, not used inside this class. They differ from the SubscribeReq codes with
     * similar names: SOLD_OUT is 2 here but 3 there, and PRE_SELL is 6 here but 1 there.
     */
    public static final int XIA_JIA = 1;
    public static final int SOLD_OUT = 2;
    public static final int OUT_DATA = 3;
    public static final int DELETE = 4;
    public static final int AREA_LIMITED = 5;
    public static final int PRE_SELL = 6;
    public static final int PRE_SALE = 21;
    public static final int MEMBER_BOOT = 10;
    /**
     * Null when the response carries no default model, so every read through it needs a null check
     * first.
     */
    public DefaultModel defaultModel;
    public String degradeH5Url;


    /**
     * Each section field is filled on its own, and any of them may be null when its key is
     * missing.
     */
    public static class DefaultModel implements Serializable {
        public ItemInfo itemInfo;

        public ShopInfo shopInfo;

        public PromotionInfo promotionInfo;

        public DeliveryInfo deliveryInfo;

        /**
         * Named in snake case, unlike its neighbours; the field name is what the JSON mapping
         * looks for, so renaming it can leave this section empty.
         */
        public SellerRule seller_rule;

        public FenXiaoInfo fenXiaoInfo;

        public ServicePromise servicePromise;

        public ConsumerProtect consumerProtect;
        public SkuProperties skuProperties;

        public BgCategoryProperty bgCategoryProperty;

        public UserProtocols userProtocols;

        public ConsumerAccumulate consumerAccumulate;

        public RightsInterests rightsInterests;

        public PurpleVBanner purpleVBanner;

    }

    public static class PurpleVBanner implements Serializable {

        /**
         * show is a primitive, so a missing key reads as false, the same as an explicit false.
         */
        public boolean show;

        public String bannerImageUrl;

        public String bannerDesc;

        public String popupDesc;

        public String purpleVItemBenefitRedirectUrl;

        public boolean purpleVCurrentUserMember;

    }

    public static class ConsumerAccumulate implements Serializable {

        public WeChatInfo weChatInfo;

    }


    public static class UserProtocols implements Serializable {

        public MinorProtocol minorProtocol;

    }

    public static class MinorProtocol implements Serializable {

        public String url;

        public String desc;

    }


    public static class BgCategoryProperty implements Serializable {

        /**
         * Declared as ArrayList, so any code assigning it must supply an ArrayList, not just any
         * List.
         */
        public ArrayList<BgCategory> propertyList;

    }

    public static class BgCategory implements Serializable {

        public String propertyName;

        public String propertyValue;

        public int propertyType;

    }


    public static class ServicePromise implements Serializable {

        public ArrayList<BaseService> supportPromises;
    }

    /**
     * ServicePromise.supportPromises and both lists in ConsumerProtect all use this type, so a
     * field added here appears in all three places.
     */
    public static class BaseService implements Serializable {

        public String promiseName;

        public String promiseIcon;

        public String promiseType;

        public String promiseDesc;

        public String promiseUrl;

        public String highlightPromiseDesc;

        public String wordPromiseUrl;
    }

    public static class SkuProperties implements Serializable {
        public List<Sku> sku;

        public String skuShowName;
        /**
         * Stored separately from sku, so nothing keeps it equal to the size of that list.
         */
        public int skuCount;
    }


    public static class Sku implements Serializable {
        public String id;
        public String title;
    }

    public static class ConsumerProtect implements Serializable {
        public boolean blockSuccess;  // 是否显示本模块
        public String desc;
        public String logoUrl;
        public String ruleUrl;
        public String blockUrl;
        public String blockImage;
        /**
         * baseServices and protects share an element type but are filled from separate keys.
         */
        public List<BaseService> baseServices;

        public List<BaseService> protects;

    }

    public static class SellerRule implements Serializable {
        /**
         * Unlike the camel-case blockSuccess fields elsewhere, this flag is named block_success,
         * so code checking section visibility must use the name of the class at hand.
         */
        public boolean block_success;
        public String img;
        public String title;
        public String waCrowdfunding;
    }

    //分销商标识
    public static class FenXiaoInfo implements Serializable {
        /**
         * These snake-case ids are strings. The is_fx below is a separate flag from ItemInfo.isFx,
         * and nothing here keeps the two in agreement.
         */
        public String item_id;
        public String seller_id;
        public String supply_item_id;
        public String supply_id;//供货商id；如果无供货商，为空
        public boolean blockSuccess;


        public boolean is_fx;//是否分销商品
    }

    public static class HeadVideoInfo implements Serializable {
        public String videoId;
        public String coverUrl;
    }

    /**
     * Combo entries use this minimal item, which carries only an image and an id.
     */
    public static class Item implements Serializable {


        public String imgUrl;

        public String itemId;


    }

    public static class Tag implements Serializable {

        public String name;

    }

    /**
     * The coupon amounts reduce and full are strings, while the time bounds are longs, so any
     * arithmetic on the amounts first parses them.
     */
    public static class ForeShopCouponModel implements Serializable {

        public String shopId;

        public String itemShopId;

        public int buyerLimit;

        public String couponId;

        public String couponUrl;

        public String couponIconUrl;

        public String retailShopId;

        public String reduce;

        public String full;

        public long endTimeStamp;

        public long startTimeStamp;

        /**
         * status and bizType are bare int codes with no constants defined in this class.
         */
        public int status;

        public int bizType;

        public int alreadyFetchedCount;

        public String text;

        public String typeName;
    }

    public static class CardItemInfo implements Serializable {

        public String shopName;

        public String shopAddress;

        public List<String> labels;

    }

    public static class CashCouponTips implements Serializable {

        public String cashCouponTipsText;

        public boolean hasAppCommonCoupon;

        public boolean t0Buyer;

        public boolean newDeviceBuyer;
    }

    public static class Combo implements Serializable {

        public String title;

        public String coverImage;

        public List<Item> items;

        /**
         * promotionPrice is a long while comboPrice is a string, so the two can't be compared
         * without parsing.
         */
        public long promotionPrice;

        public String packageAloneUrl;

        public String comboPrice;

        public String activityUrl;

        public String activityId;

        public String promotionText;

        public List<Tag> comboTags;

    }

    public static class ActivityTag implements Serializable {

        public String tagName;

        public String bigIcon;

        public String smallIcon;

        public String tagDesc;

        public String forwardUrl;

        public int type;

        /**
         * A boxed Long that may be null; unboxing it into a long throws a NullPointerException.
         */
        public Long tagId;
    }


    public static class CrossBorderInfoValue implements Serializable {

        public String title;

        public String value;

        public String desc;

    }

    public static class CrossBorderInfo implements Serializable {
        public String tagUrl;
        public ArrayList<CrossBorderInfoValue> crossBorderInfoValues;
        public int crossTaxType;
        public String priceBar;
    }

    public static class DeliveryAddress implements Serializable {
        public String nation;
        public String province;
        public String city;
    }

    public static class ItemQuantifyInfoValue implements Serializable {
        public String desc;
        public String title;
    }


    /**
     * noticeTime is a boxed Long, so an unset reminder time arrives as null rather than zero and
     * must be checked before unboxing.
     */
    public static class BuyLimitInfo implements Serializable {
        public String limitBarText;
        public int limitStatus;
        public String buyButtonText;
        public String jumpUrl;//限时抢购活动编辑页入口URL
        public Long noticeTime;//开售提醒，开售时间毫秒
        public boolean noticeSubScribed;//是否预约开售提醒
    }

    public static class RiskInfo implements Serializable {
        public int riskCode;
        public String riskMsg;
    }

    //商品信息
    public static class ItemInfo implements Serializable {

        public InstalmentPayInfo instalmentPayInfo;

        public String itemId;
        public String shopId;
        public String originalItemId;  //跳转活动前商品Id
        public String itemName;
        public String itemPrice;//商品真实价格
        public String sellPoint;
        public String crossedPrice;
        public String chargeCount;
        public String sold;  //累计销售数量
        public String sold90Text;  //总销量展示文案
        public boolean showCart;//购物车是否可见
        public String goodCommentRate;  //好评率
        public String limitNumText;  //购买限制
        public String bannerLogo;  //旧版大促banner：big_sale
        public String bannerDesc;//旧版大促描述：big_sale
        public boolean blockSuccess;  //是否显示预售模块
        public String fullAmountPreSaleDelivery;  //预售描述
        public Flag flag;
        public long stock; // 库存
        public long futureSoldTime;  //预售时间
        public PointPrice pointPrice;//积分价格
        public long futureSoldDuration;  //预售持续时间
        /**
         * sold90 is numeric and sold90Text is text; they are separate fields, and no link is kept
         * between them.
         */
        public long sold90;

        public List<PriceTag> priceTagList;
        public long itemHighPrice;
        public long itemLowPrice;

        public PreSaleInfo pre_sale_info;//预售信息

        public List<ActivityTag> tag;//商品描述标签
        public int specialPriceType;//促销类型

        public long platformEndTimeLeft;//平台优惠券倒计时结束时间
        public int platformPriceType;//平台优惠券促销类型

        public String buyUrl;

        public String itemHead;

        public String activityId;//活动id

        public boolean sellerCloseInstallment;

        public String pointPriceDesc;
        public List<PointPriceTag> pointPriceTagList;

        public String originPrice; // 商品原始价格

        public boolean userItemCollected;

        public boolean orderPopUp; // 是否弹售前须知

        public boolean periodItem;

        public List<HeadVideoInfo> headVideoInfo;
        public boolean virtualItem;
        public TicketItemInfo ticketItemInfo;

        public String itemShareUrl;

        public String itemShareDesc;

        public String sourceWfr;

        public int saleFloorLimit;

        public String itemOriginalShareUrl;

        public ItemRankInfo itemRankInfo;

        public List<String> imgs;

        public String imgSuffix;

        public CardItemInfo cardItemInfo;

        public String cartOrBuyTitle;

        public boolean purpleVMemberDiscount;

        public BuyLimitInfo buyLimitInfo;

        public boolean allowBuy;

        public RiskInfo riskInfo;

        public String wkdUrl;

        public boolean isFx;

        public CashCouponTips cashCouponTips;

        public boolean userItemCharge;

        public ItemQuantifyInfoValue itemQuantifyInfoValue;//标品信息

        public String purpleVDiscountDesc;

        public String purpleCardLimitUrl;
        public boolean purpleCardLimit;

        public boolean fusionItem;

        public CrossBorderInfo crossBorderInfo;

        /**
         * True only when fusionItem is set, fusionItemMaterial is non-null and its bannerPic is
         * neither null nor empty. TextUtils.isEmpty does not trim, so a banner of a single space
         * still counts. A false fusionItem short-circuits before the material is read.
         */
        public boolean isFusionItemBanner() {
            if (!fusionItem || fusionItemMaterial == null) return false;
            if (!TextUtils.isEmpty(fusionItemMaterial.bannerPic)) {
                return true;
            }
            return false;
        }

        /**
         * True only when fusionItem is set and skuMaterialConfigList holds at least one entry. The
         * entries themselves are not inspected, so a list holding only nulls still passes. This
         * check is independent of isFusionItemBanner, and both can be true for the same item.
         */
        public boolean isFusionItemList() {
            if (fusionItem && fusionItemMaterial != null) {
                if (fusionItemMaterial.skuMaterialConfigList != null && fusionItemMaterial.skuMaterialConfigList.size() > 0) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Where this field sits among the members does not affect the two checks above. It stays
         * null until filled, which makes both checks return false.
         */
        public FusionItemMaterial fusionItemMaterial;

        public MemberGuidance memberGuidance;

    }


    public static class MemberGuidance implements Serializable {

        public int mgBootType;

        public String mgPrice;//掌柜专享价

        public String mgDesc;//价格描述

        public String mgUrl;

        public String mgPriceDesc;//专享价描述

    }

    public static class FusionItemMaterialItem implements Serializable {

        /**
         * A primitive long, so an entry without an id reads as 0. FusionItemMaterial repeats
         * fusionItemPic and fusionItemLottieResource at its top level, alongside this per-SKU
         * list.
         */
        public long skuId;
        public String fusionItemPic;
        public String fusionItemLottieResource;

    }

    public static class FusionItemMaterial implements Serializable {

        public String fusionItemPic;

        public String bannerPic;

        public String fusionItemLottieResource;

        public String bannerRedirectUrl;

        public List<FusionItemMaterialItem> skuMaterialConfigList;

    }

    public static class Flag implements Serializable {//功能标

        /**
         * Every flag here is a primitive boolean, so a flag the response leaves out reads as
         * false.
         */
        public boolean isValidItem;//是否现货商品
        public boolean isCanCart;//是否可以加入购物车
        public boolean isTightStock;//是否紧缺
        public boolean isCrowdfunded;//是否为众筹商品
        public boolean isFutureSold;//是否为预售商品
        public boolean isPointItem;//是否为积分商品
        public boolean isSupportWdInstalment;//是否支持微店分期
    }


    public static class PointPrice implements Serializable {
        public String price;
        public String point;
        public String priceLabel;
        public String specialPrice;
    }

    /**
     * Unlike PriceTag, this class defines no constants for tagType or showType, so the codes
     * described in the comments have no named values.
     */
    public static class PointPriceTag implements Serializable {
        public int tagType;//标记类型，0：普通文字 1：可抵扣积分文字
        public String tagText;
        public String tagLogo;
        public int showType;//展示类型 0：时间 1：日期
    }

    public static class PriceTag implements Serializable {
        /**
         * Named values for tagType below; the field itself is a plain int and can hold other
         * numbers.
         */
        public static final int TEXT = 0;
        public static final int IMG = 1;
        public static final int LIMIT_DISCOUNT = 2;
        public int tagType;
        public String tagText;
        public String tagLogo;
        public String toolCode;
        public String activityId;
        public int showType;//展示类型 0：时间 1：日期
        public boolean localExposed;//本地曝光
    }

    public static class PreSaleInfo implements Serializable {
        public List<PreProcess> preProcessList;
        public boolean clusterState;
        public int clustersNum;
        public String clustersText;
    }

    /**
     * state is an int code for each step, and preProcessList keeps the order in which the data
     * supplies the steps.
     */
    public static class PreProcess implements Serializable {
        public int state;
        public String processName;
        public String processText;
    }


    public static class ShopInfo implements Serializable {
        public String shopLogo;
        public String shopName;

        /**
         * fastjson fills this list from the JSON key shopFlag, not from the field name shopFlags.
         * The field can be renamed freely, but the annotation name must keep matching the key.
         */
        @JSONField(name = "shopFlag")
        public List<ShopFlag> shopFlags;

        public String syveVanCount;
        public List<String> shopBrandLogo;

        public String shopAvgDeliveryTime;//24小时发货

        public String shopId;//店铺Id

        public String shopType; //店铺类型

        public String sellerLogo;

        public List<ShopFeature> shopFeatures;

        public boolean userShopCollected; //是否收藏; 0 未收藏;1 已收藏

        public PositionInfo positionInfo;

        public int shopStatus;//0:正常；1：封店或休眠状态

        public ShopCredit shopCredit;

        public boolean userSpecialCollect;//是否特别关注 0 未特别关注; 1 已特别关注

        public String lastLoginIcon;

        public String repurchaseRate; // 复购率
        public String repurchaseRateIcon; // 复购率火苗

        public boolean purpleShop;  // 是否是紫v店铺
        public String shopLastLoginTime;
        public String chainStoreChangeUrl;

        public HesitateInfo hesitateInfo;

    }

    public static class HesitateInfo implements Serializable {

        public long residenceTime;

        public String interactiveButtonText;

        public boolean activeSeller;

        public List<String> interactiveInfo;
    }

    public static class ShopCredit implements Serializable {

        public int creditType; //对应Vopenapi类型

        public int creditNum; //等级

    }


    public static class ShopFlag implements Serializable {
        public String labelCode;
        public String labelIcon;
        public String labelName;
    }

    public static class ShopFeature implements Serializable {
        public String name;
        public Common common;
    }

    public static class Common implements Serializable {
        public String logo;
        public String brief;
        public String toast;
    }


    /**
     * Latitude and longitude arrive as strings, so callers parse them before any numeric use, and
     * Double.parseDouble throws on a null or malformed value.
     */
    public static class PositionInfo implements Serializable {
        public String addressCity;
        public String addressNation;
        public String lat;//纬度
        public String lng;//经度
        public String nationFlag;
        public String placeName;
    }

    /**
     * Mixes boxed and primitive numbers. mainPrice, formulaPrice and bestDiscount may be null and
     * must be checked before unboxing, while priceMore reads false when absent.
     */
    public static class PromotionInfo implements Serializable {

        public ArrayList<ForeShopCouponModel> coupons;
        public List<AppPromotion> preHeatPromotionList;
        public ArrayList<AppPromotion> appPromotionList;
        public String slideUpPromotion;
        public String slideUpPromotionUrl;
        public String slideUpPromotionTip;//slideUpPromotion 不为nil时出现此字段；点击查看详情文案展示的内容，可能为nil的，则进行默认文案展示
        public Long mainPrice;//促销价格，包含分销或者促销,
        public String sufMainPromotionTips;
        public String preMainPromotionTips;
        public Long formulaPrice;//新版商家规则用到的价格
        public ArrayList<PromotionTag> promotionTagInfos;
        public String promotionEntranceText;//赚点入口文案
        /**
         * Typed as a list of PromotionTag, not the separate DiscountPriceFormula class, although
         * both carry discountPrice, promotionType and promotionDesc; PromotionTag adds ids,
         * toolCode and localExposed.
         */
        public ArrayList<PromotionTag> discountPriceFormula;//活动名称标签列表
        public String buyButtonUpText;//原长按详情页购买按钮展示的内容
        public String buyButtonDownText;//原长按详情页购买按钮展示的内容
        public String bigSaleImgUrl;//原长按 当前正在进行的旧大促活动图片
        public String bigSaleRedirectUrl;//原长按 当前正在进行的旧大促活动跳转链接
        public ArrayList<Combo> combos;
        public Integer bestDiscount;//百子关联逻辑多少折
        public String bestDiscountTip;//百子关联逻辑多少折的提示
        public String activityRedirectUrl;//详情半页与购买按钮链接
        public boolean priceMore; // 用于原价是否有优惠后价格
        public LimitDiscountInfo limitDiscountInfo;
        public InflateCoupon inflateCoupon;
        public List<ShareAssist> shareAssists;
        /**
         * The element type comes from another package, so serializing this object also needs that
         * type to be Serializable.
         */
        public ArrayList<UnFetchedCoupon> unFetchedCoupons; // 付前红包
    }

    public static class InflateCoupon implements Serializable {
        public String buyUrl;
        public List<String> couponTitleList;
    }

    public static class LimitDiscountInfo implements Serializable {

        public long endTime;

        public long endTimeLeft;
    }

    public static class PromotionTag implements Serializable {

        /**
         * A mutable flag held on the object itself, so it travels with the tag whenever the tag is
         * serialized.
         */
        public boolean localExposed;
        public String promotionDesc;
        public String promotionType; // normalExt-判断活动标识
        public String discountPrice;
        public String couponId;
        public String activityId;
        public String toolCode;
    }


    /**
     * Times are kept both as startTime and endTime and as the separate startTimeLeft and
     * endTimeLeft, and nothing here derives one pair from the other.
     */
    public static class AppPromotion implements Serializable {

        public String toolCode;

        public String title;

        public String desc;

        public String content;

        public String url;//促销的url s-顶级促销 其他促销类型没有url

        public String activityId;//活动码。

        public long startTime;//时间戳

        public long endTime;

        public long promotionPrice;

        public long promotionPriceHigh;

        public String typeName;//活动名称

        public long discount;

        public String promotionPriceText;

        /**
         * Both lists stay null rather than empty when their keys are absent.
         */
        public List<PresentItem> presentItemList;

        public List<ChangePurchaseItem> changePurchaseItems;

        public boolean localExposed;

        public long startTimeLeft;

        public long endTimeLeft;

    }

    public static class ChangePurchaseItem implements Serializable {

        public String originPrice;

        public String itemImg;

        public String promotionPrice;

    }

    public static class PresentItem implements Serializable {

        public int count;

        public String itemId;

        /**
         * A double here but a String in ChangePurchaseItem, so the two originPrice fields can't be
         * handled the same way.
         */
        public double originPrice;

        public String imgUrl;
    }

    /**
     * blockSuccess and buyerAreaLimit default to false when absent. The two address fields have
     * different shapes: ChosedAddress gives a string and an id, while DeliveryAddress gives
     * nation, province and city.
     */
    public static class DeliveryInfo implements Serializable {

        public ArrayList<DeliveryService> deliveryServices;

        public String expressPostageDesc;

        public String deliveryTimePromise;

        public boolean blockSuccess;

        public String expressFeeDesc;//运费

        public boolean buyerAreaLimit;

        public String buyerAreaLimitText;

        public ChosedAddress chosedAddress;

        public DeliveryAddress deliveryAddress;

        /**
         * Each PostageInfoNew holds its own list of FreePostageInfo, so readers walk two levels of
         * lists.
         */
        public ArrayList<PostageInfoNew> postageInfosNew;

        public String timelinesInfoHighlight; // 商品本身提示信息
    }

    public static class PostageInfoNew implements Serializable {
        public List<FreePostageInfo> freePostageInfos;
        public String deliveryTitle;
        public String deliveryDes;
    }

    public static class FreePostageInfo implements Serializable {
        public String freePostageDesc;
        public String freePostageAreaDesc;
    }

    public static class ChosedAddress implements Serializable {
        public String addressStr;
        public String id;
    }

    public static class BuyerAddress implements Serializable {
        public String addressStr;
        public int area;
        public int city;
        public int country;
        public boolean defaultChoosed;
        public String id;
        public int province;
        public int town;
    }

    public static class DeliveryService implements Serializable {
        public String name;

        public ArrayList<Address> addressList;

        public int type;

        public ArrayList<String> services;

        public String desc;

        public String areas;

    }

    public static class InstalmentPayInfo implements Serializable {

        public String title;

        public String mercuryUrl;

        public String uniteUrl;

        public String mercuryMemo;

        public String uniteMemo;

        public String uniteButtonName;

        public int showSpace;
    }

    public static class Address implements Serializable {

        public String siteName;

        public String addressDetail;

        public String businessHour;
    }


    /**
     * All four ticket fields are strings, including the times, so any date handling must parse
     * them first.
     */
    public static class TicketItemInfo implements Serializable {

        public String startTime;

        public String endTime;

        public String expireDate;

        public String address;
    }

    public static class ItemRankInfo implements Serializable {

        public String itemRankUrl;

        public String itemRankTitle;

        public String itemRankSubTitle;

        /**
         * A boxed Integer that may be null; unboxing it throws a NullPointerException.
         */
        public Integer rank;

    }

    /**
     * reduce and assistNum are boxed, so the one left empty arrives as null, and unboxing it
     * throws a NullPointerException.
     */
    public static class ShareAssist implements Serializable {

        public String actId; // 活动code

        public String id; // 帮砍id

        public String text; // 入口文案

        public String shareUrl; // 帮砍链接

        public String assistType; // 帮砍类型

        public Long reduce;//帮砍一次降价金额,原价时置空

        public Integer assistNum;//原价帮砍人数，促销时置空

    }
}
