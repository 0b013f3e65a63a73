/*
 * Shows the product name, sales count, price range, struck-through original price, promotion text
 * and sale countdown on a product detail page. bindDetail resets the per-bind flags and chooses
 * the main and struck prices from the discount flag, promotion text, sale start time and stock. It
 * then calls refreshOnSaleArea, which relies on hasPromotion already being set. refreshOnSaleArea
 * passes a target time to updateCountDown, which starts the countdown with this view as its
 * listener. onCountDownFinish later swaps the prices without a new bind, using the stored detail
 * and colours. All times are milliseconds compared against the server-supplied systemTime, not the
 * device clock.
 */
package com.fenvolin.qualator.buyer.view.spu;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.model.commodity.CommodityDetailBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityDetailResponse;
import com.fenvolin.qualator.buyer.model.commodity.CommodityOnSaleBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.StockUtil;
import com.fenvolin.qualator.buyer.view.PriceTextView;
import com.fenvolin.qualator.buyer.view.commodity.CommodityExpressView;
import com.fenvolin.qualator.buyer.widget.CountDownTimeTextView;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;

public class CommodityAbsView extends LinearLayout implements CountDownTimeTextView.CountDownListener{

    private TextView nameView;
    private PriceTextView priceView;
    private PriceTextView highPriceView;
    private TextView originalPriceView;
    private LinearLayout onSaleArea;
    private CountDownTimeTextView countDownView;
    private TextView onSalePrefix;
    private TextView onSaleText;
    private CommodityExpressView expressView;
    private TextView discountDetail;
    /**
     * True when the sale preference carries non-empty promotion text. It forces the
     * discount-plus-original layout and suppresses the countdown.
     */
    private boolean hasPromotion = false;

    /**
     * Stored by setPriceColor so the countdown code can restore these colours after tinting the
     * prices green.
     */
    private int priceColor;
    private int highPriceColor;
    /**
     * Kept from the last bind so that refreshOnSaleArea and onCountDownFinish can reread the
     * prices and times.
     */
    private CommodityDetailBean detail;
    /**
     * Set only when stock is positive; otherwise it stays false for the current bind.
     */
    Boolean nearDeadline = false;

    public CommodityAbsView(Context context) {
        super(context);
        initView(context);
    }

    public CommodityAbsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommodityAbsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CommodityAbsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        View.inflate(context, R.layout.wdb_spu_commodity_abs_view, this);
        nameView = (TextView) findViewById(R.id.wdb_commodity_name);
        onSaleArea = (LinearLayout) findViewById(R.id.wdb_commodity_on_sale_area);
        priceView = (PriceTextView) findViewById(R.id.wdb_commodity_price);
        highPriceView = (PriceTextView) findViewById(R.id.wdb_commodity_price_high);
        originalPriceView = (TextView) findViewById(R.id.wdb_commodity_original_price);
        discountDetail = (TextView) findViewById(R.id.wdb_commodity_discount_detail);
        countDownView = (CountDownTimeTextView) findViewById(R.id.wdb_count_down_time);
        onSalePrefix = (TextView) findViewById(R.id.wdb_on_sale_prefix);
        onSaleText = (TextView) findViewById(R.id.wbd_on_sale_txt);
        expressView = (CommodityExpressView) findViewById(R.id.express_touch_view);
    }

    /**
    * 1.没有倒计时的时候，不要倒计时部分的ui
    */
    public void bindDetail(CommodityDetailResponse response) {
        if (response == null) {
            return;
        }
        detail = response.itemDetail;
        // The flags are reset first so that values from an earlier bind never carry into this one.
        hasPromotion = false;
        nearDeadline = false;
        discountDetail.setVisibility(GONE);
        // True only when a sale preference exists and the server time has reached its start. For
        // example, systemTime 1000 with startTime 900 gives true, and a missing preference gives
        // false.
        Boolean isInTime = detail.itemPreference != null
                && Long.parseLong(detail.systemTime) >= detail.itemPreference.startTime;

        String name;
        try {
            name = detail.itemName;
            String specialTag = "";
            if(detail.itemTag != null && detail.itemTag.size() > 0){
                name = specialTag + name;
            }
            this.nameView.setText(Html.fromHtml(name));

            // A non-numeric sold count throws here and is caught below, which ends the bind before
            // the prices and the sale area are refreshed.
            int soldNum = Integer.parseInt(detail.itemSoldout);
            boolean hasTag = detail.itemTag != null && detail.itemTag.size() != 0;
            if (soldNum >= 0) {
                expressView.bind(detail.remoteArea, "销量 " + detail.itemSoldout,
                        hasTag);
            }

            //价格
             //促销价
            String startPriceStr = detail.getItemPriceFormat();
            String endPriceStr = detail.getItemPriceFormatHigh();
            //原价
            String originalPriceStrStart = detail.getItemOriginalPriceFormat();
            String originalPriceStrEnd = detail.getItemOriginalPriceFormatHigh();

            // 设置折扣信息，方便后面统一显示
            if (detail.itemPreference != null) {
                CommodityOnSaleBean preference = detail.itemPreference;
                Long stock = StockUtil.parseStock(detail.itemStock);
                if (stock > 0) {
                    long startTime = preference.startTime;
                    long endTime = preference.endTime;
                    long nowTime = Long.parseLong(detail.systemTime);
                    Date startDate = new Date(startTime);
                    Date currentDate = new Date(nowTime);
                    Date endDate = new Date(endTime);
                    Calendar start = Calendar.getInstance();
                    start.setTime(startDate);
                    Calendar current = Calendar.getInstance();
                    current.setTime(currentDate);
                    Calendar end = Calendar.getInstance();
                    end.setTime(endDate);
                    // Start minus now is negative once the sale has begun, so this is also true
                    // for a running sale. A start two days ahead gives 172800000, which is under
                    // the limit, so true; a start four days ahead gives false.
                    nearDeadline = startTime - nowTime < 259200000L; //小于三天
                }
                hasPromotion = !TextUtils.isEmpty(preference.promotionDesc);
                if (hasPromotion) {
                    discountDetail.setVisibility(VISIBLE);
                    discountDetail.setText(preference.promotionDesc);
                } else {
                    discountDetail.setVisibility(GONE);
                }
            }

            // Stores the colour and applies it; updateCountDown may then override it.
            if(response.shopDetail.leagueShop){//联盟店设置金额的文字颜色
                setPriceColor(getResources().getColor(R.color.wdb_eva_img_border_color));
            }else{
                setPriceColor(getResources().getColor(R.color.wdb_red02));
            }
            priceView.setPriceColor(priceColor);
            highPriceView.setPriceColor(highPriceColor);
           
            // Discounted items without promotion text use one of three layouts. Once the sale has
            // started, the discount price shows over the struck original. More than three days
            // before the start, the original price alone is the main price. Within three days of
            // the start, the discount price shows over the struck original, and the countdown then
            // tints it green.
            if (detail.discountOrNot == 1 && !hasPromotion) {
                if (isInTime) { //已经开始活动,活动已经超过开始时间
                    setPriceRange(startPriceStr, endPriceStr);
                    // Visibility is set before the call, so an empty original price still ends up
                    // hidden.
                    originalPriceView.setVisibility(VISIBLE);
                    setOriginalPriceRange(originalPriceStrStart, originalPriceStrEnd);
                } else if(!nearDeadline){
                    setPriceRange(originalPriceStrStart, originalPriceStrEnd);
                    // The discount price is written into the struck view, but the next line hides
                    // that view.
                    setOriginalPriceRange(startPriceStr, endPriceStr);
                    originalPriceView.setVisibility(GONE);
                }else {//未开始活动,活动没有超过开始时间
                    setPriceRange(startPriceStr, endPriceStr);
                    setOriginalPriceRange(originalPriceStrStart, originalPriceStrEnd);
                    // Setting VISIBLE after the call overrides the hide that setOriginalPriceRange
                    // applies for an empty original price.
                    originalPriceView.setVisibility(VISIBLE);
                }
            } else if(hasPromotion){ 
                setPriceRange(startPriceStr, endPriceStr);
                setOriginalPriceRange(originalPriceStrStart,originalPriceStrEnd);
                originalPriceView.setVisibility(VISIBLE);
            } else{
                originalPriceView.setVisibility(GONE);
                setPriceRange(startPriceStr, endPriceStr);
            }

            // Must run after hasPromotion is set above, because the countdown is skipped for
            // promoted items.
            refreshOnSaleArea();
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        } catch (Resources.NotFoundException exception) {
            exception.printStackTrace();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * At zero the view drops the countdown without a new bind: a starting sale shows its discount
     * price, an ending one the original price.
     */
    @Override
    public void onCountDownFinish() {
        if (countDownView != null) {
            countDownView.setVisibility(GONE);
        }

        if (onSalePrefix != null) {
            onSalePrefix.setVisibility(GONE);
        }

        if (onSaleText != null) {
            onSaleText.setVisibility(GONE);
        }

        if (priceView != null && originalPriceView != null) {

            originalPriceView.setVisibility(View.GONE);

            // systemTime still holds its value from the last bind, so this checks whether the
            // countdown was running toward the sale start. In that case the sale has just begun,
            // and the discount price with the struck original is shown in the stored colours,
            // replacing the green tint.
            if (detail != null && detail.itemPreference != null
                    && Long.parseLong(detail.systemTime) < detail.itemPreference.startTime) {
                setPriceRange(detail.getItemPriceFormat(), detail.getItemPriceFormatHigh());
                setOriginalPriceRange(detail.getItemOriginalPriceFormat(), detail.getItemOriginalPriceFormatHigh());
                originalPriceView.setVisibility(VISIBLE);
                priceView.setPriceColor(priceColor);
                highPriceView.setPriceColor(highPriceColor);
            } else if (detail != null) {
                // Otherwise the countdown was running toward the sale end, so the original price
                // becomes the main price. Trailing zeros are stripped and plain notation is kept:
                // "12.50" becomes "12.5" and splits into "12" and ".5", while "100" stays "100"
                // with no dot.
                BigDecimal priceDecimal = new BigDecimal(detail.getItemOriginalPriceFormat()).stripTrailingZeros();
                String priceIntString = priceDecimal.toPlainString();
                int index = priceIntString.indexOf(".");

                TextAppearanceSpan moneySignStyle = new TextAppearanceSpan(AppUtil.getAppContext(), R.style.CommodityMoneySign);
                SpannableString moneySignSpan = new SpannableString(getContext().getString(R.string.wdb_rmb));
                // The span covers only the first character, which is the money sign from the
                // string resource.
                moneySignSpan.setSpan(moneySignStyle, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                priceView.setPrice("");
                priceView.appendPrice(moneySignSpan, "");
                if (index != -1) {
                    priceView.appendPrice((CharSequence) priceIntString.substring(0, index), "");
                    priceView.appendPrice((CharSequence) "", (CharSequence) priceIntString.substring(index));
                } else {
                    priceView.appendPrice((CharSequence) priceIntString, "");
                }
                // A differing high original price is shown after a "~", and equal values hide the
                // high view.
                boolean isRange = !TextUtils.equals(detail.getItemOriginalPriceFormat(), detail.getItemOriginalPriceFormatHigh());
                highPriceView.setVisibility(isRange ? VISIBLE : GONE);
                if (isRange) {
                    highPriceView.setPrice(detail.getItemOriginalPriceFormatHigh(), "~");
                }
            }
        }
    }


    private void setPriceRange(String startPriceStr, String endPriceStr) {
        // TextUtils.equals treats two nulls as equal. "9.90" and "19.90" show "9.90" in the main
        // view and "19.90" with "~" in the high view, while equal strings show a single price.
        if (!TextUtils.equals(startPriceStr, endPriceStr)) {
            priceView.setPrice(startPriceStr);
            highPriceView.setVisibility(VISIBLE);
            highPriceView.setPrice(endPriceStr,"~");
        } else {
            priceView.setPrice(startPriceStr);
            highPriceView.setVisibility(GONE);
        }
    }

    /**
     * Builds the money sign, the start price and, when the two differ, "~" and the end price, all
     * struck through from end to end. It never makes the view visible, so callers must do that; an
     * empty start price hides the view.
     */
    private void setOriginalPriceRange(String orignalPriceStart,String orignalPriceEnd){
        if (!TextUtils.isEmpty(orignalPriceStart)) {
            originalPriceView.setText("");
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            StrikethroughSpan ss = new StrikethroughSpan();
            ssb.append(getContext().getString(R.string.wdb_rmb)).append(orignalPriceStart);
            if (!TextUtils.equals(orignalPriceStart, orignalPriceEnd)) {
                ssb.append("~").append(orignalPriceEnd);
            }
            ssb.setSpan(ss, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            originalPriceView.setText(ssb);
        } else {
            originalPriceView.setVisibility(GONE);
        }
    }

    public void refreshOnSaleArea() {
        if (detail == null) {
            return;
        }
        // Without a sale preference, the whole sale area and all its parts are hidden.
        if (detail.itemPreference == null) {
            onSaleArea.setVisibility(GONE);
            onSalePrefix.setVisibility(GONE);
            onSaleText.setVisibility(GONE);
            countDownView.setVisibility(GONE);
            return;
        }

        CommodityOnSaleBean preference = detail.itemPreference;

        // The area stays visible when stock is not positive or a promotion exists; only its
        // prefix, text and countdown are hidden.
        onSaleArea.setVisibility(VISIBLE);
        Long stock = StockUtil.parseStock(detail.itemStock);
        if (stock > 0 && !hasPromotion) {
            long startTime = preference.startTime;
            long endTime = preference.endTime;
            long nowTime = Long.parseLong(detail.systemTime);
            Date startDate = new Date(startTime);
            Date currentDate = new Date(nowTime);
            Date endDate = new Date(endTime);
            Calendar start = Calendar.getInstance();
            start.setTime(startDate);
            Calendar current = Calendar.getInstance();
            current.setTime(currentDate);
            Calendar end = Calendar.getInstance();
            end.setTime(endDate);
            // A running sale counts down to its end, and an upcoming sale counts down to its
            // start.
            if (nowTime >= startTime) { // 正在活动时间
                updateCountDown(endTime, nowTime, true);
            } else { // 未开始活动时间
                updateCountDown(startTime, nowTime, false);
            }
        } else { // 隐藏正在热卖
            onSalePrefix.setVisibility(GONE);
            onSaleText.setVisibility(GONE);
            countDownView.setVisibility(GONE);
        }
    }

    public void updateCountDown(long targetTimeDate, long nowTimeDate, boolean isOnSale) {
        // The countdown shows only for discounted items whose remaining time is strictly between
        // zero and three days. For example, an end five days away gives 432000000, so the whole
        // sale area is hidden instead.
        long timeDiff = targetTimeDate - nowTimeDate;
        // 259200000 ms = 3 days
        if (detail.discountOrNot == 1 && timeDiff < 259200000L && timeDiff > 0) {
            countDownView.setVisibility(VISIBLE);
            // Registering this view is what makes onCountDownFinish swap the prices when the
            // countdown reaches zero.
            countDownView.setCountDownListener(this);
            countDownView.setCountDownTime(timeDiff);
            countDownView.setTimerColor(isOnSale ?
                    getResources().getColor(R.color.commodity_detail_timer_red) : getResources().getColor(R.color.commodity_detail_timer_green));
            // A running sale uses the red timer, shows the prefix and keeps the stored price
            // colours. An upcoming sale turns the timer and both prices green and shows the sale
            // text instead.
            onSalePrefix.setVisibility(isOnSale ? VISIBLE : GONE);
            onSaleText.setVisibility(isOnSale ? GONE : VISIBLE);
            priceView.setPriceColor(isOnSale ? priceColor : getResources().getColor(R.color.commodity_detail_timer_green));
            highPriceView.setPriceColor(isOnSale ? highPriceColor : getResources().getColor(R.color.commodity_detail_timer_green));
        } else {
            onSalePrefix.setVisibility(GONE);
            onSaleText.setVisibility(GONE);
            priceView.setPriceColor(priceColor);
            highPriceView.setPriceColor(highPriceColor);
            onSaleArea.setVisibility(GONE);
            countDownView.setVisibility(GONE);
        }
    }

    /**
     * Only stores the colour for both price views. It takes effect when bindDetail or the
     * countdown code applies it, and nothing is stored if either view is missing.
     */
    public void setPriceColor(@ColorInt int color) {
        if (priceView != null && highPriceView != null) {
            priceColor = color;
            highPriceColor = color;
        }
    }
}
