/*
 * Serializable model of one purchased magazine item, with its badge (stamp) data and getters that
 * turn the raw fields into display strings. The stamp getters parse the colour and pad the serial
 * number. The voice getters expose audio only when awardType is 1. The price, count, date and
 * nickname getters share one rule: when hiddenOrderInfo is true or the field is missing, they
 * return a dash placeholder instead of the value.
 */
package com.jalnelix.transaction.vap.pay.model;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MagazineItemInfo implements Serializable {
    public String skuId;//skuId
    public String itemId;//商品Id
    public String title;//刊物标题
    public String forwardTitle;//分享标题
    public String poster;//刊物封面
    public String shareUrl;//分享图
    public String itemBadgeNickName;//购买昵称
    public Long price;//价格
    public Long orderTime;//时间
    public Integer count;//购买数量
    public String renderImage;//章章图片
    public String nameColor;//章章颜色
    public Integer serialNumber;//章章序列号
    public boolean hasNumber;//是否显示编号
    public String nickName;//小铺名字
    public String forwardUrl;//分享链接
    public boolean hiddenOrderInfo = false;
    /**
     * 1:音频
     */
    public int awardType;//杂志类型
    public String awardData;//声音url
    public int audioTime;//(单位s)

    /**
     * Returns 0 when nameColor is null or Color.parseColor rejects it, so callers get a fully
     * transparent colour instead of an exception.
     */
    public int getStampColor() {
        if (nameColor == null) {
            return 0;
        }
        try {
            return Color.parseColor(nameColor);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getStampNumber() {
        if (hasNumber && serialNumber != null) {
            // Pads to five digits: 42 becomes "00042", while a longer number such as 123456 prints
            // in full.
            return String.format("%05d", serialNumber);
        }
        return "";
    }

    public boolean hasVoice() {
        return awardType == 1 && !TextUtils.isEmpty(awardData);
    }

    public String getVoiceUrl() {
        if (hasVoice()) {
            return awardData;
        }
        return null;
    }

    //音频时长
    public String getVoiceDurationStr() {
        // Multiplying by 1000L makes the product a long. Minutes are not capped: 125 s gives
        // "02:05" and 3700 s gives "61:40".
        long millis = audioTime * 1000L;
        return String.format(Locale.getDefault(), "%02d:%02d",
                millis / (60 * 1000),
                millis / 1000 % 60
        );
    }
    //价格
    public String getPriceStr() {
        if (hiddenOrderInfo || price == null) {
            return "¥--";
        }
        // Divides by 100 to two decimal places, rounding down: 1999 becomes "¥19.99".
        return "¥" + new BigDecimal(price).divide(new BigDecimal(100), 2, RoundingMode.DOWN).toPlainString();
    }
    //购买数量
    public String getOrderBuyNum() {
        if (hiddenOrderInfo || count == null) {
            return "--";
        }
        return "X " + count;
    }
    //下单时间
    public String getOrderDateStr() {
        if (hiddenOrderInfo || orderTime == null) {
            return "--";
        }
        // orderTime is read as epoch milliseconds and printed in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.CHINA);
        return format.format(new Date(orderTime));
    }
    //昵称
    public String getOrderBuyNickName() {
        if (hiddenOrderInfo || TextUtils.isEmpty(itemBadgeNickName)) {
            return "--";
        }
        return itemBadgeNickName;
    }

}
