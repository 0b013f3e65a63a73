/*
 * Models one buyer order card as parsed from JSON: the shop header, the sub_orders item rows,
 * price and freight text, action buttons, and period-order and pre-sale data. Fields either keep
 * their snake_case JSON keys or are renamed with fastjson's @JSONField. Every getter and setter
 * just returns or stores its field, with no checks. The constructor tags each instance with card
 * type 1000 through the inherited CommodityItem setter, and compareTo lets a list of cards be
 * sorted by their pay time text. The nested static classes mirror the JSON sub-objects and all
 * implement Serializable.
 */
package com.jalnelix.android.wdb.order.model.response;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.jalnelix.android.wdb.order.model.CommodityItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BuyerOrderResponse extends CommodityItem implements Comparable<BuyerOrderResponse> {

    // 虚拟商品-实物商品标示
    private String order_source;

    private String status_desc; // 订单状态描述 可空

    private String order_id;

    private String order_key;

    /**
     * Stored as a long, unlike the String order_id, so it reads 0 when the key is absent.
     */
    private long shop_id;

    private String shop_logo; // 可空

    private String shop_name;

    private String shop_url;

    private String original_express_price; // 运费减免后的运费描述

    private String express_price; // 运费描述

    /**
     * Like the other price fields, this is display text; nothing in this class parses, sums or
     * compares it.
     */
    private String total_price; // 合计描述

    /**
     * An int that reads 0 when absent; nothing here checks it against the size of sub_orders.
     */
    private int item_count; // 商品数量

    private String order_desc_url;

    // 红包卡券积分卡券块 order_extend extend
    private List<Order_extend> order_extend = new ArrayList<>();

    private String order_integral;

    // 商品卡片块
    private List<Sub_order> sub_orders = new ArrayList<>();

    // 快递保险
    private ExpressInsurance expressInsurance;

    // 按钮组
    private List<OrderButton> buttons = new ArrayList<>();

    /**
     * Kept apart from order_desc_url; nothing in the class chooses between the two.
     */
    private String order_detail_url;

    /**
     * Int flag with no meaning fixed in this class; it reads 0 when the key is absent.
     */
    private int can_jump_to_shop;

    /**
     * Also an int flag that defaults to 0; no method in this class reads it.
     */
    private int can_merge_order;

    /**
     * Reuses the Order_extend type/text pair. Like order_extend, sub_orders and buttons, it starts
     * as an empty list, so its getter returns a list rather than null unless null is stored
     * through the setter.
     */
    private List<Order_extend> order_extra = new ArrayList<>();

    // 自提点信息
    @JSONField(name = "pickup_info")
    private PickUpInfo pickUpInfo;

    public BottomTip bottomTip;

    /**
     * Public field under the key pre_sell; it stays null when the key is absent.
     */
    public PreSell pre_sell;

    // 紫v标签
    @JSONField(name = "purple_logo")
    public String purpleLogo;

    @JSONField(name = "period_quantity")
    private int periodQuantity;

    // 期购订单预计发货时间
    @JSONField(name = "expect_delivery_time")
    private String expectDeliveryTime;

    @JSONField(name = "period_price")
    private String periodPrice;

    // 0 非期购， 1 期购
    @JSONField(name = "is_period_order")
    private int isPeriodOrder;

    /**
     * Renamed from period_num; it reads 0 when absent, so a missing key and an explicit 0 look the
     * same.
     */
    @JSONField(name = "period_num")
    private int periodNum;

    /**
     * Renamed from period_item_count and kept separate from item_count; nothing here keeps the two
     * in step.
     */
    @JSONField(name = "period_item_count")
    private int periodItemCount;

    // 期购邮费
    @JSONField(name = "period_express_price")
    private String periodExpressPrice;

    /**
     * Public and unannotated, with no getter; it holds the prefix, amount and suffix text of a
     * PriceInfo.
     */
    public PriceInfo priceInfo;

    /**
     * Starts false. Because it is public, it can change directly as well as through setSelected;
     * no other method in this class reads it.
     */
    public boolean selected;

    // 支付时间
    @JSONField(name = "pay_time")
    public String payTime;

    /**
     * Sets card type 1000 on the inherited CommodityItem state, so every instance built through
     * this constructor, including any the JSON parser creates this way, carries that type.
     */
    public BuyerOrderResponse() {
        setCardType(1000);
    }

    public String getPeriodExpressPrice() {
        return periodExpressPrice;
    }

    public void setPeriodExpressPrice(String periodExpressPrice) {
        this.periodExpressPrice = periodExpressPrice;
    }

    public String getPeriodPrice() {
        return periodPrice;
    }

    public void setPeriodPrice(String periodPrice) {
        this.periodPrice = periodPrice;
    }

    /**
     * Returns the raw int: 0 and 1 are the values documented on the field, and any other value
     * passes through unchanged.
     */
    public int getIsPeriodOrder() {
        return isPeriodOrder;
    }

    public void setIsPeriodOrder(int isPeriodOrder) {
        this.isPeriodOrder = isPeriodOrder;
    }

    public int getPeriodItemCount() {
        return periodItemCount;
    }

    public void setPeriodItemCount(int periodItemCount) {
        this.periodItemCount = periodItemCount;
    }

    public int getPeriodNum() {
        return periodNum;
    }

    public void setPeriodNum(int periodNum) {
        this.periodNum = periodNum;
    }

    public int getPeriodQuantity() {
        return periodQuantity;
    }

    public void setPeriodQuantity(int periodQuantity) {
        this.periodQuantity = periodQuantity;
    }

    public String getExpectDeliveryTime() {
        return expectDeliveryTime;
    }

    public void setExpectDeliveryTime(String expectDeliveryTime) {
        this.expectDeliveryTime = expectDeliveryTime;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public PickUpInfo getPickUpInfo() {
        return pickUpInfo;
    }

    public void setPickUpInfo(PickUpInfo pickUpInfo) {
        this.pickUpInfo = pickUpInfo;
    }

    public String getOrder_source() {
        return order_source;
    }

    public void setOrder_source(String order_source) {
        this.order_source = order_source;
    }

    public List<OrderButton> getButtons() {
        return buttons;
    }

    /**
     * Stores the given reference as is; passing null makes getButtons return null instead of the
     * initial empty list.
     */
    public void setButtons(List<OrderButton> buttons) {
        this.buttons = buttons;
    }

    public int getCan_merge_order() {
        return can_merge_order;
    }

    public void setCan_merge_order(int can_merge_order) {
        this.can_merge_order = can_merge_order;
    }

    public String getExpress_price() {
        return express_price;
    }

    public void setExpress_price(String express_price) {
        this.express_price = express_price;
    }

    public int getItem_count() {
        return item_count;
    }

    public void setItem_count(int item_count) {
        this.item_count = item_count;
    }

    public String getOrder_desc_url() {
        return order_desc_url;
    }

    public void setOrder_desc_url(String order_desc_url) {
        this.order_desc_url = order_desc_url;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_key() {
        return order_key;
    }

    public void setOrder_key(String order_key) {
        this.order_key = order_key;
    }

    public String getOriginal_express_price() {
        return original_express_price;
    }

    public void setOriginal_express_price(String original_express_price) {
        this.original_express_price = original_express_price;
    }

    public String getOrder_integral() {
        return order_integral;
    }

    public void setOrder_integral(String order_integral) {
        this.order_integral = order_integral;
    }

    public long getShop_id() {
        return shop_id;
    }

    public void setShop_id(long shop_id) {
        this.shop_id = shop_id;
    }

    public String getShop_logo() {
        return shop_logo;
    }

    public void setShop_logo(String shop_logo) {
        this.shop_logo = shop_logo;
    }

    public String getShop_name() {
        return shop_name;
    }

    public void setShop_name(String shop_name) {
        this.shop_name = shop_name;
    }

    public String getShop_url() {
        return shop_url;
    }

    public void setShop_url(String shop_url) {
        this.shop_url = shop_url;
    }

    public String getStatus_desc() {
        return status_desc;
    }

    public void setStatus_desc(String status_desc) {
        this.status_desc = status_desc;
    }

    public List<Sub_order> getSub_orders() {
        return sub_orders;
    }

    /**
     * Stores the given reference as is, so after a null is passed getSub_orders no longer returns
     * a list.
     */
    public void setSub_orders(List<Sub_order> sub_orders) {
        this.sub_orders = sub_orders;
    }

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public List<Order_extend> getOrder_extend() {
        return order_extend;
    }

    public void setOrder_extend(List<Order_extend> order_extend) {
        this.order_extend = order_extend;
    }

    public String getOrder_detail_url() {
        return order_detail_url;
    }

    public void setOrder_detail_url(String order_detail_url) {
        this.order_detail_url = order_detail_url;
    }

    public int getCan_jump_to_shop() {
        return can_jump_to_shop;
    }

    public void setCan_jump_to_shop(int can_jump_to_shop) {
        this.can_jump_to_shop = can_jump_to_shop;
    }

    public ExpressInsurance getExpressInsurance() {
        return expressInsurance;
    }

    public void setExpressInsurance(ExpressInsurance expressInsurance) {
        this.expressInsurance = expressInsurance;
    }

    public List<Order_extend> getOrder_extra() {
        return order_extra;
    }

    public void setOrder_extra(List<Order_extend> order_extra) {
        this.order_extra = order_extra;
    }

    public String getPurpleLogo() {
        return purpleLogo;
    }

    public void setPurpleLogo(String purpleLogo) {
        this.purpleLogo = purpleLogo;
    }

    /**
     * Sorts cards by payTime text in descending order, with blank pay times last. Two cards with
     * equal pay time text compare as 0, so a stable sort such as Collections.sort keeps their
     * earlier relative order.
     */
    @Override
    public int compareTo(BuyerOrderResponse o) {

        // This side is checked first, so an empty or null payTime here sorts this order after
        // the other one, unless both are empty, in which case they are equal.
        if (TextUtils.isEmpty(payTime)) return TextUtils.isEmpty(o.payTime) ? 0 : 1;

        // At this point this card has a pay time and the other does not, so this card sorts first.
        if (TextUtils.isEmpty(o.payTime)) return -1;

        // The arguments are swapped to get descending order. With payTime "20" and o.payTime "10",
        // "10".compareTo("20") is negative, so this card sorts first. The comparison goes
        // character by character, so "9" ranks above "10".
        return o.payTime.compareTo(payTime);
    }



    /**
     * deadline is a boxed Long, so a missing value stays null instead of becoming 0; the three
     * text fields are likewise null when absent.
     */
    public static class BottomTip implements Serializable {
        public String text;
        public String highlight_text;
        public String logo;
        public Long deadline;
    }

    /**
     * Each stage's money comes both as an int and as a _str text form, and nothing here keeps each
     * pair in step. The three time fields are longs that read 0 when absent.
     */
    public static class PreSell implements Serializable {
        public int type;
        public int current_step;
        public int first_stage_status;
        public int second_stage_status;
        public int pre_sell_current_stage;
        public int first_stage_pay_money;
        public int second_stage_pay_money;
        public String first_stage_pay_money_str;
        public String second_stage_pay_money_str;
        public long second_stage_pay_start_time;
        public long first_stage_pay_end_time;
        public long second_stage_pay_end_time;
        public String pre_sell_ship_time;
    }

    /**
     * Type/text pair used by both order_extend and order_extra. Sub_order_extend has the same
     * shape but is a separate type, so a list of one cannot be assigned where the other is
     * expected.
     */
    public static class Order_extend implements Serializable {

        private int type;

        private String text;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public static class Sub_order_extend implements Serializable {

        private int type;

        private String text;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    /**
     * Unlike the list fields of the outer class, none of the lists here is initialised. Each one
     * is null when its key is absent, so callers must check before iterating.
     */
    public static class Sub_order implements Serializable {
        private String item_id;

        private String img_head;

        private String item_title;

        private String item_sku_title;

        private String goods_integral;

        private String original_price;

        private String price;

        private int quantity;

        private List<Sub_order_extend> sub_order_extend;

        private String sub_order_desc;

        private String price_desc;

        private String expectDeliveryTime;

        private int periodQuantity;

        private List<String> tips;

        private ItemSpec itemSpec;

        /**
         * Int flag set on its own, apart from the outer isPeriodOrder; it reads 0 when absent.
         */
        private int is_period;

        public int getIs_period() {
            return is_period;
        }

        public void setIs_period(int is_period) {
            this.is_period = is_period;
        }

        public ItemSpec getItemSpec() {
            return itemSpec;
        }

        public void setItemSpec(ItemSpec itemSpec) {
            this.itemSpec = itemSpec;
        }

        public int getPeriodQuantity() {
            return periodQuantity;
        }

        public void setPeriodQuantity(int periodQuantity) {
            this.periodQuantity = periodQuantity;
        }

        public String getExpectDeliveryTime() {
            return expectDeliveryTime;
        }

        public void setExpectDeliveryTime(String expectDeliveryTime) {
            this.expectDeliveryTime = expectDeliveryTime;
        }

        /**
         * icons and aheadIcons are two separate IconItem lists with no link between them; both are
         * null until set.
         */
        private List<IconItem> icons;

        public List<IconItem> getIcons() {
            return icons;
        }

        public void setIcons(List<IconItem> icons) {
            this.icons = icons;
        }

        private List<IconItem> aheadIcons;

        public List<IconItem> getAheadIcons() {
            return aheadIcons;
        }

        public void setAheadIcons(List<IconItem> aheadIcons) {
            this.aheadIcons = aheadIcons;
        }

        public String getItem_id() {
            return item_id;
        }

        public void setItem_id(String item_id) {
            this.item_id = item_id;
        }

        public String getImg_head() {
            return img_head;
        }

        public void setImg_head(String img_head) {
            this.img_head = img_head;
        }

        public List<Sub_order_extend> getSub_order_extend() {
            return sub_order_extend;
        }

        public void setSub_order_extend(List<Sub_order_extend> sub_order_extend) {
            this.sub_order_extend = sub_order_extend;
        }

        public String getItem_sku_title() {
            return item_sku_title;
        }

        public void setItem_sku_title(String item_sku_title) {
            this.item_sku_title = item_sku_title;
        }

        public String getGoods_integral() {
            return goods_integral;
        }

        public void setGoods_integral(String goods_integral) {
            this.goods_integral = goods_integral;
        }

        public String getItem_title() {
            return item_title;
        }

        public void setItem_title(String item_title) {
            this.item_title = item_title;
        }

        public String getOriginal_price() {
            return original_price;
        }

        public void setOriginal_price(String original_price) {
            this.original_price = original_price;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public String getSub_order_desc() {
            return sub_order_desc;
        }

        public void setSub_order_desc(String sub_order_desc) {
            this.sub_order_desc = sub_order_desc;
        }

        public String getPrice_desc() {
            return price_desc;
        }

        public void setPrice_desc(String price_desc) {
            this.price_desc = price_desc;
        }

        public List<String> getTips() {
            return tips;
        }

        public void setTips(List<String> tips) {
            this.tips = tips;
        }
    }

    public static class OrderButton implements Serializable {
        private String text;//文本内容
        private int type;   //按钮类型   
        private String url; //跳转链接

        // 确认或者选择弹窗案例
        private List<SelectItem> select_list;

        /**
         * Null when absent, like every reference field in this class.
         */
        private String bubbleDesc;

        private String confirm_message;

        private Ext ext;

        public Ext getExt() {
            return ext;
        }

        public void setExt(Ext ext) {
            this.ext = ext;
        }

        public String getConfirm_message() {
            return confirm_message;
        }

        public void setConfirm_message(String confirm_message) {
            this.confirm_message = confirm_message;
        }

        public String getBubbleDesc() {
            return bubbleDesc;
        }

        public void setBubbleDesc(String bubbleDesc) {
            this.bubbleDesc = bubbleDesc;
        }

        public List<SelectItem> getSelect_list() {
            return select_list;
        }

        public void setSelect_list(List<SelectItem> select_list) {
            this.select_list = select_list;
        } 

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * A code/message pair for one entry of select_list; both strings are null when absent.
         */
        public static class SelectItem implements Serializable {
            private String code;
            private String message;

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getMessage() {
                return message;
            }

            public void setMessage(String message) {
                this.message = message;
            }
        }

        /**
         * uid is matched by its own name, while the other three fields are renamed from pu_code,
         * qr_url and qr_name.
         */
        public static class Ext implements Serializable {
            public String uid;

            @JSONField(name = "pu_code")
            public String puCode;

            @JSONField(name = "qr_url")
            public String qrUrl;

            @JSONField(name = "qr_name")
            public String qrName;
        }
    }

    /**
     * Read from the pickup_info key of the outer class; subTitle is renamed from sub_title.
     */
    public static class PickUpInfo implements Serializable {
        public String title;

        @JSONField(name = "sub_title")
        public String subTitle;
    }

    /**
     * amount is text, not a number, so nothing here parses or rounds it; the three parts are
     * stored separately.
     */
    public static class PriceInfo implements Serializable {
        public String prefix; // 预计返现
        public String amount; // 1.56
        public String suffix; // 元
    }

    /**
     * content is a single string and tips is a list of title/content pairs; tips is null when
     * absent.
     */
    public static class ItemSpec implements Serializable {
        public String content;
        public List<Tip> tips;
    }

    /**
     * In this file this title/content shape is used only by ItemSpec.tips.
     */
    public static class Tip implements Serializable {
        public String title;
        public String content;
    }
}
