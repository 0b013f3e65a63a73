/*
 * Binds a WeiShopCommodityBean into a product cell whose layout depends on the viewType XML
 * attribute. FREE_TYPE and SHOP_CAT_DISCOUNT get a layout with a one-line name and a new/discount
 * badge, and every other value gets the layout with a two-line name. setData splits the price into
 * integer and decimal parts and shows a struck-through original price, the sales count and the
 * out-of-stock state. It also installs a click listener that logs an event chosen by fromSource
 * and opens the goods detail page. viewType, once set in initView, decides which name views exist,
 * so setData repeats the same test before touching them.
 */
package com.fenvolin.qualator.buyer.view.commodity;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.TowLinesTextView;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NumberUtils;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class WeiShopProductCellView extends RelativeLayout {

    private WdImageView mainPic;//商品图

    private TextView productName; //商品名称

    /**
     * Found only in the default layout; it stays null for FREE_TYPE and SHOP_CAT_DISCOUNT.
     */
    private TowLinesTextView productNameTwoLines;

    private TextView price;//售价

    private TextView originalPrice;//原价

    private TextView priceDecimal;//小数部分

    /**
     * Exists only in the FREE_TYPE and SHOP_CAT_DISCOUNT layout, like productName.
     */
    private TextView newDiscountText;

    private TextView soldOutText;//销量

    private View offlineView;//库存不足时显示

    /**
     * Image edge in pixels requested from the image loader: one third of the screen width.
     */
    int itemWidth;

    /**
     * Set to true by setIcon when a badge is shown and never set back, so it stays true for later
     * binds of the same view; the SHOP_LIST click case reads it.
     */
    private boolean isNewItem = false;
    /**
     * Stays empty unless the first styleable attribute is given, as with the one-argument
     * constructor, and empty selects the default layout.
     */
    private String viewType = "";
    /**
     * Decides the click event; setData overwrites it with viewType whenever viewType is non-empty,
     * so a value from setFromSource only lasts on views without a viewType.
     */
    private String fromSource = "";

    public WeiShopProductCellView(Context context) {
        super(context);
        initView(context, null);
    }

    public WeiShopProductCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.WeiShopProductCellView);
            if (attributes.hasValue(0))
                viewType = attributes.getString(0);
            attributes.recycle();
        }
        if (viewType.equals("FREE_TYPE") || viewType.equals("SHOP_CAT_DISCOUNT")) {
            View.inflate(context, R.layout.shop_detail_update_new_item, this);
            productName = findViewById(R.id.wdb_product_name);
            newDiscountText = findViewById(R.id.wdb_new_discount);
        } else {
            View.inflate(context, R.layout.wdb_wei_shop_detail_product_item, this);
            productNameTwoLines = findViewById(R.id.wdb_product_name_two);
        }

        mainPic = findViewById(R.id.wdb_product_img);
        price = findViewById(R.id.wdb_price);
        originalPrice = findViewById(R.id.wdb_original_price);
        priceDecimal = findViewById(R.id.wdb_price_decimal);
        soldOutText = findViewById(R.id.wdb_product_soldout);
        offlineView = findViewById(R.id.offline_view);
        itemWidth = AppUtil.getScreenWidth(getContext()) / 3;
    }

    public void setFromSource(String fromSource) {
        this.fromSource = fromSource;
    }

    /**
     * Splits at the first dot: "12.50" puts the currency string and "12" in price and ".50" in
     * priceDecimal, while "12" hides priceDecimal. An empty string hides both; the caller turns
     * null into "", so indexOf here never sees null.
     */
    private void setPrice(String formatPrice) {
        int index = formatPrice.indexOf(".");
        SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
        if (!TextUtils.isEmpty(formatPrice)) {
            price.setVisibility(VISIBLE);
            priceBuilder.append(getContext().getString(R.string.wdb_rmb));
            if (index != -1) {//0.00
                priceBuilder.append(formatPrice.substring(0, index));
                price.setText(priceBuilder);
                priceDecimal.setVisibility(View.VISIBLE);
                priceDecimal.setText(formatPrice.substring(index));
            } else {//00
                priceBuilder.append(formatPrice);
                price.setText(priceBuilder);
                priceDecimal.setVisibility(View.GONE);
            }
        } else {
            price.setVisibility(View.GONE);
            priceDecimal.setVisibility(View.GONE);
        }
    }

    /**
     * Badge code: -1 hides the badge but keeps its space, 0 shows "上新" in yellow with the new
     * icon, and any other value shows "促销" in red with the discount icon.
     */
    private void setIcon(int icon) {
        if (icon == -1) {
            if (newDiscountText.getVisibility() != View.INVISIBLE) {
                newDiscountText.setVisibility(View.INVISIBLE);
            }
        } else {
            if(newDiscountText.getVisibility() != View.VISIBLE){
                newDiscountText.setVisibility(View.VISIBLE);
            }
            newDiscountText.setText(icon == 0 ? "上新" : "促销");
            newDiscountText.setTextColor(icon == 0 ? getResources().getColor(R.color.wdb_yellow_02) : getResources().getColor(R.color.wdb_red00));
            isNewItem = true;
            Drawable drawable = getResources().getDrawable(icon == 0 ? R.drawable.wdb_shop_new_icon : R.drawable.wdb_shop_discount_icon);
            // setCompoundDrawables needs drawables whose bounds are already set, so they are set
            // to the drawable's minimum size first.
            drawable.setBounds(0, 0,
                    drawable.getMinimumWidth(), drawable.getMinimumHeight());
            newDiscountText.setCompoundDrawables(drawable, null, null, null);
        }
    }


    public void setData(final WeiShopCommodityBean item) {
        if (item == null) {
            return;
        }
        ImageFetcher.loadImageWithSize(mainPic,item.itemMainPic, 1f, itemWidth, itemWidth);

        String formatPrice = item.getItemPriceFormat();
        setPrice(formatPrice == null ? "" : formatPrice);

        // Same test as initView: productName and newDiscountText exist only for these two types,
        // and productNameTwoLines only for the others.
        if (viewType.equals("FREE_TYPE") || viewType.equals("SHOP_CAT_DISCOUNT")) {
            setIcon(item.shopUpdateType);
            productName.setText(item.itemName);
        } else {
            // Half the screen width is passed as the limit for the two-line name, and the text
            // margin is set to zero.
            productNameTwoLines.setLimitedText(item.itemName, AppUtil.getScreenWidth(getContext()) / 2);
            productNameTwoLines.setTextMargin(0);
        }

        if (!TextUtils.isEmpty(viewType)) {
            fromSource = viewType;
        }

        String originalFormatPrice = item.getItemOriginalPriceFormat();
        // The original price is compared as text with the selling price: "10.00" against "10.00"
        // hides it, while "12.00" against "10.00" shows it struck through. Hiding uses GONE, so
        // the view takes no space.
        if (!TextUtils.isEmpty(originalFormatPrice) && !TextUtils.equals(formatPrice, originalFormatPrice)) {
            if (originalPrice.getVisibility() != View.VISIBLE) {
                originalPrice.setVisibility(View.VISIBLE);
            }
            try{
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
                priceBuilder.append(getContext().getString(R.string.wdb_rmb))
                        .append(originalFormatPrice);
                priceBuilder.setSpan(strikethroughSpan, 0, priceBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                originalPrice.setText(priceBuilder);
            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            if (originalPrice.getVisibility() != View.GONE) {
                originalPrice.setVisibility(View.GONE);
            }
        }

        // Sales text is shown only for a positive count.
        if (item.itemSoldout > 0) {
            soldOutText.setText("销量" + StringUtil.getSoldNumString(item.itemSoldout));
            if (soldOutText.getVisibility() != View.VISIBLE) {
                soldOutText.setVisibility(View.VISIBLE);
            }
        } else {
            if (soldOutText.getVisibility() != View.GONE) {
                soldOutText.setVisibility(View.GONE);
            }
        }

        // A null stock counts as available; a parsed stock of zero or less shows the offline
        // overlay.
        if (item.itemStock!=null && NumberUtils.toLong(item.itemStock) <= 0) {
            if (offlineView.getVisibility() != View.VISIBLE) {
                offlineView.setVisibility(View.VISIBLE);
            }
        } else {
            if (offlineView.getVisibility() != View.GONE) {
                offlineView.setVisibility(View.GONE);
            }
        }

        // Replaced on every bind, so a reused cell reports and opens its current item.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String,String> params = new HashMap<>();
                if(!TextUtils.isEmpty(item.spoor))
                    params.put("spoor",item.spoor);
                params.put("itemId",item.itemId);

                // Any fromSource not listed below sends no event, but the detail page still opens.
                if (!TextUtils.isEmpty(fromSource)) {
                    switch (fromSource) {
                        case "SHOP_LIST":
                            // Only this case depends on isNewItem, which chooses between the
                            // new-item and category-item events.
                            WDUT.commitClickEvent(isNewItem ? "shop_new_item" : "shop_cate_item", params);
                            break;
                        case "FREE_TYPE":
                            WDUT.commitClickEvent("shop_new_more_item", params);
                            break;
                        case "SHOP_TYPE":
                            WDUT.commitClickEvent("shop_cate_more_item", params);
                            break;
                        case "SHOP_CAT_DISCOUNT":
                            WDUT.commitClickEvent("shop_new_item", params);
                            break;
                        case "SHOP_CAT_ALL":
                            WDUT.commitClickEvent("shop_all_item", params);
                            break;
                        case "SHOP_CAT_HOT":
                            WDUT.commitClickEvent("shop_hot_item", params);
                            break;
                        case "SHOP_RELATE_GOODS":
                            WDUT.commitClickEvent("shop_related_item", params);
                            break;
                        case "SHOP_OTHER_RELATE":
                            WDUT.commitClickEvent("shop_related_other", params);
                            break;
                    }
                }

                Map<String,String> gotoMap = new HashMap<>();
                gotoMap.put("product_id",item.itemId);
                WDBRoute.goodsDetail(getContext(), gotoMap);
            }
        });

    }
}
