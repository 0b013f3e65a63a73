/*
 * Shows one product tile: a square image, the name, an optional tag row, the price, a crossed-out
 * original price, the sales count and a sold-out marker. Tapping the tile logs a click event and
 * opens the goods detail page. The views are looked up once in initViews, so setData only works on
 * an inflated tile. bind first replaces the event name and then calls setData, which installs a
 * new click listener each time. That listener reads trackName when the tap happens, so the most
 * recently bound name is the one sent.
 */
package com.fenvolin.qualator.buyer.view.shop;

import android.content.Context;
import android.content.res.TypedArray;
import androidx.constraintlayout.widget.ConstraintLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.view.AdaptiveTextView;
import com.fenvolin.qualator.buyer.widget.EllipsizeText;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NumberUtils;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

public class ShopProductView extends ConstraintLayout {

    private WdImageView productImage;
    private EllipsizeText descText;
    private ShopItemTagsContainerView tagsContainer;
    private AdaptiveTextView priceText;
    private TextView originPriceText;
    private TextView soldCountText;
    private TextView soldOutText;
    /**
     * Pixel size asked for in both dimensions of the image: half the screen width less 1.5dp. On a
     * 1080px-wide screen that is 540 minus the converted 1.5dp.
     */
    private int imageSize;
    /**
     * Click event name, with an optional "&sort" suffix. It comes from the styled attribute or
     * from bind, and stays null if neither sets it.
     */
    private String trackName;

    public ShopProductView(Context context) {
        super(context);
        initViews(null);
    }

    public ShopProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(attrs);
    }

    public ShopProductView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(attrs);
    }

    private void initViews(AttributeSet attrs){
        if (attrs != null) {
            // Only index 0 of the styleable is read. A tile built from code passes null attrs and
            // skips this block.
            TypedArray arr = getContext().obtainStyledAttributes(attrs, R.styleable.ShopProductView);
            if (arr.hasValue(0))
                trackName = arr.getString(0);
            // The TypedArray goes back to the pool only after the value has been read, so this
            // call must stay after the read.
            arr.recycle();
        }
        // The layout is inflated with this view as its root, so the lookups below find its
        // children. Moving them above this line would leave every field null.
        inflate(getContext(), R.layout.shop_product_view, this);
        productImage = findViewById(R.id.img_product);
        descText = findViewById(R.id.txt_des);
        tagsContainer = findViewById(R.id.container_for_tag);
        priceText = findViewById(R.id.txt_price);
        soldCountText = findViewById(R.id.txt_sold_count);
        originPriceText = findViewById(R.id.txt_origin_price);
        soldOutText = findViewById(R.id.txt_sold_out);
        imageSize = AppUtil.getScreenWidth(getContext()) / 2 - AppUtil.DensityUtil.dip2px(getContext(), 1.5f);
    }

    public void bind(final WeiShopCommodityBean bean, String trackName) {
        this.trackName = trackName;
        setData(bean);
    }

    public void setData(final WeiShopCommodityBean bean) {
        if (bean != null) {
            // The image is requested as a square of imageSize at aspect ratio 1.0.
            ImageFetcher.loadImage(productImage, bean.itemMainPic, 1.0f, imageSize, imageSize);
            if (!TextUtils.isEmpty(bean.itemName))
                descText.setText(bean.itemName.trim());
            // A tag row takes vertical space, so the name drops to one line. Without tags the row
            // is hidden and the name gets two lines.
            if (bean.commonTagList != null && !bean.commonTagList.isEmpty()) {
                tagsContainer.setData(bean.commonTagList);
                descText.setLines(1);
                descText.setMaxLines(1);
            } else {
                tagsContainer.setVisibility(View.GONE);
                descText.setLines(2);
                descText.setMaxLines(2);
            }
            String itemOriginalPriceStr;
            String itemPrice = bean.getItemPriceFormat();
            String pointGoodsFormat = bean.getPointPriceFormat();
            // If the formatted price is empty, updatePriceText is skipped and priceText keeps its
            // previous text.
            if (!TextUtils.isEmpty(itemPrice))
                updatePriceText(itemPrice, pointGoodsFormat, bean.getGoodsPoint());
            itemOriginalPriceStr = bean.getItemOriginalPriceFormat();
            // The original price is shown only when it has text and either exceeds the sale price
            // or the item also costs points. For example, original 99 against 79 shows it, while
            // 79 against 79 with zero points hides it.
            boolean showOriginalPrice = !TextUtils.isEmpty(itemOriginalPriceStr) && (bean.itemOriginalPrice > bean.itemPrice || bean.getGoodsPoint() > 0);
            if (showOriginalPrice) {
                if (originPriceText.getVisibility() != View.VISIBLE)
                    originPriceText.setVisibility(View.VISIBLE);
                try {
                    StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append(getContext().getString(R.string.wdb_rmb)).append(itemOriginalPriceStr);
                    // A non-zero isPointPrice shows the same text without the strike-through.
                    if (bean.isPointPrice == 0) {
                        builder.setSpan(strikethroughSpan, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Any exception while building the span is printed and the view keeps its old
                    // text, though it has already been made visible.
                    originPriceText.setText(builder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // INVISIBLE keeps the view's layout space, unlike GONE, which soldCountText uses
                // below.
                if (originPriceText.getVisibility() != View.INVISIBLE)
                    originPriceText.setVisibility(View.INVISIBLE);
            }
            // A count of zero or less hides the label entirely. Otherwise the count is formatted
            // by StringUtil.getSoldNumString after the label prefix.
            if (bean.itemSoldout > 0) {
                soldCountText.setText("销量" + StringUtil.getSoldNumString(bean.itemSoldout));
                if (soldCountText.getVisibility() != VISIBLE)
                    soldCountText.setVisibility(VISIBLE);
            } else {
                if (soldCountText.getVisibility() != GONE)
                    soldCountText.setVisibility(GONE);
            }
            // The marker shows only when a stock string is present and NumberUtils.toLong turns it
            // into 0 or less. A null stock hides it.
            if (null != bean.itemStock && NumberUtils.toLong(bean.itemStock) <= 0) {
                if (soldOutText.getVisibility() != View.VISIBLE) {
                    soldOutText.setVisibility(View.VISIBLE);
                }
            } else {
                if (soldOutText.getVisibility() != View.GONE) {
                    soldOutText.setVisibility(View.GONE);
                }
            }
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> map = new HashMap<>();
                    if (!TextUtils.isEmpty(bean.spoor))
                        map.put("spoor", bean.spoor);
                    map.put("itemId", bean.itemId);
                    // A track name of the form "name&sort" is split. For "shop_item&3" the event
                    // is "shop_item" with sort "3". The field is left as it is, so later
                    // clicks send the same sort.
                    String eventName = trackName;
                    if (!TextUtils.isEmpty(eventName)) {
                        if (eventName.contains("&")) {
                            String[] keys = eventName.split("&");
                            map.put("sort", keys[1]);
                            eventName = keys[0];
                        }
                        WDUT.commitClickEvent(eventName, map);
                    }
                    Map<String,String> params = new HashMap<String, String>();
                    params.put("product_id",bean.itemId);
                    // The detail route receives the same itemId under the key product_id.
                    WDBRoute.goodsDetail(getContext(),params);
                }
            });
        }
    }

    /**
     * Builds the currency symbol and then either the point price followed by "+N" and the points
     * label, or the plain price. For point 200 and point price "9.90" the text is symbol,
     * "9.90+200" and the label. The flag passed to setAdaptiveText is true only for the points
     * case.
     */
    private void updatePriceText(String itemPrice, String itemPointPrice,int point){
        SpannableStringBuilder priceBuilder = new SpannableStringBuilder();
        priceBuilder.append(getContext().getString(R.string.wdb_rmb));
        if (point > 0) {
            if(!TextUtils.isEmpty(itemPrice)) {
                priceBuilder.append(itemPointPrice);
            }
            priceBuilder.append("+").append(point + "积分");
        }else if(!TextUtils.isEmpty(itemPrice)){
            priceBuilder.append(itemPrice);
        }
        priceText.setAdaptiveText(priceBuilder.toString(), point > 0);
    }
}
