/*
 * Turns price strings and numbers into display text and binds them to views. formatPrice parses a
 * string and passes it to formatDouble, which drops a zero fraction and otherwise keeps at most
 * two decimals. priceDifference rounds both inputs to cents with roundPrice before subtracting
 * them. bindPriceText fills a price view and an optional market price view, following the same
 * rules as BuyerUtils.bindPointsText. The logger only records input that fails to parse.
 */
package melrelor.buyertip;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.LogUtil;

import java.math.BigDecimal;

public class PriceFormatter {
    private static Logger logger = LogUtil.getLogger();

    /**
     * Null or empty input returns "", and so does unparsable input, which is also logged. Parsing
     * goes through float, and the rounding to cents in formatDouble turns "19.99" back into 19.99.
     */
    public static String formatPrice(String priceStr) {
        String price = "";
        try {
            if (!TextUtils.isEmpty(priceStr)) {
                float value = Float.parseFloat(priceStr);
                price = formatDouble(value);
            }
        } catch (NumberFormatException e) {
            logger.e("getPriceString", e);
        }
        return price;
    }

    /**
     * Whole values return unchanged, e.g. 3.0 gives 3. Otherwise the value is rounded to cents:
     * 2.456 becomes 246 and gives 2.46, while 2.5 becomes 250, and 250/10/10f gives 2.5.
     */
    private static float roundPrice(float value) {
        if (Math.ceil(value) == value) {
            return (int) value;
        }
        final int intValue = Math.round(value * 100);
        if (intValue % 10 == 0) {
            return intValue / 10 / 10f;
        } else {
            return intValue / 100f;
        }
    }

    /**
     * A whole value prints without a decimal, so 5.0 gives "5". Otherwise the value is rounded to
     * cents: 2.5 becomes 250, then 25 after the integer division, and prints as "2.5". A value
     * that only becomes whole after rounding, such as 2.999, takes this path and gives "3.0".
     */
    public static String formatDouble(double value) {
        if (Math.ceil(value) == value) {
            return BigDecimal.valueOf(value).toBigInteger().toString();
        }
        final long longValue = Math.round(value * 100);
        if (longValue % 10 == 0) {
            return BigDecimal.valueOf(longValue / 10 / 10d).toString();
        } else {
            return BigDecimal.valueOf(longValue / 100d).toString();
        }
    }

    /**
     * Both prices are rounded and scaled to cents before subtracting, then scaled back. For
     * example, 10.5 and 3.25 give 1050 - 325 = 725, which prints as "7.25".
     */
    public static String priceDifference(float priceA, float priceB) {
        priceA = roundPrice(priceA) * 100;
        priceB = roundPrice(priceB) * 100;
        return formatDouble((priceA - priceB) / 100f);
    }

    /**
     * Follows the same branches as BuyerUtils.bindPointsText, with specialOffer and
     * restRecourceCount in place of pointUrl and pointNum. The icon string is appended as text
     * before each number, and a non-numeric price or market price throws NumberFormatException
     * from BigDecimal.
     */
    public static void bindPriceText(TextView priceTV, TextView marketPriceTV, String price, String marketPrice, String specialOffer, int restRecourceCount, String icon, boolean isShowPointsOnly, String priceUnit) {
        if (isShowPointsOnly) {
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(icon);
            if (!TextUtils.isEmpty(specialOffer)) {
                ssb.append(specialOffer);
            }
            if (restRecourceCount >= 0) {
                ssb.append("+").append(String.valueOf(restRecourceCount)).append(priceUnit);
            }
            priceTV.setText(ssb.toString());
        } else {
            if (!TextUtils.isEmpty(price)) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                ssb.append(icon).append(new BigDecimal(price).stripTrailingZeros().toPlainString());
                priceTV.setText(ssb);
                priceTV.setVisibility(View.VISIBLE);
            } else {
                priceTV.setVisibility(View.GONE);
            }
        }

        if (marketPriceTV == null) {
            return;
        }

        // With both values empty there is nothing to show, so the market price view is hidden.
        if (TextUtils.isEmpty(marketPrice) && TextUtils.isEmpty(price)) {
            marketPriceTV.setVisibility(View.GONE);
            return;
        } else {
            // The equality check is on the raw strings, so "10" and "10.0" still show both views.
            if (!isShowPointsOnly && TextUtils.equals(price, marketPrice)) {
                marketPriceTV.setVisibility(View.GONE);
            } else {
                if (isShowPointsOnly) {
                    if (TextUtils.isEmpty(marketPrice)) {
                        //如果原价为空，则将原价置为价格用于显示
                        marketPrice = price;
                    }
                }
                if (TextUtils.isEmpty(marketPrice) || "null".equals(marketPrice)) {
                    marketPriceTV.setVisibility(View.GONE);
                    return;
                } else {
                    marketPriceTV.setVisibility(View.VISIBLE);
                    marketPriceTV.setText("");
                    StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                    SpannableStringBuilder marketPriceSpan = new SpannableStringBuilder();
                    marketPriceSpan.append(icon).append(new BigDecimal(marketPrice).stripTrailingZeros().toPlainString());
                    if (!isShowPointsOnly) {
                        //积分 不需要添加删除标注
                        marketPriceSpan.setSpan(strikethroughSpan, 0, marketPriceSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    marketPriceTV.setText(marketPriceSpan);
                    marketPriceTV.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Uses "积分" as the unit after the count.
     */
    public static void bindPriceTextDefault(TextView priceTV, TextView marketPriceTV, String price, String marketPrice, String specialOffer, int restRecourceCount, String icon, boolean isShowPointsOnly) {
        bindPriceText(priceTV, marketPriceTV, price, marketPrice, specialOffer, restRecourceCount, icon, isShowPointsOnly, "积分");
    }
}
