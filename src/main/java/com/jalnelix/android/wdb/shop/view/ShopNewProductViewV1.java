/*
 * Binds a ShopCommodityBeanV1 into a product card. Besides the image, name, interest-free text,
 * price row and sold-out label, the card can show one image tag and a reputation block with quoted
 * text, a buyer avatar, name and buy count. bindDataWithSource stores the tracking tag and then
 * calls setData, which reads that tag to decide whether to show the interest-free text; the click
 * handlers read it when they send events. Each setData call rebuilds the price and tag rows, sets
 * the visibilities again and installs new click listeners that hold the current item. A click goes
 * through trackItemClick, then opens goods detail or the reputation target URL.
 */
package com.jalnelix.android.wdb.shop.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NumberUtils;
import com.jalnelix.android.wdb.business.ui.WDImageView;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.jalnelix.android.wdb.shop.R;
import com.jalnelix.android.wdb.shop.model.ShopCommodityBeanV1;
import com.jalnelix.android.wdb.shop.model.WeiShopCommodityBean;
import com.qualator.wdimage.imagelib.view.WdImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

import java.util.HashMap;
import java.util.Map;

import melrelor.shop3.AppContextHolder;
import melrelor.shop3.CenteredImageSpan;
import melrelor.shop3.DensityUtil;

public class ShopNewProductViewV1 extends ConstraintLayout {

    /**
     * 图片高宽比的上下限   1：1  ~  3：4
     */
    private static final float maxAspectRatio = 1, minAspectRatio = 3 / 4f;

    /**
     * 标签尺寸相关 (dp)
     */
    private static final int tagImageHeightDp = 15, smallPaddingDp = 5, largePaddingDp = 9;

    private static final int spacingDp = 4; // 价格与销量之间的间隔

    private WdImageView productImage; // 商品图片

    private TextView descText; // 商品名

    private LinearLayout priceLayout; // 商品价格(包含销量)
    private TagsLayout tagsLayout;
    private TextView interestFreeText;

    private TextView soldOutText; // 已售罄的状态

    private LinearLayout reputationLayout; // 口碑布局
    private TextView reputationText; // 口碑text
    private WdImageView logoImage; // 购买人头像
    private TextView userNameText; // 买家用户名称
    private TextView buyCountText; // 买家购买数量

    /**
     * Compared with "shop_tab_new_item" in setData. It may take the form "name&sort", which
     * trackItemClick splits into the event name and the sort value.
     */
    private String sourceTag; // UT 打点要用的参数
    /**
     * Computed once in initViews. setData copies it into a local before subtracting widths, so
     * every bind starts from the full budget.
     */
    private int maxPriceWidth;


    public ShopNewProductViewV1(Context context) {
        super(context);
        initViews();
    }

    public ShopNewProductViewV1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ShopNewProductViewV1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * init views
     */
    private void initViews() {
        inflate(getContext(), R.layout.wdb_shop_new_product_view_v1, this);

        productImage = findViewById(R.id.img_product);
        soldOutText = findViewById(R.id.txt_sold_out);
        interestFreeText = findViewById(R.id.text_tiexi);
        descText = findViewById(R.id.txt_des);
        priceLayout = (LinearLayout) findViewById(R.id.ll_price_info);
        tagsLayout = findViewById(R.id.fl_tag);
        tagsLayout.setSingleLine(true);
        // The tag row is held to one line, with 6 dp between tags.
        tagsLayout.setHorSpace(AppUtil.DensityUtil.dip2px(getContext(), 6f));
        reputationLayout = findViewById(R.id.ll_reputation);
        reputationText = findViewById(R.id.tv_reputation);
        logoImage = findViewById(R.id.img_logo);
        userNameText = findViewById(R.id.tv_name);
        buyCountText = findViewById(R.id.tv_buy_count);

        int screenWidth = AppUtil.getScreenWidth(getContext());
        // Half the screen less 38 dp. For example, a 1080 px screen at density 3 gives 540 - 114 =
        // 426 px.
        maxPriceWidth = screenWidth / 2 - AppUtil.DensityUtil.dip2px(getContext(), 1.5f + 4 + 32.5f);
    }

    /**
     * Stores the tag before binding, because setData and the listeners it installs read sourceTag.
     */
    public void bindDataWithSource(final ShopCommodityBeanV1 data, String tag) {
        this.sourceTag = tag;
        setData(data);
    }

    /**
     * A null item returns without touching any view.
     */
    public void setData(final ShopCommodityBeanV1 data) {
        if (data == null) {
            return;
        }

        // 图片高宽比 1：1 ~ 3：4
        productImage.setAspectRatio(getImageRatio(data.itemImg));
        productImage.load(data.itemImg);

        // The name is written only when non-empty; an empty name leaves the text from the previous
        // bind in place.
        if (!TextUtils.isEmpty(data.itemName)) {
            descText.setText(data.itemName.trim());
        }

        String wrapPrice = data.price;
        int maxWidth = maxPriceWidth;

        // shop_tab_new_item 来源不展示贴息文案
        if ("shop_tab_new_item".equals(sourceTag)) {
            interestFreeText.setVisibility(GONE);
        } else if (data.extend != null) {
            if (TextUtils.isEmpty(data.extend.interestFreeText)) {
                interestFreeText.setVisibility(GONE);
            } else {
                interestFreeText.setText(data.extend.interestFreeText);
                interestFreeText.setVisibility(VISIBLE);
            }
        } else {
            interestFreeText.setVisibility(GONE);
        }

        priceLayout.removeAllViews(); // 清空之前的数据

        //添加价格
        TextView priceTextView = createPriceView(getContext());
        priceTextView.setText("¥" + wrapPrice);
        priceLayout.addView(priceTextView);
        // measure(0, 0) uses an unspecified spec, so getMeasuredWidth gives the natural width of
        // the price text before layout.
        priceTextView.measure(0, 0);
        maxWidth -= priceTextView.getMeasuredWidth();

        //添加销量
        if (!TextUtils.isEmpty(data.sold)) {
            // With the 426 px budget, a 100 px price and density 3, the sales text must measure
            // under 426 - 100 - 12 = 314 px, or it is not added.
            maxWidth -= AppUtil.DensityUtil.dip2px(getContext(), spacingDp);

            TextView soldTextView = createSoldView(getContext());
            soldTextView.setText("销量" + data.sold);
            soldTextView.measure(0, 0);
            if (soldTextView.getMeasuredWidth() < maxWidth) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.bottomMargin = 2;
                priceLayout.addView(soldTextView, lp);
            }
        }

        // NumberUtils.toLong parses the stock string. A null stock keeps the label hidden, and a
        // parsed value of zero or below shows it.
        if (data.stock != null && NumberUtils.toLong(data.stock) <= 0) {
            if (soldOutText.getVisibility() != VISIBLE) {
                soldOutText.setVisibility(VISIBLE);
            }
        } else {
            if (soldOutText.getVisibility() != GONE) {
                soldOutText.setVisibility(GONE);
            }
        }

        // Both optional blocks start hidden and the tag row starts empty. A reused card therefore
        // drops the tag or reputation text of an earlier item unless the new item has its own.
        reputationLayout.setVisibility(GONE);
        tagsLayout.setVisibility(GONE);
        tagsLayout.removeAllViews();
        WeiShopCommodityBean.CommonTag tag = new WeiShopCommodityBean.CommonTag();
        // Only the image under key "A" is used. It becomes an image tag (showType "1") and goes
        // through the private setData overload, which leaves just that one tag in the row.
        if (data.tagDO != null && data.tagDO.images != null && data.tagDO.images.size() > 0
                && !TextUtils.isEmpty(data.tagDO.images.get("A"))) {
            tagsLayout.setVisibility(VISIBLE);
            tag.showType = "1"; //1为图片
            tag.logo = data.tagDO.images.get("A");
            setData(tag);
        }
        if (data.extend != null && !TextUtils.isEmpty(data.extend.catalystTxt)) {
            ShopCommodityBeanV1.Extend extend = data.extend;
            reputationLayout.setVisibility(VISIBLE);
            String reputationContent = AppContextHolder.formatText(extend.catalystTxt);
            // 首字符 "图" 会被替换为引号图片
            String baseContent = "图 " + reputationContent;

            SpannableString spannableString = new SpannableString(baseContent);
            Drawable d = getResources().getDrawable(R.drawable.wdb_shop_quotation_mark);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            CenteredImageSpan imageSpan = new CenteredImageSpan(d);
            // The span covers index 0 to 1, only the placeholder character, so the quotation
            // drawable takes its place. The space after it keeps the mark apart from the text.
            spannableString.setSpan(imageSpan, 0, "图".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            reputationText.setText(spannableString);
            logoImage.load(extend.experienceUserIcon);
            userNameText.setText(extend.experienceUserName);
            // The buy count hides when empty; the avatar URL and the user name are set whatever
            // their values.
            if (TextUtils.isEmpty(extend.experienceUserBuyCountTxt)) {
                buyCountText.setVisibility(GONE);
            } else {
                buyCountText.setVisibility(VISIBLE);
                buyCountText.setText(extend.experienceUserBuyCountTxt);
            }
        }

        // view & logo 点击跳转
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                trackItemClick(data, "");
                Map<String, String> params = new HashMap<>(1);
                params.put("product_id", data.itemId);
                WDBRoute.goodsDetail(getContext(), params);
            }
        });

        // A non-empty targetUrl is tracked with that URL, which sends experienceTag 1, and is then
        // opened through Nav. Otherwise the click does the same as a click on the whole card.
        reputationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(data.extend.targetUrl)) {
                    trackItemClick(data, data.extend.targetUrl);
                    Nav.from(getContext()).toUri(data.extend.targetUrl);
                } else {
                    trackItemClick(data, "");
                    Map<String, String> params = new HashMap<>(1);
                    params.put("product_id", data.itemId);
                    WDBRoute.goodsDetail(getContext(), params);
                }
            }
        });
    }

    /*****************Event Tracking Start*******************/

    public void trackItemClick(final ShopCommodityBeanV1 data, String targetUrl) {
        Map<String, String> params = new HashMap<>();

        // 有口碑内容
        if (data.extend != null && !TextUtils.isEmpty(data.extend.catalystTxt)) {
            params.put("is_show_exp", "1");
        } else {
            params.put("is_show_exp", "0");
        }

        params.put("itemId", data.itemId);

        if (!TextUtils.isEmpty(data.spoor)) {
            params.put("spoor", data.spoor);
        }

        // 口碑跳转
        if (!TextUtils.isEmpty(targetUrl)) {
            params.put("experienceTag", "1");
            if (!TextUtils.isEmpty(sourceTag)) {
                // "name&sort" is split into event name and sort value, and parts after a second
                // "&" are dropped. The field itself keeps the full tag, so every click sends the
                // sort and the shop_tab_new_item check in setData sees the tag as it was set.
                String eventName = sourceTag;
                if (sourceTag.contains("&")) {
                    String[] temp = sourceTag.split("&", -1);
                    params.put("sort", temp[1]);
                    eventName = temp[0];
                }
                WDUT.commitClickEvent(eventName, params);
            }
        } else {
            // 普通样式跳转
            params.put("experienceTag", "0");
            if (!TextUtils.isEmpty(sourceTag)) {
                String eventName = sourceTag;
                // For example, "shop_list&3" sends the event "shop_list" with sort "3". split with
                // limit -1 keeps a trailing empty part, so "shop_list&" sends sort as an empty
                // string.
                if (sourceTag.contains("&")) {
                    String[] temp = sourceTag.split("&", -1);
                    params.put("sort", temp[1]);
                    eventName = temp[0];
                }
                WDUT.commitClickEvent(eventName, params);
            }
        }
    }

    /*****************Event Tracking End*******************/

    /**
     * 根据图片 URL 得到高宽比，限定在 1：1 ~ 3：4 之间.
     *
     * @param url URL
     * @return 高宽比
     */
    private float getImageRatio(String url) {
        // Called with 1.0. The result is clamped into [0.75, 1], so 1.2 becomes 1, 0.5 becomes
        // 0.75, and 0.9 stays as it is.
        float ratio = WdImageUrl.from(url).getRatioInPath(1.0f);
        if (ratio > maxAspectRatio) {
            ratio = maxAspectRatio;
        } else if (ratio < minAspectRatio) {
            ratio = minAspectRatio;
        }
        return ratio;
    }

    /**
     * 创建价格 view
     */
    private TextView createPriceView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#F2263F"));
        textView.setTextSize(16);
        textView.getPaint().setFakeBoldText(true);
        textView.setGravity(Gravity.BOTTOM);
        return textView;
    }

    /**
     * 创建红色 label view
     */
    private TextView createRedLabelView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#F2263F"));
        textView.setTextSize(12);
        textView.setGravity(Gravity.BOTTOM);

        return textView;
    }

    /**
     * 创建标签 view
     */
    private TextView createTagLabelView(Context context, String labelText) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#C08330"));
        textView.setTextSize(11);
        textView.setGravity(Gravity.CENTER);
        textView.setText(labelText);

        return textView;
    }

    /**
     * 创建销量 view
     */
    private TextView createSoldView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#FFCCCCCC"));
        textView.setTextSize(12);
        textView.setGravity(Gravity.RIGHT);

        return textView;
    }

    /**
     * Clears the tag row and then adds this one tag; a null tag leaves the row as it was.
     */
    private void setData(WeiShopCommodityBean.CommonTag data) {
        if (null == data) {
            return;
        }
        tagsLayout.removeAllViews();
        addTag(data);
    }

    /**
     * showType "0" builds a text tag from title, and any other non-empty showType builds an image
     * tag from logo. A missing title or logo adds nothing, so the row stays empty.
     */
    private void addTag(WeiShopCommodityBean.CommonTag data) {
        if (null == data || TextUtils.isEmpty(data.showType)) {
            return;
        }
        if (data.showType.equals("0")) {//0为文字
            if (TextUtils.isEmpty(data.title)) {
                return;
            }
            View view = createTagText(data.title);
            applyTagSize(view, "");
            tagsLayout.addView(view);
        } else {
            if (TextUtils.isEmpty(data.logo)) {
                return;
            }
            WdImageView imageView = new WDImageView(AppUtil.getAppContext());
            applyTagSize(imageView, data.logo);
            // The aspect ratio comes from the logo URL, read with 11/3 as the argument, the same
            // call applyTagSize makes to work out the width.
            imageView.setAspectRatio(WdImageUrl.from(data.logo).getRatioInPath(11f / 3));
            imageView.load(data.logo);
            tagsLayout.addView(imageView);
        }
    }

    private TextView createTagText(String title) {
        TextView textView = new TextView(getContext());
        textView.setBackgroundResource(R.drawable.wdb_shop_bg_shop_item_tag);
        textView.setTextColor(getResources().getColor(R.color.wdb_shop_red00));
        textView.setTextSize(11);
        textView.setText(title);
        return textView;
    }

    /**
     * TextView tags wrap their content. Other views get a fixed 15 dp height and a width of ratio
     * × 15 dp, with the ratio read from the URL; a ratio of 11/3 gives 55 dp.
     */
    private void applyTagSize(View view, String url) {
        boolean isTextTag = view instanceof TextView;
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                isTextTag
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : DensityUtil.dip2px(getContext(), WdImageUrl.from(url).getRatioInPath(11f / 3) * tagImageHeightDp),
                isTextTag
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : DensityUtil.dip2px(getContext(), tagImageHeightDp));
        view.setLayoutParams(lp);
    }
}
