/*
 * Turns price strings into display text and into Price value objects. mergerPrice builds a Price
 * from a value and the first non-empty unit, and writePrice and readPrice store it as a nested
 * JSON object. The getPriceString overloads trim a number to at most two decimals. mathToMinPrice
 * picks the lowest non-zero numeric string, and setPointPrice uses that result to decide whether a
 * second TextView shows the original price beside the current or points price.
 */
package com.jalnelix.android.wdb.business.common.util;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.compat.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceUtil {

    /**
     * Returns null for an empty value. Example: mergerPrice("9.9", "", "USD") skips the empty unit
     * and uses "USD"; when no unit is given, the app's wdb_common_app_rmb string is used.
     */
    public static Price mergerPrice(String priceValue, String... priceUnit) {
        if (TextUtils.isEmpty(priceValue)) {
            return null;
        }

        String unit = null;
        if (priceUnit != null) {
            for (String aPriceUnit : priceUnit) {
                if (!TextUtils.isEmpty(aPriceUnit)) {
                    unit = aPriceUnit;
                    break;
                }
            }
        }

        if (TextUtils.isEmpty(unit)) {
            unit = AppUtil.getAppContext().getResources().getString(R.string.wdb_common_app_rmb);
        }

        return new Price(priceValue, unit);
    }

    private static Logger logger = LogUtil.getLogger();


    public static String getFullPriceValue(Price price) {
        if (price == null) {
            return "";
        }
        return price.getFullValue();
    }

    /**
     * Writes {"value", "unit"} under name and does nothing if either the object or the price is
     * null. A null value or unit leaves its key out, since put with null removes the key.
     */
    public static void writePrice(JSONObject jsonObject, String name, Price price) throws JSONException {
        if (jsonObject == null || price == null) {
            return;
        }

        JSONObject priceObject = new JSONObject();
        priceObject.put("value", price.getValue());
        priceObject.put("unit", price.getUnit());
        jsonObject.put(name, priceObject);
    }

    public static Price readPrice(JSONObject jsonObject, String name) {
        // jsonObject must not be null. Missing fields come back from optString as empty strings,
        // so a price written with a null unit reads back with unit "".
        JSONObject priceObject = jsonObject.optJSONObject(name);
        if (priceObject == null) {
            return null;
        }
        return new Price(priceObject.optString("value"),
                priceObject.optString("unit"));
    }

    /**
     * Empty or non-numeric input yields ""; numbers are formatted by the double overload.
     */
    public static String getPriceString(String priceString) {
        try {
            if (!TextUtils.isEmpty(priceString)) {
                return getPriceString(Double.parseDouble(priceString));
            }
        } catch (NumberFormatException e) {
            logger.e("getPriceString", e);
        }
        return "";
    }

    /**
     * Float version of getPriceString(double), used to snap both operands of getPriceDeltaString
     * to whole cents before they are subtracted. Example: 12.345 rounds to 1235 cents and returns
     * 12.35; 12.5 gives 1250, whose last digit is 0, and returns 12.5.
     */
    private static float getPriceFloat(float price) {
        if (Math.ceil(price) == price) {
            return (int) price;
        }

        int i = Math.round(price * 100);
        //分位为0时最多显示一位小数，否则保留两位小数
        if (i % 10 == 0) {
            // i is a multiple of 10 here, so the integer division is exact.
            return i / 10 / 10f;
        }
        return i / 100f;
    }

    public static String getPriceString(double price) {
        // Whole numbers print without a decimal point, so 12.0 gives "12".
        if (Math.ceil(price) == price) {
            return BigDecimal.valueOf(price).toBigInteger().toString();
        }

        // Rounded to cents: 12.345 becomes 1235 and prints "12.35", 12.5 becomes 1250 and prints
        // "12.5", and 0.001 becomes 0 and prints "0.0".
        long temp = Math.round(price * 100);
        //分位为0时最多显示一位小数，否则保留两位小数
        if (temp % 10 == 0) {
            return BigDecimal.valueOf(temp / 10 / 10d).toString();
        }

        return BigDecimal.valueOf(temp / 100d).toString();
    }


    public static String getPriceDeltaString(float price, float origin) {
        float priceFloat = getPriceFloat(price);
        float originFloat = getPriceFloat(origin);
        // Subtracts in hundredths. Example: price 12.5 and origin 10 give 1250 - 1000 = 250, then
        // 2.5, printed as "2.5".
        float result = (priceFloat * 100 - originFloat * 100);
        return getPriceString(result / 100);
    }


    /**
     * Two nulls are equal and one null is not; otherwise the value and unit strings must match
     * exactly, so "9.9" and "9.90" differ.
     */
    public static boolean equals(Price one, Price another) {
        if (one == null || another == null) {
            return one == another;
        }

        return TextUtils.equals(one.getValue(), another.getValue())
                && TextUtils.equals(one.getUnit(), another.getUnit());
    }

    /**
     * pointPriceTV always gets the main text. In points mode it shows unit, pricePoint and
     * "+point" with mPointTerm, so "$", "10", 200 and "pts" give "$10+200pts". Otherwise it shows
     * unit plus price without trailing zeros, or is hidden when price is empty. Any price text
     * that reaches new BigDecimal must be numeric.
     */
    public static void setPointPrice(TextView pointPriceTV, TextView priceTV, String price, String originPrice, String pricePoint, int point, String unit, boolean isSupportPoint, String mPointTerm) {
        if (isSupportPoint) {
            SpannableStringBuilder pointString = new SpannableStringBuilder();
            pointString.append(unit);
            if(!TextUtils.isEmpty(pricePoint)){
                pointString.append(pricePoint);
            }
            // A negative point count leaves out the points part.
            if (point >= 0) {
                pointString.append("+").append(String.valueOf(point)).append(mPointTerm);
            }
            pointPriceTV.setText(pointString.toString());
            pointPriceTV.setVisibility(View.VISIBLE);
        } else {
            if (!TextUtils.isEmpty(price)) {
                SpannableStringBuilder priceString = new SpannableStringBuilder();
                BigDecimal bigDecimal = new BigDecimal(price);
                // toPlainString keeps stripped values out of exponent form: "100.00" shows as
                // "100" and "12.50" as "12.5".
                priceString.append(unit).append(bigDecimal.stripTrailingZeros().toPlainString());
                pointPriceTV.setText(priceString);
                pointPriceTV.setVisibility(View.VISIBLE);
            } else {
                pointPriceTV.setVisibility(View.GONE);
            }
        }
        if (priceTV == null) {
            return;
        }
        if (TextUtils.isEmpty(originPrice) && TextUtils.isEmpty(price)) {
            priceTV.setVisibility(View.GONE);
        } else {
            if (!isSupportPoint && TextUtils.equals(price, originPrice)) {
                priceTV.setVisibility(View.GONE);
            } else {
                // In points mode with no original price, the current price is shown here instead.
                String tagPrice = (isSupportPoint && TextUtils.isEmpty(originPrice)) ? price : originPrice;
                if ((TextUtils.isEmpty(tagPrice)) || "null".equals(tagPrice)) {
                    priceTV.setVisibility(View.GONE);
                } else {
                    // The tag appears only when price is the lower non-zero value. Example: price
                    // "80" with original "100" shows "100"; price "120" makes the minimum "100"
                    // and hides it. Ties keep the first entry, so "100.0" against "100" still
                    // shows.
                    String minPrice = mathToMinPrice(price, originPrice);
                    if (price == null || !price.equals(minPrice)) {
                        priceTV.setVisibility(View.GONE);
                    } else {
                        priceTV.setVisibility(View.VISIBLE);
                        priceTV.setText("");
                        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                        SpannableStringBuilder priceString = new SpannableStringBuilder();
                        BigDecimal bigDecimal = new BigDecimal(tagPrice);
                        priceString.append(unit).append(bigDecimal.stripTrailingZeros().toPlainString());
                        // Only the text outside points mode gets the strikethrough.
                        if (!isSupportPoint) {
                            priceString.setSpan(strikethroughSpan, 0, priceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                        priceTV.setText(priceString);
                        priceTV.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    public static void setPointPrice(TextView pointPriceTV, TextView priceTV, String price, String originPrice, String pricePoint, int point, String unit, boolean isSupportPoint) {
        // Supplies the built-in default point term.
        setPointPrice(pointPriceTV, priceTV, price, originPrice, pricePoint, point, unit, isSupportPoint, "积分");
    }


    public static void setMinPrice(TextView priceTV, String firstPrice, String secondPrice, String thirdPrice, String unit) {
        // If every argument is empty, zero or non-numeric, the minimum is null and the TextView is
        // left untouched.
        String min = mathToMinPrice(firstPrice, secondPrice, thirdPrice);
        if (!TextUtils.isEmpty(min)) {
            SpannableStringBuilder priceString = new SpannableStringBuilder();
            BigDecimal bigDecimal = new BigDecimal(min);
            priceString.append(unit).append(bigDecimal.stripTrailingZeros().toPlainString());
            priceTV.setText(priceString);
            priceTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skips empty, unparsable and zero entries and returns the original string of the first
     * strictly smallest value. Example: ("0", "12.5", "9.90", "9.9") returns "9.90". No arguments
     * gives "" and no usable entry gives null.
     */
    public static String mathToMinPrice(String... price) {
        List<String> priceList = Arrays.asList(price);
        if (priceList == null || priceList.size() == 0) {
            return "";
        }
        float minIndex = Float.MAX_VALUE;
        int minPositionIndex = 0;
        for (int i = 0; i < priceList.size(); i++) {
            String str = priceList.get(i);
            if (!TextUtils.isEmpty(str)) {
                try {
                    float tempPrice = Float.parseFloat(str);
                    // Holds only when tempPrice is below the current minimum, so ties keep the
                    // earlier index.
                    if (tempPrice != 0f && minIndex != Math.min(minIndex, tempPrice)) {
                        minIndex = Math.min(minIndex, tempPrice);
                        minPositionIndex = i;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (minIndex == Float.MAX_VALUE) {
            return null;
        }
        return priceList.get(minPositionIndex);
    }

    /**
     * Value and unit strings with no setters; the fixed serialVersionUID pins the serialized class
     * version.
     */
    public static class Price implements Serializable {

        private static final long serialVersionUID = 7853773916577048047L;
        private String value;
        private String unit;

        public Price(String value, String unit) {
            this.value = value;
            this.unit = unit;
        }

        public String getValue() {
            return value;
        }

        /**
         * Throws NumberFormatException for non-numeric text and NullPointerException for a null
         * value.
         */
        public float getFloatValue() throws NumberFormatException {
            return Float.parseFloat(value);
        }

        public String getUnit() {
            return unit;
        }

        /**
         * The unit goes first, so unit "$" and value "9.9" give "$9.9"; an empty unit returns the
         * value alone.
         */
        public String getFullValue() {
            if (TextUtils.isEmpty(unit)) {
                return value;
            }
            return unit + value;
        }

        @Override
        public String toString() {
            return getFullValue();
        }
    }
}
