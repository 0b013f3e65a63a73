/*
 * Magazine poster data: content wraps a list of badge items, and each item turns its raw order
 * fields into display strings. Every order getter returns a placeholder instead of real data when
 * hiddenOrderInfo is set or its field is null, so the view can bind the strings directly without
 * checks.
 */
package com.jalnelix.android.wdb.share.model;

import android.graphics.Color;
import android.text.TextUtils;

import com.jalnelix.android.wdb.share.bean.poster.SharePosterBean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MagazineTemplateModel extends SharePosterBean {
    public MagazineTemplateListBean content;

    public static class MagazineTemplateListBean implements Serializable{
        public List<MagazineTemplateBean> userItemBadges;
    }

    public static class MagazineTemplateBean implements Serializable{
        public String title;
        public String poster;
        public Long price;
        public Integer count;
        public Long orderTime;
        public String renderImage;
        public Integer serialNumber;
        public String nameColor;
        public String nickName;
        public long audioTime;
        public String shareUrl;
        public String awardData;
        public String itemBadgeNickName;
        public boolean hasNumber;
        public int awardType;
        public String forwardUrl;
        public String forwardTitle;
        public String itemId;
        public String skuId;
        public boolean hiddenOrderInfo = false;

        /**
         * Returns 0, a fully transparent color, when nameColor is null or Color.parseColor rejects
         * it, so a bad color string never throws into the view.
         */
        public int getStampColor() {
            if (nameColor == null) {
                return 0;
            }
            try {
                return Color.parseColor(nameColor);
            }catch (Exception e){
                return 0;
            }
        }

        public String getStampNumber() {
            if (hasNumber && serialNumber != null) {
                // Zero-pads to five digits, so serialNumber 42 gives "00042"; numbers longer than
                // five digits print in full.
                return String.format("%05d", serialNumber);
            } else {
                return "";
            }
        }

        public boolean hasVoice() {
            return awardType == 1;
        }


        public String getPriceStr() {
            // price is a whole amount in hundredths, so 12345 divided by 100 at scale 2 gives
            // "¥123.45"; a whole number over 100 always fits two decimals, so the DOWN mode never
            // drops a digit.
            return !hiddenOrderInfo && price != null ? "¥" + new BigDecimal(price)
                    .divide(new BigDecimal(100), 2, RoundingMode.DOWN).toPlainString()
                    : "¥--";
        }

        public String getOrderDateStr() {
            // orderTime is read as epoch milliseconds and formatted in the device's default time
            // zone with the China locale.
            return !hiddenOrderInfo && orderTime != null ? new SimpleDateFormat(
                    "yyyy.MM.dd HH:mm:ss", Locale.CHINA)
                    .format(new Date(orderTime)) : "--";
        }

        public String getOrderBuyNickName() {
            return !hiddenOrderInfo && !TextUtils.isEmpty(itemBadgeNickName) ? itemBadgeNickName
                    : "--";
        }

        public String getOrderBuyNum() {
            return !hiddenOrderInfo && count != null ? "X "+count: "--";
        }
    }

}
