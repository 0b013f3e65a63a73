/*
 * Shows one ordered item on the order detail page. The layout is inflated once, and its child
 * views are exposed as public fields that callers fill in directly. The view also owns the order
 * watermark overlay and its "long press to hide" hint. setWaterMarkData binds badge data to the
 * watermark and lets a long press bring up the hide dialog. It shows the hint briefly, at most
 * once for each OrderWaterMarkView.shouldShowNotice rule.
 */
package com.jalnelix.android.wdb.order.ui.orderdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalnelix.android.wdb.order.R;
import com.jalnelix.android.wdb.order.model.response.ItemBadgeQueryResponse;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * Package: com.jalnelix.android.wdb.order.ui.orderdetail
 * Description: 展示商品下单信息详情
 */
public class CommodityDetailView extends LinearLayout {

    /**
     * The public view fields are assigned only in initViews, so they are null until a constructor
     * has run. Callers write text and visibility into them directly instead of going through
     * setters.
     */
    public WdImageView iconImage;
    public TextView statusText;
    public TextView nameText;
    public TextView skuText;
    public TextView priceText;//销售价
    public TextView priceDescText;//销售价说明
    public TextView integralText;
    public TextView originalPriceText;//原价
    public TextView weightDescText;//重量说明
    public TextView numText;
    public TextView deliveryTimeText;
    public LinearLayout operationLayout;
    public LinearLayout tagsLayout;
    public LinearLayout refundLayout;
    public TextView tipText;
    public TextView itemDescText;
    public AppCompatTextView crossTaxText;
    public OrderWaterMarkView waterMarkView;
    public View hideWaterNoticeView;

    public CommodityDetailView(Context context) {
        super(context);
        initViews();
    }

    public CommodityDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public CommodityDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Each constructor calls this method. Inflating with this as the root attaches the layout's
     * children to this LinearLayout, and every findViewById below depends on those ids existing in
     * that layout.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.wdb_order_view_commodity_detail, this);
        iconImage = findViewById(R.id.wdiv_icon);
        statusText = findViewById(R.id.tv_status);
        nameText = findViewById(R.id.tv_name);
        skuText = findViewById(R.id.tv_sku);
        priceText = findViewById(R.id.tv_price);
        integralText = findViewById(R.id.tv_integral);
        originalPriceText = findViewById(R.id.tv_original_price);
        numText = findViewById(R.id.tv_num);
        deliveryTimeText = findViewById(R.id.tv_delivery_time);
        operationLayout = findViewById(R.id.ll_operation);
        tagsLayout = findViewById(R.id.ll_tags);
        priceDescText = findViewById(R.id.tv_price_desc);
        weightDescText = findViewById(R.id.tv_weight_desc);
        tipText = findViewById(R.id.tv_tip);
        itemDescText = findViewById(R.id.tv_item_desc);
        crossTaxText = findViewById(R.id.tv_cross_tax);
        refundLayout = findViewById(R.id.ll_commodity_refund);
        waterMarkView = findViewById(R.id.water_mark_view);
        hideWaterNoticeView = findViewById(R.id.wdb_order_hide_water_notice);
        // The sale-price explanation starts as GONE, taking no space, until a caller opts in
        // through setPriceDescVisible(true).
        setPriceDescVisible(false);
        // Turning off child clipping lets children, such as the rotated watermark, draw past their
        // own bounds.
        setClipChildren(false);
    }

    /**
     * A true value shows the explanation text; a false value collapses it to GONE, so it takes no
     * space in the layout.
     */
    public void setPriceDescVisible(boolean visible) {//是否展示销售价的说明
        int priceDescVisibility = visible ? View.VISIBLE : View.GONE;
        priceDescText.setVisibility(priceDescVisibility);
    }

    /**
     * A null child leaves the watermark in whatever state it already has. Otherwise the watermark
     * is bound, tilted by WATER_MARK_ROTATION and made visible, and only then are the long-press
     * and hint logic wired up.
     */
    public void setWaterMarkData(ItemBadgeQueryResponse.ItemBadgeQueryChild data) {
        if (data == null) {
            return;
        }
        waterMarkView.bindData(data);
        waterMarkView.setRotation(OrderWaterMarkView.WATER_MARK_ROTATION);
        waterMarkView.setVisibility(VISIBLE);
        waterMarkView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The hint is hidden before the dialog opens, so it does not stay on screen behind
                // the dialog.
                hideWaterNoticeView.setVisibility(GONE);
                waterMarkView.showHideDialog();
                // Returning false reports the long press as not consumed.
                return false;
            }
        });

        // shouldShowNotice sets a process-wide flag and may write the saved timestamp. Calling it
        // here means binding is what decides whether the hint window has been used up.
        if(waterMarkView.shouldShowNotice()){//短暂弹出：长按可隐藏当前水印
            hideWaterNoticeView.setVisibility(VISIBLE);
            // The hint is hidden on the UI thread after a 5000 ms delay, no matter whether the
            // user has interacted.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideWaterNoticeView.setVisibility(GONE);
                }
            }, 5000);
        }
    }


}
