/*
 * A product card showing a square image, a title, optional tag row, price, struck-through original
 * price, sales count and a sold-out marker. setData may be called again on the same view, so most
 * parts are set to shown or hidden on each call instead of relying on their starting state. A tap
 * builds tracking parameters and commits a click event when the XML attribute trackKey is set,
 * then opens the goods detail page with the item id. trackKey is read once in initView and is null
 * for views created in code.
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
import com.fenvolin.qualator.buyer.widget.EllipsizeText;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.NumberUtils;
import com.jalnelix.android.wdb.business.tool.StringUtil;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * @Description 大图
 */
public class ShopProductBigImgView extends ConstraintLayout {

    public ShopProductBigImgView(Context context) {
        super(context);
        initView(null);
    }

    public ShopProductBigImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ShopProductBigImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * Index 0 of the ShopProductView styleable is the only attribute read, and it fills trackKey.
     */
    private void initView(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ShopProductView);
            if (typedArray.hasValue(0)) {
                trackKey = typedArray.getString(0);
            }
            typedArray.recycle();
        }
        inflate(getContext(), R.layout.shop_product_big_img_view, this);
        productImage = findViewById(R.id.img_product);
        descView = findViewById(R.id.txt_des);
        tagsContainer = findViewById(R.id.container_for_tag);
        priceView = findViewById(R.id.txt_price);
        soldCountView = findViewById(R.id.txt_sold_count);
        originPriceView = findViewById(R.id.txt_origin_price);
        soldOutView = findViewById(R.id.txt_sold_out);
        // The image side is half the screen width minus 1.5 dp in pixels. On a 1080 px wide
        // screen, that is 540 px minus the converted 1.5 dp.
        imageSize = AppUtil.getScreenWidth(getContext()) / 2 - AppUtil.DensityUtil.dip2px(getContext(), 1.5f);
    }


    /**
     * A null commodity leaves the card as it was, including the previous click listener.
     */
    public void setData(final WeiShopCommodityBean commodity) {
        if (commodity == null) {
            return;
        }

        //图片
        ImageFetcher.loadResizedImage(productImage, commodity.itemMainPic, 1, imageSize, imageSize);

        //文本
        if (!TextUtils.isEmpty(commodity.itemName)) {
            // An empty itemName leaves whatever text the title already had.
            descView.setText(commodity.itemName.trim());
        }

        boolean hasCommonTag = commodity.commonTagList != null && !commodity.commonTagList.isEmpty();
        // Tags take the first line, so the title gets one line. Without tags, the title gets two.
        if (hasCommonTag) {
            //第一行展示标签
            tagsContainer.setData(commodity.commonTagList);
            descView.setLines(1);
            descView.setMaxLines(1);
        } else {
            //第一行展示标题
            tagsContainer.setVisibility(GONE);
            descView.setLines(2);
            descView.setMaxLines(2);
        }

        //价格
        String priceFormat = commodity.getItemPriceFormat();
        String priceCoinFormat = commodity.getPointPriceFormat();

        // An empty item price skips the update, so priceView keeps its earlier text.
        if (!TextUtils.isEmpty(priceFormat)) {
            setPriceText(priceFormat, priceCoinFormat, commodity.getGoodsPoint());
        }

        //商品原价
        String originPriceFormat = commodity.getItemOriginalPriceFormat();
        // The original price shows only when its text is non-empty and either it exceeds itemPrice
        // or the item has points.
        boolean showOriginPrice = !TextUtils.isEmpty(originPriceFormat) &&
                (commodity.itemOriginalPrice > commodity.itemPrice || commodity.getGoodsPoint() > 0);

        if (showOriginPrice) {
            if (originPriceView.getVisibility() != VISIBLE) {
                originPriceView.setVisibility(VISIBLE);
            }

            try {
                StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                SpannableStringBuilder sb = new SpannableStringBuilder();
                sb.append(getContext().getString(R.string.wdb_rmb)).append(originPriceFormat);
                // The strikethrough covers the whole string, currency included, and is added only
                // when isPointPrice is 0.
                if (commodity.isPointPrice == 0) {
                    sb.setSpan(strikethroughSpan, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                originPriceView.setText(sb);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // INVISIBLE, unlike GONE, keeps the space the original price would take.
            if (originPriceView.getVisibility() != INVISIBLE) {
                originPriceView.setVisibility(INVISIBLE);
            }
        }

        //销量
        if (commodity.itemSoldout > 0) {
            // For example, with itemSoldout 0 the count is hidden entirely. Any positive value is
            // formatted by StringUtil after the "销量" label.
            soldCountView.setText("销量" + StringUtil.getSoldNumString(commodity.itemSoldout));
            if (soldCountView.getVisibility() != VISIBLE) {
                soldCountView.setVisibility(VISIBLE);
            }
        } else {
            if (soldCountView.getVisibility() != GONE) {
                soldCountView.setVisibility(GONE);
            }
        }

        //是否已经售空
        if (commodity.itemStock != null && NumberUtils.toLong(commodity.itemStock) <= 0){
            if (soldOutView.getVisibility() != VISIBLE) {
                soldOutView.setVisibility(VISIBLE);
            }
        } else {
            if (soldOutView.getVisibility() != GONE) {
                soldOutView.setVisibility(GONE);
            }
        }

        //事件
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                if (!TextUtils.isEmpty(commodity.spoor)) {
                    params.put("spoor", commodity.spoor);
                }
                // itemId is always put in, and spoor only when non-empty.
                params.put("itemId", commodity.itemId);
                if (!TextUtils.isEmpty(trackKey)) {
                    // A key of the form name&value sends value as "sort", and the event is
                    // committed under name.
                    String eventKey = trackKey;
                    if (eventKey.contains("&")) {
                        // For example, "list_click&price" sends sort "price" and commits the event
                        // under "list_click".
                        String[] keys = eventKey.split("&");
                        params.put("sort", keys[1]);
                        eventKey = keys[0];
                    }
                    WDUT.commitClickEvent(eventKey, params);
                }
                Map<String, String> map = new HashMap<>();
                map.put("product_id", commodity.itemId);

                // The route map uses the key "product_id", and the view's own context is used for
                // navigation.
                WDBRoute.goodsDetail(getContext(), map);
            }
        });


    }

    /**
     * 显示价格
     * @param priceFormat
     * @param priceCoinFormat
     * @param coinCount
     */
    private void setPriceText(String priceFormat, String priceCoinFormat, int coinCount) {
        // The result starts with the currency string wdb_rmb. For example, with a coin price of
        // "9.90" and coinCount 100, it reads wdb_rmb + "9.90+100积分".
        SpannableStringBuilder priceSb = new SpannableStringBuilder();
        priceSb.append(getContext().getString(R.string.wdb_rmb));

        // A positive point count shows the coin price plus points. Otherwise only the plain price
        // follows the currency string.
        if (coinCount > 0) {
            //积分价格
            if (!TextUtils.isEmpty(priceFormat)) {
                priceSb.append(priceCoinFormat);
            }
            priceSb.append("+").append(coinCount + "积分");

        } else {
            //普通商品价格
            if (!TextUtils.isEmpty(priceFormat)) {
                priceSb.append(priceFormat);
            }
        }

        // Spans are dropped by toString, so the price is set as plain text.
        priceView.setText(priceSb.toString());
    }

    /** 商品图片 */
    private WdImageView productImage;
    /** 描述 */
    private EllipsizeText descView;
    /** 标签容器 */
    private ShopItemTagsContainerView tagsContainer;
    /** 价格 */
    private TextView priceView;
    /** 销售量 */
    private TextView soldCountView;
    /** 原价格 */
    private TextView originPriceView;
    /** 售罄  */
    private TextView soldOutView;

    /** 商品图片尺寸 */
    private int imageSize;
    private String trackKey;
}
