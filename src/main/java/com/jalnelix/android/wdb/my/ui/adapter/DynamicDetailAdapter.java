/*
 * Binds DynamicDetailBean cards, each showing a shop, one product, its price and a promotion with
 * a status line. bindItem fills the views, delegates to bindPromotion and bindPrice, and stores
 * the bean as the tag of the shop image, the title and the whole row, so onClick can open the shop
 * or product page and log a tracking event. For a running promotion a CountDownTimer is kept as
 * the tag of the time view. cancelTimer, attachTimer and the start of every bindPromotion use that
 * tag, so a rebound holder stops its earlier timer before a new one starts. Promotion times are
 * read in the Asia/Shanghai zone and compared in the device's zone.
 */
package com.jalnelix.android.wdb.my.ui.adapter;

import android.graphics.Paint;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.my.R;
import com.jalnelix.android.wdb.my.thor.model.collect.DynamicDetailBean;
import com.jalnelix.android.wdb.my.thor.model.collect.ProductInfo;
import com.jalnelix.android.wdb.my.thor.model.collect.ProductPromotionBean;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.lib.pulltorefresh.recyclerview.adapter.BaseQuickAdapter;
import com.jalnelix.lib.pulltorefresh.recyclerview.viewmodel.BaseViewHolder;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * 动态列表 adapter
 */
public class DynamicDetailAdapter extends BaseQuickAdapter implements View.OnClickListener {
    @Override
    protected void convert(BaseViewHolder holder, Object item, int position) {
        // Every item must be a DynamicDetailBean.
        bindItem(holder, (DynamicDetailBean) item, position);
    }

    protected void bindItem(BaseViewHolder holder, DynamicDetailBean item, int position) {
        // onCreateDefViewHolder builds only DynamicViewHolder, so this cast matches.
        DynamicViewHolder dynamicViewHolder = (DynamicViewHolder) holder;
        // 店铺信息
        dynamicViewHolder.shopImage.load(item.shopInfo.shopLogo);
        // 店铺名称
        dynamicViewHolder.titleText.setText(item.shopInfo.shopName);
        // 宝贝图片
        dynamicViewHolder.babyImage.load(item.itemInfo.itemMainPic);

        //动态
        bindPromotion(dynamicViewHolder, item.promotion);
        // 价格
        bindPrice(item.itemInfo, dynamicViewHolder.productPrice, dynamicViewHolder.productOldPrice);
        // 宝贝标题
        dynamicViewHolder.desWithTag.setText(item.itemInfo.itemName);

        // onClick reads these tags back to find the bean, so they are refreshed on every bind to
        // match the current row.
        dynamicViewHolder.shopImage.setTag(item);
        dynamicViewHolder.titleText.setTag(item);
        dynamicViewHolder.itemView.setTag(item);

        // The adapter itself listens for all three views, and onClick tells them apart by view id.
        dynamicViewHolder.shopImage.setOnClickListener(this);
        dynamicViewHolder.titleText.setOnClickListener(this);
        dynamicViewHolder.itemView.setOnClickListener(this);
    }

    private void bindPrice(ProductInfo productInfo, TextView priceTextView, TextView oldPriceTextView) {
        if (productInfo == null) {
            return;
        }
        // The main price is the promotional one when isPreference is set and the old price
        // otherwise, so in the second case both text views show the same value. Each view is
        // hidden when its price is null.
        PriceUtil.Price salePriceFormat = productInfo.isPreference ? productInfo.getPriceFormat() : productInfo.getOldPriceFormat();
        if (salePriceFormat != null) {
            priceTextView.setText(PriceUtil.getFullPriceValue(salePriceFormat));
            priceTextView.setVisibility(View.VISIBLE);
        } else {
            priceTextView.setVisibility(View.GONE);
        }
        PriceUtil.Price oldPriceFormat = productInfo.getOldPriceFormat();
        if (oldPriceFormat != null) {
            oldPriceTextView.setText(PriceUtil.getFullPriceValue(oldPriceFormat));
            oldPriceTextView.setVisibility(View.VISIBLE);
        } else {
            oldPriceTextView.setVisibility(View.GONE);
        }

    }

    private void bindPromotion(DynamicViewHolder viewHolder, ProductPromotionBean bean) {

        // Stops any timer left from an earlier bind of this recycled holder before its views are
        // reset.
        cancelTimer(viewHolder.dynamicDesTime);

        viewHolder.dynamicType.setVisibility(View.VISIBLE);

        //结束时间是否比当前时间早
        DateTime now = DateTime.now();
        // The raw end time is read in the Asia/Shanghai zone and converted to the device's zone so
        // it compares directly with now.
        DateTime endTime = new DateTime(bean.endTime, DateTimeZone.forID("Asia/Shanghai")).toDateTime(now.getZone());
        // The flag is true once the end time has passed; that ended state takes priority over the
        // start-time check below.
        boolean afterNow = endTime.isBefore(now);
        if (afterNow) {
            // 活动已结束
            showActivityEnded(viewHolder);
        } else {
            //活动类型tag
            viewHolder.dynamicType.setBackgroundResource(R.drawable.wdb_my_bg_dynamic_tag);
            //开始时间是否比当前时间晚
            DateTime startTime = new DateTime(bean.starTime, DateTimeZone.forID("Asia/Shanghai")).toDateTime(now.getZone());
            //开始时间在当前时间之后
            if (startTime.isAfter(now)) {
                //左边提示
                viewHolder.dynamicDesLeft.setVisibility(View.GONE);
                //时间显示
                viewHolder.dynamicDesTime.setVisibility(View.VISIBLE);
                // An upcoming promotion shows its start time as fixed text in the MM.dd HH:mm:ss
                // pattern, followed by the right-hand label; no timer runs.
                viewHolder.dynamicDesRight.setVisibility(View.VISIBLE);
                viewHolder.dynamicDesRight.setText("开始");
                viewHolder.dynamicDesTime.setText(startTime.toString("MM.dd HH:mm:ss"));
            } else {
                // A started, unfinished promotion counts down the remaining milliseconds; an end
                // 90 seconds ahead gives 90000 ms.
                viewHolder.dynamicDesLeft.setVisibility(View.GONE);
                viewHolder.dynamicDesTime.setVisibility(View.VISIBLE);
                //开始动态倒计时
                startCountdown(endTime.getMillis() - now.getMillis(), viewHolder);
            }
        }
        // tagText is hidden first, and only type 3 with a positive groupCount shows it again, so a
        // recycled row does not keep an old group label.
        viewHolder.tagText.setVisibility(View.GONE);
        // Types 1 to 3 change only the tag text. Any other type hides the tag and all three status
        // views, overriding what the time branch set above.
        switch (bean.type) {
            case 1:
                viewHolder.dynamicType.setText("预售");
                break;
            case 2:
                viewHolder.dynamicType.setText("秒杀");
                break;
            case 3:
                viewHolder.dynamicType.setText("团购");
                // For example, groupCount 3 gives the label 3人团.
                if (bean.groupCount > 0) {
                    viewHolder.tagText.setText(bean.groupCount + "人团");
                }

                viewHolder.tagText.setVisibility(bean.groupCount > 0 ? View.VISIBLE : View.GONE);
                break;
            default:
                //没有活动类型
                viewHolder.dynamicType.setVisibility(View.INVISIBLE);
                viewHolder.dynamicDesLeft.setVisibility(View.GONE);
                viewHolder.dynamicDesTime.setVisibility(View.GONE);
                viewHolder.dynamicDesRight.setVisibility(View.GONE);
        }
        ((ConstraintLayout.LayoutParams) viewHolder.productPrice.getLayoutParams()).leftMargin = (bean.type == 3 ? AppUtil.DensityUtil.dip2px(mContext, 6) : 0);
    }

    /**
     * Shared by the ended branch of bindPromotion and the timer's onFinish: finished tag
     * background, ended message on the left, time and right text hidden.
     */
    private void showActivityEnded(DynamicViewHolder viewHolder) {
        viewHolder.dynamicType.setBackgroundResource(R.drawable.wdb_my_bg_dynamic_tag_finish);
        viewHolder.dynamicDesLeft.setText("活动已结束～");
        viewHolder.dynamicDesLeft.setVisibility(View.VISIBLE);
        viewHolder.dynamicDesTime.setVisibility(View.GONE);
        viewHolder.dynamicDesRight.setVisibility(View.GONE);
    }

    private void startCountdown(long remainms, final DynamicViewHolder viewHolder) {
        // Ticks once per second. Each tick prints the remaining time as two-digit hours, minutes
        // and seconds, so 3725000 ms gives 01:02:05. A Duration converts to a period without days,
        // so 30 hours remaining prints as 30:00:00.
        CountDownTimer countDownTimer = new CountDownTimer(remainms, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Period period = new Duration(millisUntilFinished).toPeriod();
                PeriodFormatter formatter = new PeriodFormatterBuilder()
                        .printZeroAlways()
                        .minimumPrintedDigits(2)
                        .appendHours()
                        .appendSeparator(":")
                        .appendMinutes()
                        .appendSeparator(":")
                        .appendSeconds()
                        .toFormatter();
                viewHolder.dynamicDesTime.setText(formatter.print(period));
            }

            @Override
            public void onFinish() {
                // Clears its own tag before switching the row to the ended state, so a later bind
                // finds no timer to cancel.
                cancelTimer(viewHolder.dynamicDesTime);
                showActivityEnded(viewHolder);
            }
        };
        attachTimer(countDownTimer, viewHolder.dynamicDesTime);
    }

    /**
     * The view's tag is the only reference to the timer, so the old timer is cancelled before the
     * tag is overwritten; otherwise it would keep writing into the same text view.
     */
    private void attachTimer(CountDownTimer timer, View v) {
        cancelTimer(v);
        v.setTag(timer);
        timer.start();
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return new DynamicViewHolder(getItemView(R.layout.wdb_my_product_dynamic_card, parent));
    }

    private void cancelTimer(View v) {
        // Assumes this view's tag is only ever a CountDownTimer or null. Clearing it after cancel
        // means the next call sees no timer.
        CountDownTimer timer = (CountDownTimer) v.getTag();
        if (timer != null) {
            timer.cancel();
            v.setTag(null);
        }
    }

    @Override
    public void onClick(View v) {
        // The bean tagged in bindItem; a null tag is ignored by openShop and openItem.
        DynamicDetailBean bean = (DynamicDetailBean) v.getTag();
        int id = v.getId();
        // The shop logo and shop name open the shop; any other clicked view, here the row itself,
        // opens the product.
        if (id == R.id.shop_img || id == R.id.txt_title) {
            openShop(bean);
        } else {
            openItem(bean);
        }
    }

    private void openShop(DynamicDetailBean bean) {
        if (bean == null) {
            return;
        }
        Map<String, String> params = new NullMap<>();
        params.put("shop_id", bean.shopInfo.shopId);
        // Navigation happens before the tracking event, and both use the same shopId from the
        // bean.
        WDBRoute.shopDetail(mContext, params);
        NullMap<String, Object> map = new NullMap<>(2);
        map.put("actionName", "go_shop");
        map.put("shopId", bean.shopInfo.shopId);
        WDUT.trackClickEvent("click_shop", map);
    }

    private void openItem(DynamicDetailBean bean) {
        if (bean == null) {
            return;
        }
        Map<String, String> params = new NullMap<>();
        params.put("product_id", bean.itemInfo.itemId);
        WDBRoute.goodsDetail(mContext, params);
        NullMap<String, Object> map = new NullMap<>(2);
        map.put("actionName", "go_item");
        map.put("shopId", bean.shopInfo.shopId);
        map.put("itemId", bean.itemInfo.itemId);
        // The tracking event carries both the shop id and the item id, while the route needs only
        // the product id.
        WDUT.trackClickEvent("click_item", map);
    }

    /**
     * Views of one card. The constructor strikes through the old price once, so binding only has
     * to set its text.
     */
    static class DynamicViewHolder extends BaseViewHolder {
        public WdImageView shopImage;
        public TextView titleText;
        public WdImageView babyImage;
        public TextView dynamicType;
        public TextView dynamicDesLeft;
        public TextView dynamicDesRight;
        public TextView dynamicDesTime;
        public TextView productPrice;
        public TextView productOldPrice;
        public TextView desWithTag;
        public TextView tagText;

        public DynamicViewHolder(View itemView) {
            super(itemView);
            shopImage = itemView.findViewById(R.id.shop_img);
            titleText = itemView.findViewById(R.id.txt_title);
            babyImage = itemView.findViewById(R.id.babyImg);
            dynamicType = itemView.findViewById(R.id.txt_dynamic_type);
            dynamicDesLeft = itemView.findViewById(R.id.txt_dynamic_des_left);
            dynamicDesRight = itemView.findViewById(R.id.txt_dynamic_des_right);
            dynamicDesTime = itemView.findViewById(R.id.txt_dynamic_des_time);
            productPrice = itemView.findViewById(R.id.text_product_price);
            productOldPrice = itemView.findViewById(R.id.wdb_text_product_old_price);
            desWithTag = itemView.findViewById(R.id.txt_des_with_tag);
            tagText = itemView.findViewById(R.id.txt_tag);
            productOldPrice.setPaintFlags(productOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }
}
