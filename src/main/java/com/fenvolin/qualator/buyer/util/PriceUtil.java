/*
 * Static helpers for Price values: building one from a value and the first usable unit, null-safe
 * comparison, reading and writing a nested JSON object with value and unit keys, formatting
 * numbers rounded to cents, and filling TextViews with a cash or cash-plus-points price. The
 * methods are independent, and the only shared state is the static logger used when parsing fails.
 * getPriceFloat and getPriceString(double) apply the same cent rounding, while setPointPrice
 * formats with BigDecimal instead.
 */
package com.fenvolin.qualator.buyer.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.Price;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceUtil {
    private static Logger logger = LogUtil.getLogger();

    /**
     * Returns null when value is empty. Otherwise the unit is the first non-empty entry of units,
     * skipping null entries or a null array, and falls back to the wdb_rmb string resource.
     * Example: mergerPrice("9.9", null, "", "USD") gives a Price of "9.9" and "USD".
     */
    public static Price mergerPrice(String value, String... units) {
        Price price = null;
        if (!TextUtils.isEmpty(value)) {
            String originUnit = null;
            if (units != null) {
                for (String unit : units) {
                    if (!TextUtils.isEmpty(unit)) {
                        originUnit = unit;
                        break;
                    }
                }
            }
            if (TextUtils.isEmpty(originUnit)) {
                originUnit = AppUtil.getAppContext().getResources().getString(R.string.wdb_rmb);
            }
            price = new Price(value, originUnit);
        }

        return price;
    }

    /**
     * Two nulls are equal, and a null against a non-null is not; otherwise value and unit are
     * compared as text, so "1.0" and "1" count as different.
     */
    public static boolean equals(Price price1, Price price2) {
        boolean eq = true;
        if (price1 == null || price2 == null) {
            if (price1 != price2) {
                eq = false;
            }
        } else {
            if (!TextUtils.equals(price1.getValue(), price2.getValue()) || !TextUtils.equals(price1.getUnit(), price2.getUnit())) {
                eq = false;
            }
        }

        return eq;
    }

    public static String getFullPriceValue(Price price) {
        return price == null ? "" : price.getFullValue();
    }

    /**
     * object must not be null. Returns null when key is missing or is not a JSON object; a missing
     * value or unit field becomes an empty string through optString.
     */
    public static Price readPrice(JSONObject object, String key) {
        JSONObject priceObj = object.optJSONObject(key);
        Price price = null;
        if (priceObj != null) {
            price = new Price(priceObj.optString("value"), priceObj.optString("unit"));
        }
        return price;
    }

    /**
     * Does nothing when object or price is null; an existing mapping under key is replaced.
     */
    public static void writePrice(JSONObject object, String key, Price price) throws JSONException {
        if (object != null && price != null) {
            JSONObject priceObj = new JSONObject();
            priceObj.put("value", price.getValue());
            priceObj.put("unit", price.getUnit());
            object.put(key, priceObj);
        }
    }

    /**
     * 获取指定格式的金额
     */
    public static String getPriceString(String str) {
        // Returns an empty string for empty or non-numeric text and logs the parse failure. The
        // text is parsed as a float and then widened, so "12.50" becomes 12.5 and prints as
        // "12.5".
        float value;
        try {
            if (!TextUtils.isEmpty(str)) {
                value = Float.parseFloat(str);
                return getPriceString(value);
            }
        } catch (NumberFormatException e) {
            logger.e("getPriceString", e);
        }
        return "";
    }

    /**
     * Float form of the cent rounding in getPriceString(double). Whole numbers pass unchanged;
     * 3.456 becomes 346 cents and returns 3.46f, and 1.5 becomes 150, then 15 tenths, and returns
     * 1.5f.
     */
    private static float getPriceFloat(float value) {
        if (Math.ceil(value) == value) {
            return (float) (int) (value);
        }

        int digitValue = Math.round(value * 100);

        if (digitValue % 10 == 0) {
            digitValue /= 10;
            return digitValue / 10.0f;
        }

        return digitValue / 100.0f;
    }

    public static String getPriceString(double value) {
        // Whole numbers print without a decimal part through BigInteger, so 5.0 gives "5".
        if (Math.ceil(value) == value) {
            BigDecimal decimal = BigDecimal.valueOf(value);
            return decimal.toBigInteger().toString();
        }

        // Other values are rounded to cents, and a zero cent digit is dropped by working in
        // tenths: 3.456 gives 346 and "3.46"; 1.5 gives 150, then 15, and "1.5".
        long digitValue = Math.round(value * 100);
        if (digitValue % 10 == 0) {
            digitValue /= 10;
            BigDecimal decimal = BigDecimal.valueOf(digitValue / 10.0);
            return decimal.toString();
        }

        BigDecimal decimal = BigDecimal.valueOf(digitValue / 100.0);
        return decimal.toString();

    }

    /**
     * Both values are rounded to cents and subtracted in cent units, e.g. 10.5 and 3.25 give (1050
     * - 325) / 100 = 7.25, printed as "7.25".
     */
    public static String getPriceDeltaString(final float originValue, final float adjustValue) {
        return getPriceString((getPriceFloat(originValue) * 100 - getPriceFloat(adjustValue) * 100) / 100);
    }

    /**
     * In points mode priceView shows rmb, then pointPrice if present, then "+N" and pointStr when
     * point is zero or more, and its visibility is left as it was. Otherwise it shows rmb and
     * price, or is hidden when price is empty.
     */
    public static void setPointPrice(TextView priceView, TextView origPriceView, String price, String origPrice, String pointPrice,
                                     int point, String rmb, boolean usePoint, String pointStr) {

        if (usePoint) {
            SpannableStringBuilder strBuilder = new SpannableStringBuilder();
            strBuilder.append(rmb);
            if (!TextUtils.isEmpty(pointPrice)) {
                strBuilder.append(pointPrice);
            }
            if (point >= 0) {
                strBuilder.append("+").append(String.valueOf(point)).append(pointStr);
            }
            priceView.setText(strBuilder.toString());
        } else {
            if (!TextUtils.isEmpty(price)) {
                SpannableStringBuilder strBuilder = new SpannableStringBuilder();
                // price must be numeric text or BigDecimal throws. stripTrailingZeros with
                // toPlainString turns "12.50" into "12.5" and keeps "100" as "100" rather than
                // "1E+2".
                strBuilder.append(rmb).append(new BigDecimal(price).stripTrailingZeros().toPlainString());
                priceView.setText(strBuilder);
                priceView.setVisibility(View.VISIBLE);
            } else {
                priceView.setVisibility(View.GONE);
            }
        }

        if (origPriceView != null) {
            if (TextUtils.isEmpty(origPrice) && TextUtils.isEmpty(price)) {
                origPriceView.setVisibility(View.GONE);
            } else if (usePoint || !TextUtils.equals(price, origPrice)) {
                String orig;
                if (usePoint) {
                    orig = TextUtils.isEmpty(origPrice) ? price : origPrice;
                } else {
                    orig = origPrice;
                }

                // The literal text "null" counts as no original price.
                if (TextUtils.isEmpty(orig) || "null".equals(orig)) {
                    origPriceView.setVisibility(View.GONE);
                } else {
                    origPriceView.setVisibility(View.VISIBLE);
                    origPriceView.setText("");
                    StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                    SpannableStringBuilder strBuilder = new SpannableStringBuilder();
                    strBuilder.append(rmb).append(new BigDecimal(orig).stripTrailingZeros().toPlainString());
                    // Only the cash-mode original price is struck through.
                    if (!usePoint) {
                        strBuilder.setSpan(strikethroughSpan, 0, strBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    origPriceView.setText(strBuilder);
                    origPriceView.setVisibility(View.VISIBLE);
                }
            } else {
                origPriceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses 积分 as the points label.
     */
    public static void setPointPrice(TextView priceView, TextView origPriceView, String price, String origPrice, String pointPrice, int point, String rmb, boolean usePoint) {
        setPointPrice(priceView, origPriceView, price, origPrice, pointPrice, point, rmb, usePoint, "积分");
    }
}
