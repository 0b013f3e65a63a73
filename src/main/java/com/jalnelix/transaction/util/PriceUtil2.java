/*
 * Builds, compares, serializes and formats Price values, and binds current and struck-through
 * original prices to TextViews. createPrice, parsePrice and putPrice move prices between strings,
 * JSON objects with value and unit fields, and Price instances. formatNumber and roundToCent
 * reduce numbers to at most two decimals with trailing zeros removed, and subtractPrices uses them
 * to subtract in cents. bindPriceViews chooses between a price-plus-points text and a plain price,
 * then decides whether to show the original price.
 */
package com.jalnelix.transaction.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.LogUtil;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceUtil2 {

    private static Logger logger = LogUtil.getLogger();

    /**
     * Uses the first non-empty unit and falls back to "￥"; for example, createPrice("9.9", "",
     * "$") gets unit "$". An empty or null value returns null.
     */
    public static Price createPrice(String value, String... units) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String unit = null;
        if (units != null) {
            for (String u : units) {
                if (!TextUtils.isEmpty(u)) {
                    unit = u;
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(unit)) {
            unit = "￥";
        }
        return new Price(value, unit);
    }

    /**
     * Two nulls are equal and one null is not. Otherwise value and unit must match as strings, so
     * "1.0" and "1" differ.
     */
    public static boolean isPriceEqual(Price p1, Price p2) {
        if (p1 == null || p2 == null) {
            if (p1 == p2) {
                return true;
            }
            return false;
        }
        if (TextUtils.equals(p1.getValue(), p2.getValue())
                && TextUtils.equals(p1.getUnit(), p2.getUnit())) {
            return true;
        }
        return false;
    }

    public static String toDisplayString(Price p) {
        if (p == null) {
            return "";
        }
        return p.getFullValue();
    }

    /**
     * optString yields "" for absent fields, so a price object without a unit produces a Price
     * whose unit is "" rather than "￥".
     */
    public static Price parsePrice(JSONObject json, String key) {
        JSONObject priceJson = json.optJSONObject(key);
        if (priceJson == null) {
            return null;
        }
        return new Price(priceJson.optString("value"), priceJson.optString("unit"));
    }

    public static void putPrice(JSONObject json, String key, Price p) throws JSONException {
        if (json == null || p == null) {
            return;
        }
        JSONObject priceJson = new JSONObject();
        priceJson.put("value", p.getValue());
        priceJson.put("unit", p.getUnit());
        json.put(key, priceJson);
    }

    /**
     * Returns "" for null, empty or non-numeric text; "12.50" goes through formatNumber and
     * becomes "12.5".
     */
    public static String formatPriceString(String p) {
        try {
            if (!TextUtils.isEmpty(p)) {
                return formatNumber(Float.parseFloat(p));
            }
        } catch (NumberFormatException e) {
            logger.e("getPriceString", e);
        }
        return "";
    }

    /**
     * Whole values pass through unchanged, and others are rounded to cents. For example, 1.5f
     * gives 150, whose last digit is 0, so it is divided back in two steps to 1.5.
     */
    private static float roundToCent(final float price) {
        if (Math.ceil((double) price) == price) {
            return (int) price;
        }
        int x = Math.round(price * 100f);
        return x % 10 == 0 ? x / 10 / 10f : x / 100f;
    }

    /**
     * Whole numbers print without a decimal point, so 3.0 becomes "3". Other values are rounded to
     * cents: 1.234 gives l = 123 and "1.23", and 2.5 gives 250 and "2.5".
     */
    public static String formatNumber(final double x) {
        if (Math.ceil(x) == x) {
            return BigDecimal.valueOf(x).toBigInteger().toString();
        }
        long l = Math.round(x * 100);
        if (l%10==0) {
            return BigDecimal.valueOf(l / 10d / 10d).toString();
        }
        return BigDecimal.valueOf(l / 100d).toString();
    }

    public static String subtractPrices(float totalPrice, float pointPrice) {
        // Works in cents after rounding both inputs; for example, 10.5 and 2.25 give 1050 - 225 =
        // 825, formatted as "8.25".
        float result = roundToCent(totalPrice) * 100 - roundToCent(pointPrice) * 100;
        return formatNumber(result / 100f);
    }


    public static void bindPriceViews(TextView tvCurPrice, TextView tvOriPrice, String curPrice, String oriPrice, String total,
                                       int points, String priceUnit, boolean forbidChangePrice, String scoreStr) {
        if (forbidChangePrice) {
            // 禁止修改价格时，展示为 价格+积分（例如：￥1.00+998积分）
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(priceUnit);
            if (!TextUtils.isEmpty(total)) {
                builder.append(total);
            }
            // A negative points value leaves out the points part, so the text is only the unit and
            // total.
            if (points >= 0) {
                builder.append("+").append(String.valueOf(points)).append(scoreStr);
            }
            tvCurPrice.setText(builder.toString());
        } else {
            if (!TextUtils.isEmpty(curPrice)) {
                SpannableStringBuilder builder = new SpannableStringBuilder();
                // curPrice must be numeric, since new BigDecimal throws otherwise.
                // stripTrailingZeros with toPlainString turns "12.50" into "12.5" and "100.00"
                // into "100".
                builder.append(priceUnit).append(new BigDecimal(curPrice).stripTrailingZeros().toPlainString());
                tvCurPrice.setText(builder);
                tvCurPrice.setVisibility(View.VISIBLE);
            } else {
                tvCurPrice.setVisibility(View.GONE);
            }
        }

        if (tvOriPrice == null) {
            return;
        }
        if (TextUtils.isEmpty(oriPrice) && TextUtils.isEmpty(curPrice)) {
            tvOriPrice.setVisibility(View.GONE);
            return;
        }
        // Outside forbid mode, the original price is hidden when its text equals the current
        // price.
        if (!forbidChangePrice && TextUtils.equals(curPrice, oriPrice)) {
            tvOriPrice.setVisibility(View.GONE);
        } else {
            // 禁止修改价格时，划线价为空则取当前价；为空或 "null" 时不显示
            if (forbidChangePrice) {
                oriPrice = !TextUtils.isEmpty(oriPrice) ? oriPrice : curPrice;
            }
            // The literal "null" is also hidden; any other non-numeric text makes new BigDecimal
            // throw.
            if (TextUtils.isEmpty(oriPrice) || "null".equals(oriPrice)) {
                tvOriPrice.setVisibility(View.GONE);
            } else {
                tvOriPrice.setVisibility(View.VISIBLE);
                tvOriPrice.setText("");
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(priceUnit).append(new BigDecimal(oriPrice).stripTrailingZeros().toPlainString());
                // The strike-through spans the whole text, unit included.
                builder.setSpan(strikethroughSpan, 0, builder.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvOriPrice.setText(builder);
                tvOriPrice.setVisibility(View.VISIBLE);
            }
        }
    }

    public static void bindPriceViewsDefault(TextView tvCurPrice, TextView tvOriPrice, String curPrice, String oriPrice, String total,
                                 int points, String priceUnit, boolean forbidChangePrice) {
        bindPriceViews(tvCurPrice, tvOriPrice, curPrice, oriPrice, total,
                points, priceUnit, forbidChangePrice, "积分");
    }

    public static boolean isEmptyOrZero(String price) {
        return TextUtils.isEmpty(price) || "0".equals(price);
    }

}
