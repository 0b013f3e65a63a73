/*
 * Holds one goods card of a live list, marked TYPE_ITEM by its constructor, with raw prices and
 * point amounts stored as longs and turned into display strings on demand. The format methods
 * choose among single-item, lowest-SKU and promotion values, treating zero or negative as absent,
 * and pass the chosen amount with divisor 100.0 to NumberParser.parseDivision. getEndTimeFormat
 * turns endTime into a countdown in seconds against the device clock. The remaining members are
 * plain accessors, and the bean is Serializable through BaseLiveListBean.
 */
package com.jalnelix.android.wdb.melrelor.bean.result;

import com.jalnelix.android.wdb.business.tool.NumberParser;

public class LiveGoodsBean extends BaseLiveListBean {

    /**
     * explaining=0 未讲解 1北直播中 2已讲解
     */
    private int explaining;

    private int operate;    // 1：调整到前三、 -1：取消：0：什么都不返回 (隐藏按钮)；

    //1手动卖点 2手动入口 3自动卖点 4自动入口
    private int itemExplainState;

    private String itemExplainUrl;

    private String liveName;

    /**
     * liveStatus 直播状态（1:直播，3:回放，4:计划)
     */
    private String liveStatus;

    private String isReplay;

    private String h5ItemUrl;

    /**
     * itemType and itemGuessCpsFee are boxed, so they stay null when unset, and unboxing them into
     * a primitive would then throw.
     */
    private Integer itemType;

    private Long itemGuessCpsFee;

    private String feeRatio;

    private boolean jumpDetail;

    private String promotionTag;

    /**
     * This is separate from endTime: getEndTimeFormat reads only endTime, so this value never
     * feeds that countdown.
     */
    private long promotionExpire;

    /**
     * liveId and itemId are Strings while shopId is a long, unlike LiveIndexBean, which resolves
     * shop ids as Strings.
     */
    private String liveId;
    private String itemId;
    private long shopId;
    private String itemName;
    private String imgHead;
    /**
     * Per the comment on minPrice, amounts are in the smallest currency unit, which is why the
     * format methods divide by 100.0 for display.
     */
    private long price; // 单价
    private long minPrice;// SKU 原价最小值 单位：分
    private long maxPrice;// SKU 原价最大值

    private long promotionPrice;// 单品营销价格（永久减价、特价）
    private long minPromotionPrice;// SKU 营销价格最小值
    private long maxPromotionPrice;// SKU 营销价格最大值

    private long pointPrice; // 白豆价
    private long point; // 白豆数
    private long minPoint;
    private long minPointPrice;// SKU 白豆数最小值
    private long maxPoint;
    private long maxPointPrice;// SKU 白豆数最大值

    private long sold; // 销量
    private long stock; // 库存
    private long endTime; // 优惠结束时间，用于特价倒计时
    private int status; // 如果为3，则表示已下架，取消换购
    private int index;
    private String roomId;
    /**
     * This is a public mutable flag outside the accessor pattern; it defaults to false and is not
     * printed by toString.
     */
    public boolean isPlaying = false;

    public LiveGoodsBean() {
        // Every instance made through this constructor starts as TYPE_ITEM, and callers may still
        // overwrite cardType afterwards.
        this.cardType = BaseLiveListBean.TYPE_ITEM;
    }

    public int getExplaining() {
        return explaining;
    }

    public void setExplaining(int explaining) {
        this.explaining = explaining;
    }

    public int getItemExplainState() {
        return itemExplainState;
    }

    public void setItemExplainState(int itemExplainState) {
        this.itemExplainState = itemExplainState;
    }

    public String getItemExplainUrl() {
        return itemExplainUrl;
    }

    public void setItemExplainUrl(String itemExplainUrl) {
        this.itemExplainUrl = itemExplainUrl;
    }

    public String getLiveName() {
        return liveName;
    }

    public void setLiveName(String liveName) {
        this.liveName = liveName;
    }

    public String getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(String liveStatus) {
        this.liveStatus = liveStatus;
    }

    public String getIsReplay() {
        return isReplay;
    }

    public void setIsReplay(String isReplay) {
        this.isReplay = isReplay;
    }

    public String getH5ItemUrl() {
        return h5ItemUrl;
    }

    public void setH5ItemUrl(String h5ItemUrl) {
        this.h5ItemUrl = h5ItemUrl;
    }

    public Integer getItemType() {
        return itemType;
    }

    public void setItemType(Integer itemType) {
        this.itemType = itemType;
    }

    public Long getItemGuessCpsFee() {
        return itemGuessCpsFee;
    }

    public void setItemGuessCpsFee(Long itemGuessCpsFee) {
        this.itemGuessCpsFee = itemGuessCpsFee;
    }

    public String getFeeRatio() {
        return feeRatio;
    }

    public void setFeeRatio(String feeRatio) {
        this.feeRatio = feeRatio;
    }

    public boolean isJumpDetail() {
        return jumpDetail;
    }

    public void setJumpDetail(boolean jumpDetail) {
        this.jumpDetail = jumpDetail;
    }

    /**
     * 优惠Tag 点赞: xxw +1,赠送: xxx+10,空
     */
    public String getPromotionTag() {
        return promotionTag;
    }

    public void setPromotionTag(String promotionTag) {
        this.promotionTag = promotionTag;
    }

    /**
     * 优惠结束时间 ,用于特价倒计时
     */
    public long getPromotionExpire() {
        return promotionExpire;
    }

    public void setPromotionExpire(long promotionExpire) {
        this.promotionExpire = promotionExpire;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public long getShopId() {
        return shopId;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getImgHead() {
        return imgHead;
    }

    public void setImgHead(String imgHead) {
        this.imgHead = imgHead;
    }

    public long getPrice() {
        return price;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public long getMinPrice() {
        return minPrice;
    }

    public void setMinPrice(long minPrice) {
        this.minPrice = minPrice;
    }

    public long getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(long maxPrice) {
        this.maxPrice = maxPrice;
    }

    public long getPromotionPrice() {
        return promotionPrice;
    }

    public void setPromotionPrice(long promotionPrice) {
        this.promotionPrice = promotionPrice;
    }

    public long getMinPromotionPrice() {
        return minPromotionPrice;
    }

    public void setMinPromotionPrice(long minPromotionPrice) {
        this.minPromotionPrice = minPromotionPrice;
    }

    public long getMaxPromotionPrice() {
        return maxPromotionPrice;
    }

    public void setMaxPromotionPrice(long maxPromotionPrice) {
        this.maxPromotionPrice = maxPromotionPrice;
    }

    public long getPointPrice() {
        return pointPrice;
    }

    public void setPointPrice(long pointPrice) {
        this.pointPrice = pointPrice;
    }

    public long getPoint() {
        return point;
    }

    public long getMinPoint() {
        return minPoint;
    }

    public void setMinPoint(long minPoint) {
        this.minPoint = minPoint;
    }

    public long getMinPointPrice() {
        return minPointPrice;
    }

    public void setMinPointPrice(long minPointPrice) {
        this.minPointPrice = minPointPrice;
    }

    public long getMaxPoint() {
        return maxPoint;
    }

    public void setMaxPoint(long maxPoint) {
        this.maxPoint = maxPoint;
    }

    public long getMaxPointPrice() {
        return maxPointPrice;
    }

    public void setMaxPointPrice(long maxPointPrice) {
        this.maxPointPrice = maxPointPrice;
    }

    public long getSold() {
        return sold;
    }

    public void setSold(long sold) {
        this.sold = sold;
    }

    public long getStock() {
        return stock;
    }

    public void setStock(long stock) {
        this.stock = stock;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isPoint() {
        // This is true only for a strictly positive point count, so a point of 0 or -5 means the
        // item is not a point item.
        return getPoint() > 0;
    }

    public void setPoint(long point) {
        this.point = point;
    }

    /**
     * [0]秒数
     */
    public long getEndTimeFormat() {
        // endTime is compared with System.currentTimeMillis, so it must be in epoch milliseconds.
        // Once that time has passed the result is 0 rather than negative. Otherwise the remaining
        // milliseconds are divided by 1000 and truncated: 2,500 ms left gives 2, and 999 ms left
        // gives 0. An unset endTime of 0 is always in the past and yields 0.
        long currentTime = System.currentTimeMillis();
        if (currentTime > getEndTime()) {
            return 0;
        }
        return (getEndTime() - currentTime) / 1000;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 营销价格
     * 优先最低，如果最低为0找营销价格，再次为0则为原价;
     */
    public String getPromotionPriceFormat() {
        // The method falls back to the original-price string only when both promotion values are
        // zero or negative. Otherwise the lowest SKU promotion price wins, and the single
        // promotion price is used when that is absent. With minPromotionPrice 0 and promotionPrice
        // 1990 it passes 1990; with minPromotionPrice 1500 it passes 1500 whatever promotionPrice
        // holds.
        if (minPromotionPrice <= 0 && promotionPrice <= 0) {
            return getOriginalPriceMinFormat();
        }
        return NumberParser.parseDivision(minPromotionPrice <= 0 ? promotionPrice : minPromotionPrice, 100.0);
    }

    /**
     * 原价
     * 优先最低，如果为0取原价
     */
    public String getOriginalPriceMinFormat() {
        // This uses the same order as the promotion price: minPrice if positive, else price. For
        // example, minPrice 0 with price 2500 passes 2500. There is no further fallback, so a zero
        // price is formatted as it is.
        return NumberParser.parseDivision(minPrice <= 0 ? price : minPrice, 100.0);
    }

    public String getPointPriceFormat() {
        // The point price is formatted with no fallback to other price fields, even when it is
        // zero.
        return NumberParser.parseDivision(getPointPrice(), 100.0);
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    @Override
    public String toString() {
        // Only the item, price, point, sold, stock, status and endTime fields are printed. Live,
        // explain, promotion, operate, index and room values are left out, so logs of this string
        // won't show them.
        return "LiveGoodsBean{" +
                "itemId='" + itemId + '\'' +
                ", shopId=" + shopId +
                ", itemName='" + itemName + '\'' +
                ", imgHead='" + imgHead + '\'' +
                ", price=" + price +
                ", minPrice=" + minPrice +
                ", maxPrice=" + maxPrice +

                ", promotionPrice=" + promotionPrice +
                ", minPromotionPrice=" + minPromotionPrice +
                ", maxPromotionPrice=" + maxPromotionPrice +
                ", pointPrice=" + pointPrice +

                ", point=" + point +
                ", minPoint=" + minPoint +
                ", minPointPrice=" + minPointPrice +
                ", maxPoint=" + maxPoint +
                ", maxPointPrice=" + maxPointPrice +

                ", sold=" + sold +
                ", stock=" + stock +
                ", status=" + status +
                ", endTime=" + endTime +
                '}';
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }
}
