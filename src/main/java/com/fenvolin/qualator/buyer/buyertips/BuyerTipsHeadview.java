/*
 * Header view for a single buyer tips entry. The constructor inflates the layout and caches the
 * child views it uses in fields, and setData then fills those views from one BuyerTipsResponse.
 * setData can be called again on the same view: the member tag and price styling are reset on each
 * call, but the item name and item image keep their previous values when the new response lacks
 * them. The click handlers registered in setData capture that call's response, so a later call
 * replaces them with handlers for the new data. setAboutVisible and getImageHeight act on views
 * found during construction.
 */
package com.fenvolin.qualator.buyer.buyertips;

import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.nav.Nav;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.buyertips.bean.BuyerTipsResponse;
import com.fenvolin.qualator.buyer.goodsdetail.adwidget.GoodsAdvertiseViewPager;
import com.fenvolin.qualator.buyer.model.feed.HomeVgateData;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.fenvolin.qualator.buyer.util.PriceUtil;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BuyerTipsHeadview extends LinearLayout {

    private WdImageView userHeadImage;
    private WdImageView tipsImage;
    private TextView userName;
    private TextView userTag;
    private TextView userDescribe;
    private TextView articleTitle;
    private TextView articleContent;
    private TextView articleRead;
    private TextView articleTime;
    private TextView tipsPrice;
    private TextView originPrice;
    private TextView aboutText;
    private TextView tipsName;

    private View aboutLine;
    private GoodsAdvertiseViewPager slidingImage;
    private GoodsAdvertiseViewPager.BannerPagerAdapter pagerAdapter;

    /**
     * Context passed to the constructor, used in setData for resources, dp conversion and
     * goods-detail navigation.
     */
    private Context context;
    private RelativeLayout userInfoLayout;

    public BuyerTipsHeadview(Context context) {
        this(context, null);
    }

    public BuyerTipsHeadview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Runs from the constructor, so every field is set before any public method can run. Each id
     * must exist in the inflated layout, or later calls on that field fail.
     */
    private void initViews() {
        inflate(getContext(), R.layout.wdb_buyer_tips_layout, this);
        userHeadImage = findViewById(R.id.user_header);
        tipsImage = findViewById(R.id.tips_img);
        userName = findViewById(R.id.user_name);
        userTag = findViewById(R.id.user_tag);
        userDescribe = findViewById(R.id.user_describe);
        articleTitle = findViewById(R.id.article_title);
        articleContent = findViewById(R.id.article_content);
        articleRead = findViewById(R.id.article_read);
        articleTime = findViewById(R.id.article_time);
        originPrice = findViewById(R.id.origin_price);
        tipsName = findViewById(R.id.tips_name);
        aboutLine = findViewById(R.id.about_line);
        aboutText = findViewById(R.id.about_text);
        tipsPrice = findViewById(R.id.tips_price);
        slidingImage = findViewById(R.id.sliding_img);
        userInfoLayout = findViewById(R.id.user_info_layout);
        // Auto play and recycle play are switched off before setData attaches any adapter. The
        // argument 2 is passed through as is.
        slidingImage.setCircleViewPagerLayout(2);
        slidingImage.setRecyclePlay(false);
        slidingImage.setAutoPlay(false);
    }

    /**
     * Only ever shows the about text and its divider; passing false leaves their current
     * visibility unchanged.
     */
    public void setAboutVisible(boolean visible) {
        if (visible) {
            aboutText.setVisibility(View.VISIBLE);
            aboutLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires response and response.creator to be non-null, since both are read without checks.
     * Each call rebuilds the banner adapter when pictures exist and registers both click listeners
     * again.
     */
    public void setData(final BuyerTipsResponse response) {
        // Banner setup and the margin fallback are both skipped when there is no item info, even
        // if pictures are present.
        if (response.buyerExperienceItemInfo != null) {
            if (response.pics != null && response.pics.size() > 0) {
                List<HomeVgateData.BannerItem> itemList = new ArrayList<>();
                // Each picture URL serves as both the banner image and the banner link.
                for (String item : response.pics) {
                    HomeVgateData.BannerItem data = new HomeVgateData.BannerItem();
                    data.bannerImg = item;
                    data.bannerUrl = item;

                    // A negative ratio is replaced by 1 before the item is added.
                    if (data.ratio < 0) {
                        data.ratio = 1;
                    }

                    itemList.add(data);
                }
                // A new adapter is built on each call and replaces any earlier one.
                pagerAdapter = new GoodsAdvertiseViewPager.BannerPagerAdapter(getContext(), slidingImage, 3, itemList);
                slidingImage.setPagerAdapter(pagerAdapter);
                slidingImage.showNumberIndicator();
            } else {
                // Without pictures, the user info block is pushed down 75 dp. The cast requires
                // that block's layout params to be LinearLayout params.
                LayoutParams params = (LayoutParams) userInfoLayout.getLayoutParams();
                params.setMargins(0, AppUtil.DensityUtil.dip2px(context, 75), 0, 0);
                userInfoLayout.setLayoutParams(params);
            }
        }

        userHeadImage.load(response.creator.headUrl);
        if (response.buyerExperienceItemInfo != null && response.buyerExperienceItemInfo.itemMainPic != null) {
            tipsImage.load(response.buyerExperienceItemInfo.itemMainPic);
        }
        userName.setText(response.creator.nickName);
        // Levels 0 to 3 each pick their own background and label. Any other value, such as 4 or
        // -1, hides the tag and clears its text.
        switch (response.creatorLevel) {
            case 0: {
                userTag.setVisibility(VISIBLE);
                userTag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.back_user_normal));
                userTag.setText("微店普卡会员");
                break;
            }
            case 1: {
                userTag.setVisibility(VISIBLE);
                userTag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.back_user_silver));
                userTag.setText("微店银卡会员");
                break;
            }
            case 2: {
                userTag.setVisibility(VISIBLE);
                userTag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.back_user_gold));
                userTag.setText("微店金卡会员");
                break;
            }
            case 3: {
                userTag.setVisibility(VISIBLE);
                userTag.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.back_user_black));
                userTag.setText("微店黑卡会员");
                break;
            }
            default: {
                userTag.setVisibility(GONE);
                userTag.setText("");
                break;
            }
        }
        // Only a positive recommendValue gets the recommend label; zero and negative values get
        // the other label.
        userDescribe.setText(response.recommendValue > 0 ? "买家力荐" : "不推荐");
        articleTitle.setText(response.title);
        articleContent.setText(response.description);
        // A private tip shows the private label instead of a view count.
        if (response.privacy) {
            articleRead.setText("仅自己可见");
        } else {
            String readCount = "";
            // Counts of 10000 or more are shown in units of 10000 using integer division. For
            // example, 25300 gives 2w+, while 9999 is shown as 9999.
            if (response.popularCount >= 10000) {
                readCount = (response.popularCount / 10000) + "w+";
            } else {
                readCount = "" + response.popularCount;
            }
            articleRead.setText("浏览" + readCount);
        }
        articleTime.setText(response.createTime);

        // Item name and image are set only when present, so a reused view otherwise keeps the
        // previous ones.
        if (response.buyerExperienceItemInfo != null && response.buyerExperienceItemInfo.itemName != null) {
            tipsName.setText(response.buyerExperienceItemInfo.itemName);
        }
        if (response.buyerExperienceItemInfo != null) {
            // Prices arrive as integers in hundredths and are divided by 100 before formatting, so
            // 1999 becomes 19.99.
            String originPriceString = PriceUtil.getPriceString((double) (response.buyerExperienceItemInfo.itemOriginPrice) / 100);
            String priceString = PriceUtil.getPriceString((double) response.buyerExperienceItemInfo.itemPrice / 100);
            String discountPriceString = PriceUtil.getPriceString((double) response.buyerExperienceItemInfo.itemDiscountPrice / 100);
            originPrice.setVisibility(VISIBLE);
            originPrice.setPaintFlags(originPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            // Points are checked first. For a points item the main price adds the point count, and
            // the second price shows the discount price if there is one, otherwise the origin
            // price, with neither struck through.
            if (response.buyerExperienceItemInfo.pointItem && response.buyerExperienceItemInfo.hasDiscountPrice) {
                tipsPrice.setText("￥" + priceString + "+" + response.buyerExperienceItemInfo.itemPoint + "积分");
                originPrice.setText("￥" + discountPriceString);
            } else if (response.buyerExperienceItemInfo.pointItem) {
                tipsPrice.setText("￥" + priceString + "+" + response.buyerExperienceItemInfo.itemPoint + "积分");
                originPrice.setText("￥" + originPriceString);
            } else if (response.buyerExperienceItemInfo.hasDiscountPrice) {
                tipsPrice.setText("￥" + discountPriceString);
                originPrice.setText("￥" + originPriceString);
                // Strike-through is added to the existing paint flags. It is cleared, and
                // originPrice shown again, before each price update above.
                originPrice.setPaintFlags(originPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                // With no points and no discount, only the origin price is shown and the second
                // price view is hidden.
                tipsPrice.setText("￥" + originPriceString);
                originPrice.setVisibility(GONE);
            }
        }

        // The item card does nothing when there is no item info. Otherwise it opens goods detail
        // with the item id as product_id, then records a click event with the same id.
        findViewById(R.id.tips_detail).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (response.buyerExperienceItemInfo == null) {
                    return;
                }
                Map<String, String> params = new HashMap<String, String>();
                params.put("product_id", response.buyerExperienceItemInfo.itemId);
                WDBRoute.goodsDetail(context, params);
                HashMap<String, String> utParams = new HashMap<>();
                utParams.put("itemId", response.buyerExperienceItemInfo.itemId);
                WDUT.commitClickEvent("itemcard_item", utParams);
            }
        });

        userHeadImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user id is appended to the profile URI as is, and the same id is recorded in
                // the click event.
                Nav.from(v.getContext()).toUri("weidianbuyer://wdb/person_profile?userId=" + response.creator.userId);
                HashMap<String, String> utParams = new HashMap<>();
                utParams.put("userId", response.creator.userId);
                WDUT.commitClickEvent("usercard_icon", utParams);
            }
        });
    }

    /**
     * Returns the banner's current height, which is 0 until the view has been laid out.
     */
    public int getImageHeight() {
        return slidingImage.getHeight();
    }
}
