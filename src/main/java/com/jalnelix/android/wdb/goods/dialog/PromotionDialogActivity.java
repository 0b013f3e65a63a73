/*
 * Shows a product's promotions in a dialog-style activity. The list arrives as a serialized
 * ArrayList under the "promotion" intent extra, and each entry becomes one row appended to
 * contentContainer. The row is chosen by typeName: "present" and "fullMjPresent" share a layout
 * with up to three gift pictures, "changePurchase" gets a picture strip whose price layout depends
 * on fitsPriceWidth, and any other type gets a plain title-and-content row. Tapping a row opens
 * its url through HybridClient and tapping a gift picture opens that item's detail page. The
 * finish text and close button end the activity, and finish and the start methods also report to
 * ActivityStore.
 */
package com.jalnelix.android.wdb.goods.dialog;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.common.util.PriceUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.activity.BaseDialogActivity;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.vidan.android.navtomain.ActivityStore;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PromotionDialogActivity extends BaseDialogActivity {

    /**
     * These values are compared against AppPromotion.typeName, and the switch in
     * adjustDialogLayout needs them to be compile-time constants to use them as case labels.
     */
    public static final String TYPE_FULL_SEND = "present";
    public static final String TYPE_FULL_MJ_PRESENT = "fullMjPresent";
    public static final String TYPE_CHANGE_PURCHASE = "changePurchase";

    private LinearLayout contentContainer;
    private TextView finishTv;
    private ImageView closeBtn;
    /**
     * Filled from the intent in adjustDialogLayout; the row builders read some fields through it
     * by index as well as through the captured promotion.
     */
    private ArrayList<ItemInfoResponse.AppPromotion> promotions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews must run first: it sets the content view and assigns the container and button
        // fields that the next two steps dereference.
        initViews();
        adjustDialogLayout();
        bindCloseListeners();
    }

    private void adjustDialogLayout() {
        // Unchecked cast of the serialized extra; the extra must be present, since the list is
        // iterated directly below.
        promotions = (ArrayList<ItemInfoResponse.AppPromotion>) getIntent().getSerializableExtra("promotion");
        for (int i = 0; i < promotions.size(); i++) {
            final ItemInfoResponse.AppPromotion promotion = promotions.get(i);
            // Null entries and entries without a typeName are skipped, because switching on a null
            // String would throw.
            if (promotion == null || promotion.typeName == null) {
                continue;
            }
            switch (promotion.typeName) {
                case TYPE_FULL_MJ_PRESENT:
                case TYPE_FULL_SEND: { // present和fullMjPresent使用相同的Layout
                    LinearLayout fullDeliveryLl = inflateLayout(R.layout.wdb_goods_full_delivery_ll, contentContainer);
                    // The row is clickable whatever its url; only the arrow visibility further
                    // down depends on whether a url is present.
                    fullDeliveryLl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HybridClient.request(AppUtil.getAppContext(), promotion.url);
                        }
                    });
                    LinearLayout picLayout = fullDeliveryLl.findViewById(R.id.ll_pic_content);
                    TextView contentTv = fullDeliveryLl.findViewById(R.id.tv_full_delivery_content);
                    // Only fullMjPresent rows cap the content at two lines with a trailing
                    // ellipsis; present rows keep the line settings from the layout.
                    if (TYPE_FULL_MJ_PRESENT.equals(promotion.typeName)) {
                        contentTv.setMaxLines(2); // FullMjPresent保持两行
                        contentTv.setEllipsize(TextUtils.TruncateAt.END);
                    }
                    ((TextView) fullDeliveryLl.findViewById(R.id.tv_full_delivery_icon)).setText(promotion.title);
                    contentTv.setText(promotion.content);
                    // With no gift items the whole picture strip is hidden.
                    if (promotion.presentItemList == null || promotion.presentItemList.size() == 0) {
                        picLayout.setVisibility(View.GONE);
                    } else {
                        picLayout.setVisibility(View.VISIBLE);
                        final List<ItemInfoResponse.PresentItem> presentItemList = promotion.presentItemList;
                        // Exactly three slots are always built: the first three gifts fill them,
                        // and any gifts beyond three are not shown. With fewer gifts the rest
                        // become placeholders, so two gifts give two visible pictures and one
                        // invisible slot.
                        for (int j = 0; j < 3; j++) { // 固定只显示三件商品
                            if (j < presentItemList.size()) {
                                // Copied into a final local so that each click listener captures
                                // its own slot index rather than the loop variable.
                                final int index = j;
                                View full_delivery_pic_group = LayoutInflater.from(AppUtil.getAppContext()).inflate(R.layout.wdb_goods_view_detail_dialog_full_delivery_pic_item, fullDeliveryLl, false);
                                // Each square picture is one third of the screen width after
                                // removing the row's horizontal padding and the two dividers
                                // between three slots. For example, 1080 px with 45 px of padding
                                // per side and 30 px dividers gives (1080 - 90 - 60) / 3 = 310 px.
                                int picWidth = AppUtil.getScreenWidth(AppUtil.getAppContext()) -
                                        fullDeliveryLl.getPaddingLeft() -
                                        fullDeliveryLl.getPaddingRight() -
                                        picLayout.getDividerDrawable().getIntrinsicWidth() * 2;
                                int imgSize = picWidth / 3;
                                WdImageView img = full_delivery_pic_group.findViewById(R.id.pic_img);
                                ViewGroup.LayoutParams layoutParams = img.getLayoutParams();
                                layoutParams.width = imgSize;
                                layoutParams.height = imgSize;
                                img.setLayoutParams(layoutParams);
                                img.load(presentItemList.get(j).imgUrl);
                                img.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Opens the gift's goods detail page, keyed by product_id.
                                        Map<String, String> map = new HashMap<>();
                                        map.put("product_id", presentItemList.get(index).itemId);
                                        WDBRoute.goodsDetail(AppUtil.getAppContext(), map);
                                    }
                                });
                                TextView originPriceTv = full_delivery_pic_group.findViewById(R.id.original_price_tv);
                                originPriceTv.setText("¥" + PriceUtil.getPriceString(presentItemList.get(j).originPrice));
                                originPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                                picLayout.addView(full_delivery_pic_group);
                            } else {
                                //页面需要平均宽度，所以加隐藏控件撑开
                                View full_delivery_pic_group = LayoutInflater.from(AppUtil.getAppContext()).inflate(R.layout.wdb_goods_view_detail_dialog_full_delivery_pic_item, fullDeliveryLl, false);
                                // INVISIBLE rather than GONE, so the placeholder still takes its
                                // share of the width and the visible pictures stay the same size
                                // as in a full row.
                                full_delivery_pic_group.setVisibility(View.INVISIBLE);
                                picLayout.addView(full_delivery_pic_group);
                            }
                        }
                    }
                    View deliveryArrowImg = fullDeliveryLl.findViewById(R.id.img_delivery_arrow);
                    // promotions.get(i) is the same object as promotion; the arrow appears only
                    // when the url is non-empty.
                    if (TextUtils.isEmpty(promotions.get(i).url)) {
                        deliveryArrowImg.setVisibility(View.GONE);
                    } else {
                        deliveryArrowImg.setVisibility(View.VISIBLE);
                    }
                    contentContainer.addView(fullDeliveryLl);
                    break;
                }
                case TYPE_CHANGE_PURCHASE: { // 加价购
                    LinearLayout additionalPurchaseLl = inflateLayout(R.layout.wdb_goods_change_purchase_ll, contentContainer);
                    additionalPurchaseLl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HybridClient.request(AppUtil.getAppContext(), promotion.url);
                        }
                    });
                    ((TextView) additionalPurchaseLl.findViewById(R.id.tv_change_purchase_icon)).setText(promotion.title);
                    ((TextView) additionalPurchaseLl.findViewById(R.id.tv_change_purchase_content)).setText(promotion.content);
                    View arrowImg = additionalPurchaseLl.findViewById(R.id.img_change_purchase_arrow);
                    if (TextUtils.isEmpty(promotions.get(i).url)) {
                        arrowImg.setVisibility(View.GONE);
                    } else {
                        arrowImg.setVisibility(View.VISIBLE);
                    }
                    LinearLayout picLl = additionalPurchaseLl.findViewById(R.id.ll_change_purchase_pic);
                    List<ItemInfoResponse.ChangePurchaseItem> items = promotions.get(i).changePurchaseItems;
                    // A null item list leaves the strip empty, because the loop condition checks
                    // for null before each size call.
                    for (int k = 0; items != null && k < items.size(); k++) {
                        // fitsPriceWidth judges the whole list, so every item in one promotion
                        // gets the same price layout. It is re-evaluated for each item with the
                        // same result.
                        picLl.addView(createChangePurchaseItemView(items.get(k), picLl, fitsPriceWidth(items)));
                    }
                    contentContainer.addView(additionalPurchaseLl);
                    break;
                }
                // Any typeName not matched above lands here. Unlike the other two rows, this row
                // is clickable only when url is non-empty, and without a url the arrow is
                // INVISIBLE, so it still reserves its space.
                default: { // 其余情况使用通用的Layout
                    final LinearLayout layout = inflateLayout(R.layout.wdb_goods_promotion_common_layout, contentContainer);
                    ((TextView) layout.findViewById(R.id.tv_title)).setText(promotion.title);
                    ((TextView) layout.findViewById(R.id.tv_content)).setText(promotion.content);
                    ImageView imageView = layout.findViewById(R.id.img_arrow);
                    if (!TextUtils.isEmpty(promotion.url)) {
                        imageView.setVisibility(View.VISIBLE);
                        layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                HybridClient.request(AppUtil.getAppContext(), promotion.url);
                            }
                        });
                    } else {
                        imageView.setVisibility(View.INVISIBLE);
                    }
                    contentContainer.addView(layout);
                }
            }
        }
    }

    /**
     * 判断3个加价购商品的价格是否可以平铺显示
     */
    private boolean fitsPriceWidth(List<ItemInfoResponse.ChangePurchaseItem> items) {
        // Returns false as soon as any single item's two prices, measured at 15sp and 11sp,
        // overflow that item's third of the row. Returns true only when every item fits, including
        // for an empty list.
        TextPaint priceTextPaint = new TextPaint();
        priceTextPaint.setTextSize(AppUtil.sp2px(AppUtil.getAppContext(), 15f));
        TextPaint originPriceTextPaint = new TextPaint();
        originPriceTextPaint.setTextSize(AppUtil.sp2px(AppUtil.getAppContext(), 11f));
        for (ItemInfoResponse.ChangePurchaseItem item : items) {
            // Each slot gets a third of the screen after 15dp and 10dp on both sides, minus 8dp of
            // margin. At 3x density on a 1080 px screen that is (1080 - 90 - 60) / 3 - 24 = 286
            // px, which must hold both measured price strings.
            float canUseWidth = (AppUtil.getScreenWidth(this) - AppUtil.DensityUtil.dip2px(this, 15) * 2 - AppUtil.DensityUtil.dip2px(this, 10) * 2) / 3;
            // 其余位置显示的大小消耗为外边距8dp
            canUseWidth -= AppUtil.DensityUtil.dip2px(this, 8);
            if (!TextUtils.isEmpty(item.promotionPrice)) {
                // The promotion price is measured with its ¥ prefix and the original price without
                // one, matching the text that createChangePurchaseItemView puts on screen.
                canUseWidth -= priceTextPaint.measureText("¥" + PriceUtil.getPriceString(item.promotionPrice));
            }
            if (!TextUtils.isEmpty(item.originPrice)) {
                canUseWidth -= originPriceTextPaint.measureText(PriceUtil.getPriceString(item.originPrice));
            }
            // A negative remainder means this item cannot show both prices side by side, and the
            // caller then uses the limit layout for every item.
            if (canUseWidth < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * 返回加价购商品 View
     */
    private View createChangePurchaseItemView(final ItemInfoResponse.ChangePurchaseItem item, LinearLayout picLl, boolean fitsScreenWidth) {
        // Inflates one change-purchase item with a square image one third of the screen width
        // after 15dp and 9dp on each side. At 3x density on 1080 px this gives (1080 - 90 - 54) /
        // 3 = 312 px. fitsScreenWidth decides which one of normal_layout and limit_layout is
        // shown, and both variants show the same two prices.
        View changePurchaseItemView = LayoutInflater.from(this).inflate(R.layout.wdb_goods_change_purchase_item_layout, picLl, false);
        int leftMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 15f);
        int rightMargin = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), 9f);
        int picWidth = AppUtil.getScreenWidth(AppUtil.getAppContext()) - leftMargin * 2 - rightMargin * 2;
        int imgSize = picWidth / 3;
        ViewGroup.LayoutParams layoutParams = changePurchaseItemView.findViewById(R.id.commodity_img).getLayoutParams();
        layoutParams.width = imgSize;
        layoutParams.height = imgSize;
        // The params object is changed in place and then set back so that the view requests a
        // layout at the new square size.
        changePurchaseItemView.findViewById(R.id.commodity_img).setLayoutParams(layoutParams);
        ((WDImageView) changePurchaseItemView.findViewById(R.id.commodity_img)).load(item.itemImg);
        // 正常挡价 View
        LinearLayout normalLayout = changePurchaseItemView.findViewById(R.id.normal_layout);
        // 宽度不足时使用的 View
        LinearLayout limitLayout = changePurchaseItemView.findViewById(R.id.limit_layout);
        ((TextView) normalLayout.findViewById(R.id.normal_promotion_price)).setTypeface(AppUtil.getmPriceTypeface());
        // The price typeface applies only to the normal variant. In both branches setFlags
        // replaces the paint's flags, so anti-alias is passed along with strike-through.
        if (fitsScreenWidth) {
            normalLayout.setVisibility(View.VISIBLE);
            limitLayout.setVisibility(View.GONE);
            ((TextView) normalLayout.findViewById(R.id.normal_promotion_price)).setText("¥" + PriceUtil.getPriceString(item.promotionPrice));
            ((TextView) normalLayout.findViewById(R.id.normal_origin_price)).setText(PriceUtil.getPriceString(item.originPrice));
            ((TextView) normalLayout.findViewById(R.id.normal_origin_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            normalLayout.setVisibility(View.GONE);
            limitLayout.setVisibility(View.VISIBLE);
            ((TextView) limitLayout.findViewById(R.id.limit_promotion_price)).setText("¥" + PriceUtil.getPriceString(item.promotionPrice));
            ((TextView) limitLayout.findViewById(R.id.limit_origin_price)).setText(PriceUtil.getPriceString(item.originPrice));
            ((TextView) limitLayout.findViewById(R.id.limit_origin_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        }
        return changePurchaseItemView;
    }

    private void bindCloseListeners() {
        // Both the finish text and the close button go through the overridden finish, so
        // ActivityStore is notified either way.
        finishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        // The content view must be set before the lookups below, because the three fields stay
        // null until this method runs.
        setContentView(R.layout.wdb_goods_view_detail_dialog_promotion);
        contentContainer = findViewById(R.id.content_container);
        finishTv = findViewById(R.id.finish_tv);
        closeBtn = findViewById(R.id.close_btn);
    }

    /**
     * Passing the parent with attachToRoot false resolves the root's layout params without
     * attaching the view; callers add the row themselves with addView.
     */
    private LinearLayout inflateLayout(int resId, View parent) {
        return (LinearLayout) LayoutInflater
                .from(AppUtil.getAppContext())
                .inflate(resId, (ViewGroup) parent, false);
    }

    @Override
    public void finish() {
        // ActivityStore is notified before super.finish runs.
        ActivityStore.detectAppTask(this);
        super.finish();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        // Here the report comes after the start call. startActivityIfNeeded below reports before
        // calling super, whatever its boolean result.
        ActivityStore.recordStartNext(this);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        ActivityStore.recordStartNext(this);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        ActivityStore.recordStartNext(this);
        return super.startActivityIfNeeded(intent, requestCode, options);
    }

}
