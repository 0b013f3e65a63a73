/*
 * Renders the top of a commodity detail page inside one vertical LinearLayout: the name, sales
 * count, current and struck-through original price ranges, a sale countdown, the group-buy entry,
 * shop services, coupon and free-postage entries, a shop card and evaluation scores. bind is the
 * entry point. It stores the detail bean and picks which prices to show from the sale start time,
 * discount flag and promotion text, then calls updateOnSaleView, bindShopInfo and bindEvaluation
 * in that order. updateCountDown starts the countdown view with this class as its listener. When
 * the countdown finishes, onCountDownEnd swaps the prices using the countDownToStart flag and the
 * stored price colors. Clicks on the coupon, postage, service, group-buy and evaluation areas all
 * go through onClick, which reads the shop info saved by bind and opens dialog fragments via
 * showDialog; for a logged-out user the coupon dialog waits until CouponHandler receives the login
 * result.
 */
package com.fenvolin.qualator.buyer.view.commodity;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.support.annotation.ColorInt;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.util.Predicate;
import com.fenvolin.lib.stat.StatEvent;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.account.AccountCallback;
import com.fenvolin.qualator.buyer.account.AccountStore;
import com.fenvolin.qualator.buyer.activity.base.BaseActivity;
import com.fenvolin.qualator.buyer.dialog.detailpage.CouponDetialDialog;
import com.fenvolin.qualator.buyer.dialog.detailpage.DetailPageDialog;
import com.fenvolin.qualator.buyer.dialog.detailpage.MailDetailDialog;
import com.fenvolin.qualator.buyer.dialog.detailpage.ServiceDetailDialog;
import com.fenvolin.qualator.buyer.feed.FeedEventTracker;
import com.fenvolin.qualator.buyer.hybrid.HybridPageOpener;
import com.fenvolin.qualator.buyer.model.commodity.CommodityDetailBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityEvaType;
import com.fenvolin.qualator.buyer.model.commodity.CommodityEvaluatingSPU;
import com.fenvolin.qualator.buyer.model.commodity.CommodityGrouponBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityOnSaleBean;
import com.fenvolin.qualator.buyer.model.commodity.CommodityShopInfoBean;
import com.fenvolin.qualator.buyer.stat.StatReporter;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.ClickUtil;
import com.fenvolin.qualator.buyer.view.CommodityDetailShopInfo;
import com.fenvolin.qualator.buyer.view.CommoditySpuDetailShopInfo;
import com.fenvolin.qualator.buyer.view.EnoughPriceFreeExpressView;
import com.fenvolin.qualator.buyer.view.GroupBuyInfo;
import com.fenvolin.qualator.buyer.view.PriceTextView;
import com.fenvolin.qualator.buyer.view.WdbCommoditySpuProgressView;
import com.fenvolin.qualator.buyer.widget.CountDownTimeTextView;
import com.jalnelix.android.lib.ut.WDUT;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommodityInfo extends LinearLayout implements View.OnClickListener, CountDownTimeTextView.CountDownListener {
    /**
     * True when the sale start is less than three days after server time; bind sets it only when
     * stock is positive, so otherwise it keeps its previous value, and it is also true once the
     * start is already past.
     */
    Boolean startingSoon = false;

    private TextView nameView;
    private PriceTextView priceView;
    private PriceTextView highPriceView; // 价格区间中的高价
    private TextView originalPriceView;
    private TextView discountView;// 折扣详情
    private LinearLayout onSaleArea;
    private CountDownTimeTextView countDownView; // 闪购倒计时
    private TextView onSalePrefix;
    private TextView onSaleText;
    private GroupBuyInfo groupBuyView;
    public TextView rankingView;
    public WdbCommoditySpuProgressView evaType1View;
    public WdbCommoditySpuProgressView evaType2View;
    public WdbCommoditySpuProgressView evaType3View;
    private View spuLayout;
    private View dashLine;
    private View groupBuyTopLine;
    private View headerSplitLine;
    private CommodityCouponEntryView couponEntryView;
    private EnoughPriceFreeExpressView freeExpressView;
    private CommodityDetailShopInfo shopInfoView;
    /**
     * Kept for the casts to BaseActivity and FragmentActivity when dialogs open, so this view must
     * be created with an activity context.
     */
    private Context context;
    /**
     * Bean from the last bind; read later by updateOnSaleView, updateCountDown, onCountDownEnd and
     * onClick.
     */
    private CommodityDetailBean detailBean;
    private TextView spuPoint;
    private CommoditySpuDetailShopInfo spuShopInfo;

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    public CommodityInfo(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public CommodityInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    @Override
    public void onCountDownEnd() {
        if (countDownView != null)
            countDownView.setVisibility(View.GONE); // 赋值GONE，不显示最后的小时数
        if (onSalePrefix != null)
            onSalePrefix.setVisibility(View.GONE);
        if (onSaleText != null)
            onSaleText.setVisibility(View.GONE);
        if (priceView != null && originalPriceView != null) {
            // countDownToStart is true when the finished countdown was counting to the sale start,
            // so the discounted prices now apply; otherwise it was counting to the sale end.
            if (countDownToStart && detailBean != null) {
                // The sale has just begun: show the discounted price over the struck original.
                setPrice(detailBean.getItemPriceFormat(), detailBean.getItemPriceFormatHigh());
                // Restore the colors from setPriceColor, replacing the green used while counting
                // to the start.
                priceView.setPriceColor(priceColor);
                highPriceView.setPriceColor(highPriceColor);
                originalPriceView.setVisibility(View.VISIBLE);
                setOriginalPrice(detailBean.getItemOriginalPriceFormat(),
                        detailBean.getItemOriginalPriceFormatHigh());
                return;
            }
            // The sale has ended: the original price becomes the displayed price and the
            // struck-through line is hidden.
            originalPriceView.setVisibility(View.GONE);
            if (detailBean != null) {
                // stripTrailingZeros plus toPlainString drops redundant zeros without exponent
                // notation, so "59.90" becomes "59.9" and "100.00" becomes "100". A null or
                // non-numeric original price makes the BigDecimal constructor throw, and nothing
                // in this method catches it.
                String counterPrice = new BigDecimal(detailBean.getItemOriginalPriceFormat())
                        .stripTrailingZeros().toPlainString();
                int dotIndex = counterPrice.indexOf(".");
                TextAppearanceSpan sp = new TextAppearanceSpan(AppUtil.getAppContext(),
                        R.style.CommodityMoneySign);
                SpannableString spannableString = new SpannableString(getContext().getString(
                        R.string.wdb_rmb));
                // Only the first character of the wdb_rmb text gets the CommodityMoneySign style.
                spannableString.setSpan(sp, 0, 1, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Cleared first, because the appends below would otherwise add to the previous
                // price.
                priceView.setPrice("");
                priceView.appendPrice(spannableString, "");
                // The part before the dot goes in the first argument and the dot with its fraction
                // in the second, so "59.9" becomes "59" and ".9", while "100" has no dot and is
                // passed whole.
                if (dotIndex != -1) {
                    priceView.appendPrice(counterPrice.substring(0, dotIndex), "");
                    priceView.appendPrice("", counterPrice.substring(dotIndex));
                } else {
                    priceView.appendPrice(counterPrice, "");
                }
                // The high end is shown as it comes, not zero-stripped, and only when it differs
                // from the low original price.
                String counterPriceHigh = detailBean.getItemOriginalPriceFormatHigh();
                if (!TextUtils.equals(detailBean.getItemOriginalPriceFormat(), counterPriceHigh)) {
                    highPriceView.setVisibility(View.VISIBLE);
                    highPriceView.setPriceWithPrefix(counterPriceHigh, "~");
                } else {
                    highPriceView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Cancels the running countdown and clears its listener, so onCountDownEnd no longer runs for
     * this view.
     */
    public void resetCountDown() {
        if (countDownView != null) {
            countDownView.cancel();
            countDownView.setCountDownListener(null);
        }
    }

    /**
     * Inflates the layout into this view and looks up each child once; the other methods assume
     * these lookups found their views. Each of the five clickable areas gets this view as its
     * listener, and onClick tells them apart by view id.
     */
    private void initViews() {
        setOrientation(LinearLayout.VERTICAL);
        inflate(getContext(), R.layout.wdb_commodity_info_layout, this);
        nameView = (TextView) findViewById(R.id.wdb_commodity_name);
        priceView = (PriceTextView) findViewById(R.id.wdb_commodity_price);

        highPriceView = (PriceTextView) findViewById(R.id.wdb_commodity_price_high);
        originalPriceView = (TextView) findViewById(R.id.wdb_commodity_original_price);
        discountView = (TextView) findViewById(R.id.wdb_commodity_discount_detail);
        onSaleArea = (LinearLayout) findViewById(R.id.wdb_commodity_on_sale_area);
        countDownView = (CountDownTimeTextView) findViewById(R.id.wdb_count_down_time);
        onSalePrefix = (TextView) findViewById(R.id.wdb_on_sale_prefix);
        onSaleText = (TextView) findViewById(R.id.wbd_on_sale_txt);
        expressView = (CommodityExpressView) findViewById(R.id.express_touch_view);
        serviceView = (CommodityServiceView) findViewById(R.id.wdb_commodity_service_info);
        serviceLayout = (LinearLayout) findViewById(R.id.wdb_service_layout);
        groupBuyView = (GroupBuyInfo) findViewById(R.id.wdb_commodity_groupbuy);
        groupBuyTopLine = findViewById(R.id.wdb_group_buy_topline);
        dashLine = findViewById(R.id.wdb_dash_line);
        headerSplitLine = findViewById(R.id.wdb_header_split_line_free);
        shopInfoView = (CommodityDetailShopInfo) findViewById(R.id.wdb_commodity_shop_info);
        spuShopInfo = (CommoditySpuDetailShopInfo) findViewById(R.id.wdb_commodity_spu_shop_info);

        couponEntryView = (CommodityCouponEntryView) findViewById(R.id.wdb_coupon_entry);
        freeExpressView = (EnoughPriceFreeExpressView) findViewById(R.id.wdb_enough_price_express);
        couponEntryView.setOnClickListener(this);
        freeExpressView.setOnClickListener(this);
        serviceView.setOnClickListener(this);
        groupBuyView.setOnClickListener(this);

        spuLayout = findViewById(R.id.spu_layout);
        rankingView = (TextView) findViewById(R.id.item_name);
        evaType1View = (WdbCommoditySpuProgressView) findViewById(R.id.eva_type1);
        evaType2View = (WdbCommoditySpuProgressView) findViewById(R.id.eva_type2);
        evaType3View = (WdbCommoditySpuProgressView) findViewById(R.id.eva_type3);
        spuPoint = (TextView) findViewById(R.id.spu_point);
        spuLayout.setOnClickListener(this);
    }

    /**
     * Writes the wdb_rmb text and the price, plus "~" and the high price when the two differ, then
     * strikes through the whole string. For example, "99.00" and "129.00" give wdb_rmb +
     * "99.00~129.00" struck through. An empty price hides the view instead, and a caller that sets
     * VISIBLE afterwards overrides that.
     */
    private void setOriginalPrice(String counterPrice, String counterPriceHigh) {
        if (!TextUtils.isEmpty(counterPrice)) {
            originalPriceView.setText("");
            SpannableStringBuilder rmbSpan = new SpannableStringBuilder();
            StrikethroughSpan span = new StrikethroughSpan();
            rmbSpan.append(getContext().getString(R.string.wdb_rmb)).append(counterPrice);
            if (!TextUtils.equals(counterPrice, counterPriceHigh)) {
                rmbSpan.append("~").append(counterPriceHigh);
            }
            rmbSpan.setSpan(span, 0, rmbSpan.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
            originalPriceView.setText(rmbSpan);
        } else {
            originalPriceView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a single price when low and high match, and TextUtils.equals also treats two nulls as
     * a match; otherwise it shows the low price here and "~" plus the high price in the second
     * view.
     */
    private void setPrice(String price, String priceHigh) {
        if (!TextUtils.equals(price, priceHigh)) {
            priceView.setPrice(price);
            highPriceView.setVisibility(View.VISIBLE);
            highPriceView.setPriceWithPrefix(priceHigh, "~");
        } else {
            priceView.setPrice(price);
            highPriceView.setVisibility(View.GONE);
        }
    }

    /**
     * Colors chosen by setPriceColor. They start at 0, which as an ARGB int is fully transparent,
     * and only updateCountDown and onCountDownEnd apply them, so setPriceColor has to come before
     * bind to affect the colors set during binding.
     */
    private int priceColor;
    private int highPriceColor;
    /**
     * True while the running countdown counts to the sale start rather than to its end;
     * onCountDownEnd reads it.
     */
    private boolean countDownToStart = false;

    /**
     * Stores one color for both price views without applying it; nothing is stored if either view
     * is missing.
     */
    public void setPriceColor(@ColorInt int color) {
        if (priceView != null && highPriceView != null) {
            highPriceColor = color;
            priceColor = color;
        }
    }

    /**
     * A null bean does nothing. The sale counts as started when there is no preference, or when
     * server time is at or past the preference start time.
     */
    public void bind(CommodityDetailBean bean, CommodityShopInfoBean shopInfo) {
        if (bean != null) {
            detailBean = bean;
            Boolean started;
            if (bean.itemPreference != null
                    && Long.parseLong(bean.systemTime) < bean.itemPreference.startTime) {
                started = false;
            } else {
                started = true;
            }
            try {
                // The count is parsed only to check it: a non-numeric value throws
                // NumberFormatException, which is caught below and skips the rest of the binding,
                // and a negative count leaves the express view unchanged.
                int itemSoldOutCount = Integer.parseInt(bean.itemSoldout);
                boolean hasTag = false;
                String itemName = bean.itemName;
                if (bean.itemTag != null && bean.itemTag.size() != 0) {
                    hasTag = true;
                }
                if (itemSoldOutCount >= 0) {
                    expressView.setExpressInfo(bean.remoteArea, "销量 " + bean.itemSoldout, hasTag);
                }


                if (bean.itemTag != null && bean.itemTag.size() > 0) {
                    itemName = "" + itemName;
                }

                nameView.setText(Html.fromHtml(itemName));

                String itemPriceFormat = bean.getItemPriceFormat();
                String itemPriceFormatHigh = bean.getItemPriceFormatHigh();
                // 原价
                String itemOriginalPriceFormat = bean.getItemOriginalPriceFormat();
                // 范围最大时候的高价
                String itemOriginalPriceFormatHigh = bean.getItemOriginalPriceFormatHigh();
                if (bean.itemPreference != null) {
                    CommodityOnSaleBean onSaleBean = bean.itemPreference;
                    if (bean.itemStock > 0) {
                        long startTime = onSaleBean.startTime;
                        long endTime = onSaleBean.endTime;
                        long systemTime = Long.parseLong(bean.systemTime);
                        Date startTimeDate = new Date(startTime);
                        Date curFromServerTimeDate = new Date(systemTime);
                        Date endTimeDate = new Date(endTime);
                        Calendar.getInstance().setTime(startTimeDate);
                        Calendar.getInstance().setTime(curFromServerTimeDate);
                        Calendar.getInstance().setTime(endTimeDate);
                        // Three days is 3*24*3600*1000 = 259,200,000 ms. A start already in the
                        // past gives a negative difference and also counts as starting soon.
                        startingSoon = ((startTime - systemTime) < 3 * 24 * 3600 * 1000L);
                    }
                    // hasPromotion is reassigned only when a preference exists, so without one the
                    // value from the previous bind stays.
                    hasPromotion = !TextUtils.isEmpty(onSaleBean.promotionDesc);
                    if (hasPromotion) {
                        discountView.setVisibility(View.VISIBLE);
                        discountView.setText(onSaleBean.promotionDesc);
                    } else {
                        discountView.setVisibility(View.GONE);
                    }
                }
                // Discount without promotion text: which pair is displayed depends on whether the
                // sale has started and, if not, whether it starts within three days.
                if (bean.discountOrNot == 1 && !hasPromotion) {
                    // 打折，没有直接报价相关信息
                    if (started) {
                        // Sale running: the discounted range is shown over the struck-through
                        // original range.
                        setPrice(itemPriceFormat, itemPriceFormatHigh);
                        originalPriceView.setVisibility(View.VISIBLE);
                        setOriginalPrice(itemOriginalPriceFormat, itemOriginalPriceFormatHigh);
                    } else {
                        // More than three days to the start: the original range is shown as the
                        // current price, and the discounted range is written into the
                        // original-price view, which is then hidden.
                        if (!startingSoon) {
                            setPrice(itemOriginalPriceFormat, itemOriginalPriceFormatHigh);
                            setOriginalPrice(itemPriceFormat, itemPriceFormatHigh);
                            originalPriceView.setVisibility(View.GONE);
                        } else {
                            // Within three days of the start: the discounted range is shown over
                            // the struck-through original, and when stock is positive
                            // updateCountDown turns the prices green.
                            setPrice(itemPriceFormat, itemPriceFormatHigh);
                            setOriginalPrice(itemOriginalPriceFormat, itemOriginalPriceFormatHigh);
                            originalPriceView.setVisibility(View.VISIBLE);
                        }
                    }

                } else {
                    // A promotion shows the discounted range with the struck-through original;
                    // with neither discount nor promotion only the current range is shown.
                    if (hasPromotion) {
                        setPrice(itemPriceFormat, itemPriceFormatHigh);
                        setOriginalPrice(itemOriginalPriceFormat, itemOriginalPriceFormatHigh);
                        originalPriceView.setVisibility(View.VISIBLE);
                    } else {
                        originalPriceView.setVisibility(View.GONE);
                        setPrice(itemPriceFormat, itemPriceFormatHigh);

                    }
                }
                // 拼团
                CommodityGrouponBean groupon = bean.groupon;
                // The group-buy block needs stock, an item still on the shelf and groupon data;
                // this method only hides the top divider and never shows it.
                if (bean.itemStock > 0 && !bean.itemDownShelf && groupon != null) {
                    groupBuyView.setVisibility(View.VISIBLE);
                    groupBuyView.setGroupon(groupon);
                } else {
                    groupBuyView.setVisibility(View.GONE);
                    groupBuyTopLine.setVisibility(View.GONE);
                }
                // These calls come after the price logic because updateOnSaleView depends on
                // hasPromotion set above, and bindShopInfo reads detailBean.globalPurchase.
                updateOnSaleView();
                // 服务
                bindShopInfo(shopInfo);
                // 评价
                bindEvaluation(bean.evaluatingSPUInfo);

            } catch (NumberFormatException e) {
                // Every failure is only logged: views updated before the failing step keep their
                // new state, and later ones keep their old state.
                e.printStackTrace();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The evaluation block is filled only when there is an average score and a type list;
     * otherwise the block and its split line are hidden.
     */
    private void bindEvaluation(CommodityEvaluatingSPU bean) {
        View splitSpuLayout = findViewById(R.id.split_spu_layout);
        if (bean != null && !TextUtils.isEmpty(bean.getAveScore())
                && bean.getEvaTypes() != null) {
            if (!TextUtils.isEmpty(bean.getAveScore())) {
                spuPoint.setText(bean.getAveScore());
            }
            // The ranking text appears only when the rank is positive and at least one evaluation
            // type is counted; otherwise it is left as it was.
            if (bean.getRanking() > 0 && bean.getEvaTypesCount() > 0) {
                rankingView.setText("排名第 " + bean.getRanking());
            }
            List<CommodityEvaType> evaTypes = bean.getEvaTypes();
            if (evaTypes != null && evaTypes.size() > 0) {
                // Up to three types fill the three progress views in order; extra entries are
                // ignored, and unused views keep their current visibility.
                for (int i = 0; i < evaTypes.size(); i++) {
                    CommodityEvaType evaType = evaTypes.get(i);
                    if (i == 0) {
                        evaType1View.setEvaType(evaType);
                        evaType1View.setVisibility(View.VISIBLE);
                    } else if (i == 1) {
                        evaType2View.setEvaType(evaType);
                        evaType2View.setVisibility(View.VISIBLE);
                    } else if (i == 2) {
                        evaType3View.setEvaType(evaType);
                        evaType3View.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            spuLayout.setVisibility(View.GONE);
            splitSpuLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the info for onClick, then fills the service, shop, coupon and postage areas.
     * detailBean must already be set, because the seven-day flag is masked by globalPurchase.
     */
    private void bindShopInfo(CommodityShopInfoBean info) {
        shopInfo = info;
        if (shopInfo != null) {
            boolean danbaojiaoyi = shopInfo.danbaojiaoyi;
            boolean qitiantuihuo = shopInfo.qitiantuihuo;
            boolean huodaofukuan = shopInfo.huodaofukuan;
            boolean bondSeller = shopInfo.bondSeller;
            serviceView.setServices(danbaojiaoyi, qitiantuihuo && !detailBean.globalPurchase, huodaofukuan,
                    bondSeller);
            // The visibility test uses the unmasked seven-day flag, so the row can be shown while
            // setServices receives false for that flag.
            if (danbaojiaoyi || qitiantuihuo || huodaofukuan || bondSeller) {
                serviceView.setVisibility(VISIBLE);
            } else {
                serviceView.setVisibility(GONE);
            }
            // A league shop uses the SPU shop card and every other shop uses the regular card; the
            // card not used is hidden.
            if (info.leagueShop) {
                spuShopInfo.setShopInfo(shopInfo);
                spuShopInfo.setVisibility(View.VISIBLE);
                shopInfoView.setVisibility(View.GONE);
            } else {
                shopInfoView.setShopInfo(shopInfo);
                shopInfoView.setVisibility(View.VISIBLE);
                spuShopInfo.setVisibility(View.GONE);
            }

            if (shopInfo.hasCoupon != 1) {
                couponEntryView.setVisibility(View.GONE);
            } else {
                couponEntryView.setVisibility(View.VISIBLE);
            }
            // A non-empty delivery text only sets the free-postage price; this method never makes
            // the view visible itself.
            if (!TextUtils.isEmpty(shopInfo.deliverDesc)) {
                freeExpressView.setFreePostagePrice(shopInfo.freePostagePrice);
            } else {
                freeExpressView.setVisibility(View.GONE);
            }

            // The dash line stays only when both the coupon and the delivery entries exist, and
            // the header split line is hidden only when neither exists. Neither line is made
            // visible here.
            if (shopInfo.hasCoupon != 1 || TextUtils.isEmpty(shopInfo.deliverDesc)) {
                dashLine.setVisibility(View.GONE);
            }
            if (shopInfo.hasCoupon != 1 && TextUtils.isEmpty(shopInfo.deliverDesc)) {
                headerSplitLine.setVisibility(View.GONE);
            }
        } else {
            // 隐藏店铺信息
            shopInfoView.setVisibility(View.GONE);
            // With no shop info only the two shop cards are hidden; the service, coupon and
            // postage views keep their current state.
            spuShopInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Set by bind from the preference's promotion text; it makes updateOnSaleView skip the
     * countdown and selects the promotion price layout.
     */
    private boolean hasPromotion = false;
    private LinearLayout serviceLayout;
    private CommodityExpressView expressView;
    private CommodityServiceView serviceView;
    private MailDetailDialog mailDialog;
    private CouponDetialDialog couponDialog;
    private ServiceDetailDialog serviceDialog;
    /**
     * Shop info from the last bind; the postage, coupon and service clicks do nothing while it is
     * null, and CouponHandler reads its shop id.
     */
    private CommodityShopInfoBean shopInfo;

    /**
     * The countdown area is shown only for items with a preference. With stock and no promotion,
     * it counts to the sale end once server time has reached the start, and to the start
     * otherwise. Without stock, or with a promotion, the area stays visible but its countdown,
     * prefix and text are hidden.
     */
    public void updateOnSaleView() {
        if (detailBean != null) {
            if (detailBean.itemPreference != null) {
                CommodityOnSaleBean onSaleBean = detailBean.itemPreference;
                onSaleArea.setVisibility(View.VISIBLE);
                if (detailBean.itemStock > 0 && !hasPromotion) {
                    // 有库存，无活动，计算倒计时
                    long startTime = onSaleBean.startTime;
                    long endTime = onSaleBean.endTime;
                    // Times are compared with the server's time, not the device clock.
                    long systemTime = Long.parseLong(detailBean.systemTime);
                    Date startTimeDate = new Date(startTime);
                    Date curFromServerTimeDate = new Date(systemTime);
                    Date endTimeDate = new Date(endTime);
                    Calendar.getInstance().setTime(startTimeDate);
                    Calendar.getInstance().setTime(curFromServerTimeDate);
                    Calendar.getInstance().setTime(endTimeDate);
                    if (systemTime >= startTime) {
                        updateCountDown(endTime, systemTime, true);
                    } else {
                        updateCountDown(startTime, systemTime, false);
                    }
                } else {
                    onSalePrefix.setVisibility(View.GONE);
                    onSaleText.setVisibility(View.GONE);
                    countDownView.setVisibility(View.GONE);
                }
            } else {
                onSaleArea.setVisibility(View.GONE);
                onSalePrefix.setVisibility(View.GONE);
                onSaleText.setVisibility(View.GONE);
                countDownView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * timeInterval is the time left from server time to the target, and the countdown shows only
     * for discounted items with 0 < interval < 259,200,000 ms. For example, a start two hours away
     * gives 7,200,000 ms, a green timer, the onSaleText label, green prices and countDownToStart
     * set to true.
     */
    public void updateCountDown(long endTime, long systemTime, boolean started) {
        long timeInterval = endTime - systemTime;
        // 小于3天倒计时显示
        if (detailBean.discountOrNot == 1 && (timeInterval < 3 * 24 * 3600 * 1000L)
                && (timeInterval > 0)) {
            countDownView.setVisibility(View.VISIBLE);
            countDownToStart = !started;
            // The listener is registered before starting, so onCountDownEnd is called when the
            // countdown finishes.
            countDownView.setCountDownListener(this);
            countDownView.startCountDown(timeInterval);
            countDownView
                    .setTimeColor(started ? getResources().getColor(R.color.commodity_detail_timer_red)
                            : getResources().getColor(R.color.commodity_detail_timer_green));
            // A running sale shows the prefix, a red timer and the stored price colors; an
            // upcoming sale shows the text label instead.
            onSalePrefix.setVisibility(started ? View.VISIBLE : View.GONE);
            onSaleText.setVisibility(started ? View.GONE : View.VISIBLE);
            priceView.setPriceColor(started ? priceColor : getResources().getColor(
                    R.color.commodity_detail_timer_green));
            highPriceView.setPriceColor(started ? highPriceColor : getResources().getColor(
                    R.color.commodity_detail_timer_green));
        } else {
            // 不在3天内，不显示倒计时
            onSalePrefix.setVisibility(View.GONE);
            onSaleText.setVisibility(View.GONE);
            priceView.setPriceColor(priceColor);
            highPriceView.setPriceColor(highPriceColor);
            // Hiding onSaleArea here overrides the VISIBLE set by updateOnSaleView; an interval at
            // or below zero, such as a sale already ended, also lands in this branch.
            onSaleArea.setVisibility(View.GONE);
            countDownView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id among the five areas wired in initViews.
        switch (view.getId()) {
            case R.id.wdb_enough_price_express:
                if (shopInfo != null) {
                    // Opens the postage dialog with the shop's delivery text under the key
                    // mail_text.
                    WDUT.commitClickEvent("item_baoyou_dianpu");
                    mailDialog = new MailDetailDialog();
                    Bundle bundle = new Bundle();
                    bundle.putString("mail_text", shopInfo.deliverDesc);
                    mailDialog.setArguments(bundle);
                    showDialog(mailDialog);
                }
                break;
            case R.id.wdb_coupon_entry:
                // This statistic is reported on every coupon click, even without shop info.
                StatEvent goodsEvent = new StatEvent();
                goodsEvent.setEventId("XQ_youhuiquan");
                StatReporter.report(goodsEvent);
                if (shopInfo != null) {
                    // ensureLogin runs first, so a logged-out user triggers a login request and
                    // gets the dialog later from CouponHandler; only when the user is logged in
                    // does ClickUtil.isFastDoubleClick filter out repeated taps.
                    if (ensureLogin() && !ClickUtil.isFastDoubleClick()) {
                        couponDialog = new CouponDetialDialog();
                        couponDialog.setActivity((BaseActivity) context);
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("shop_id", shopInfo.shopId);
                        couponDialog.setArguments(bundle1);
                        showDialog(couponDialog);
                    }

                    // The item click event is sent whenever shop info exists, whether or not the
                    // dialog opened.
                    Map<String, String> map = new HashMap<>();
                    map.put("itemid", detailBean.itemId);
                    WDUT.commitClickEvent("item_youhuiquan", map);
                }
                break;
            case R.id.wdb_commodity_service_info:
                if (shopInfo != null) {
                    WDUT.commitClickEvent("item_biaoshi");
                    serviceDialog = new ServiceDetailDialog();
                    Bundle bundle2 = new Bundle();
                    // Uses the same seven-day masking as bindShopInfo, so the dialog matches the
                    // service row.
                    bundle2.putBoolean("weidiandanbao", shopInfo.danbaojiaoyi);
                    bundle2.putBoolean("qitiantuihuo",
                            shopInfo.qitiantuihuo && !detailBean.globalPurchase);
                    bundle2.putBoolean("huodaofukuan", shopInfo.huodaofukuan);
                    bundle2.putBoolean("baozhengjin", shopInfo.bondSeller);
                    serviceDialog.setArguments(bundle2);
                    showDialog(serviceDialog);
                }
                break;
            case R.id.wdb_commodity_groupbuy:
                Map<String, String> map = new HashMap<>();
                // Reached only through the group-buy view, which bind makes visible only when
                // groupon is non-null; the page opens only for a non-empty H5 URL.
                map.put("itemId", detailBean.itemId);
                WDUT.commitClickEvent("item_tuangou", map);
                if (!TextUtils.isEmpty(detailBean.groupon.grouponItemH5Url)) {
                    HybridPageOpener.openUrl(getContext(),
                            detailBean.groupon.grouponItemH5Url);
                }
                break;
            case R.id.spu_layout:
                WDUT.commitClickEvent("item_evaluation");
                // Opens the evaluation page with the SPU id and seller id; nothing opens without
                // evaluation data or a seller id.
                if (detailBean != null && detailBean.evaluatingSPUInfo != null && !TextUtils.isEmpty(shopInfo.sellerId)) {
                    FeedEventTracker.openSpuEvaluation(getContext(), detailBean.evaluatingSPUInfo.getSpuId(), shopInfo.sellerId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main looper; the Messenger wrapping it is handed to the login request so the
     * result comes back to this view.
     */
    private Handler handler = new CouponHandler(Looper.getMainLooper());
    private Messenger messenger = new Messenger(handler);

    /**
     * Returns true only when a user id is stored; otherwise it requests login with request code 0
     * and returns false, leaving the dialog to CouponHandler.
     */
    private boolean ensureLogin() {
        boolean ensureLogin = false;
        if (TextUtils.isEmpty(AccountStore.getUserId(AppUtil.getAppContext()))) {
            // 未登录时请求登录，结果由 handler 回调后再弹出优惠券
            AccountStore.requestLogin(AppUtil.getAppContext(), messenger, 0);
        } else {
            ensureLogin = true;
        }
        return ensureLogin;
    }

    /**
     * Receives the login result and opens the coupon dialog for the stored shop id.
     */
    private class CouponHandler extends AccountCallback.CallbackHandler {
        public CouponHandler(Looper mainLooper) {
            super(mainLooper);
        }

        @Override
        public void onResult(int requestCode, String msg, Object result) {
            // The dialog opens whatever requestCode and result are passed; an exception, such as
            // from missing shop info or a context that is not a BaseActivity, is caught and
            // logged.
            try {
                couponDialog = new CouponDetialDialog();
                couponDialog.setActivity((BaseActivity) context);
                Bundle bundle1 = new Bundle();
                bundle1.putString("shop_id", shopInfo.shopId);
                couponDialog.setArguments(bundle1);
                showDialog(couponDialog);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Adds the dialog fragment through the activity's support FragmentManager, tagged with its
     * class string; commitAllowingStateLoss avoids the exception a plain commit throws after the
     * activity state is saved. The context must be a FragmentActivity.
     */
    private void showDialog(DetailPageDialog dialog) {
        if (!dialog.isAdded()) {
            FragmentManager fragmentManager = ((FragmentActivity) context)
                    .getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(dialog, dialog.getClass().toString());
            transaction.commitAllowingStateLoss();
        }
    }
}
