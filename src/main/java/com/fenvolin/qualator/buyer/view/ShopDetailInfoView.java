/*
 * Fills the header of a shop detail page from a WeiShopDetailBean: name, logo, grade, last active
 * text, badge icons, feed button and tags. Tapping the avatar opens shop info and tapping the feed
 * button opens the seller's feed, and each logs a click event first. hasGrade and hasFoodAptitude
 * are recomputed on every setShopInfo call and together decide whether the divider shows.
 * visibilityOf sets hasFoodAptitude as a side effect, so the badge calls must run before the
 * divider line.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailBean;
import com.fenvolin.qualator.buyer.util.ShopUtil;
import com.fenvolin.qualator.buyer.view.feed.FeedGoodShopTags;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.route.WDBRoute;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;
import java.util.Map;

/**
 * 店铺详情页  --  店铺信息模块
 */
public class ShopDetailInfoView extends RelativeLayout implements View.OnClickListener{
    private WdImageView avatarView;
    private TextView nameView;
    private LinearLayout gradeLayout;
    private ImageView authorizedIcon;
    private ImageView officialIcon;
    private ImageView enterpriseIcon;
    private ImageView creditIcon;
    private ImageView personalIcon;
    private ImageView realShopIcon;
    private ImageView videoIcon;
    private TextView feedButton;
    private FeedGoodShopTags tagsView;
    /**
     * The last bean passed in; click handlers read it.
     */
    private WeiShopDetailBean shopDetail;
    private View divider;
    private TextView lastLoginView;
    /**
     * True when any badge icon or the food icon is shown.
     */
    private boolean hasFoodAptitude = false;
    /**
     * True only when the grade parses to a nonzero number.
     */
    private boolean hasGrade = false;

    public ShopDetailInfoView(Context context) {
        super(context);
        initViews();
    }

    public ShopDetailInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.wdb_shop_detail_shopheader_test_d, this);
        avatarView = findViewById(R.id.wdb_shop_avatar);
        nameView = findViewById(R.id.wdb_shop_name);
        gradeLayout = findViewById(R.id.wdb_shop_grade);
        feedButton = findViewById(R.id.shop_detail_hisfeed_btn);
        authorizedIcon = findViewById(R.id.commodity_shouquan_icon);
        officialIcon = findViewById(R.id.commodity_guanfang_icon);
        enterpriseIcon = findViewById(R.id.commodity_qiye_icon);
        creditIcon = findViewById(R.id.commodity_chengxin_icon);
        personalIcon = findViewById(R.id.commodity_geren_icon);
        realShopIcon = findViewById(R.id.commodity_shiti_icon);
        videoIcon = findViewById(R.id.commodity_shipin_icon);
        divider = findViewById(R.id.shopinfo_divider);
        tagsView = findViewById(R.id.shop_tags);
        lastLoginView = findViewById(R.id.tv_last_login_time);
        avatarView.setOnClickListener(this);
    }

    public void setShopInfo(WeiShopDetailBean shopDetail) {
        if(shopDetail!=null){
            this.shopDetail = shopDetail;
            try{
                // An empty name shows the placeholder "未命名".
                nameView.setText(TextUtils.isEmpty(shopDetail.shop.shopName)?"未命名":shopDetail.shop.shopName);
                ImageFetcher.loadImage(avatarView,shopDetail.shop.shopLogo);
                if(!TextUtils.isEmpty(shopDetail.shop.shopGrade)) {
                    gradeLayout.setVisibility(VISIBLE);
                    // An unparsable grade stays 0, e.g. "abc" keeps the grade row visible but sets
                    // hasGrade false.
                    int grade = 0;
                    try {
                        grade = Integer.parseInt(shopDetail.shop.shopGrade);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    ShopUtil.setShopLevel(grade,gradeLayout);
                    hasGrade = (grade != 0);
                } else {
                    gradeLayout.setVisibility(GONE);
                    hasGrade = false;
                }

                if(!TextUtils.isEmpty(shopDetail.shop.lastActiveTitle)) {
                    lastLoginView.setVisibility(VISIBLE);
                    lastLoginView.setText(shopDetail.shop.lastActiveTitle);
                } else {
                    lastLoginView.setVisibility(GONE);
                }

                // Reset first because each visibilityOf call that shows a badge sets it true.
                hasFoodAptitude = false;
                officialIcon.setVisibility(visibilityOf(shopDetail.shop.officiaIcon));
                // Shown only when licensingIcon is 1 and officiaIcon is 0, so this icon and the
                // official icon never show together.
                authorizedIcon.setVisibility(visibilityOf(shopDetail.shop.licensingIcon,shopDetail.shop.officiaIcon));
                enterpriseIcon.setVisibility(visibilityOf(shopDetail.shop.authEnterprise));
                creditIcon.setVisibility(visibilityOf(shopDetail.shop.goldenFlag));
                personalIcon.setVisibility(visibilityOf(shopDetail.shop.authRealname));
                realShopIcon.setVisibility(visibilityOf(shopDetail.shop.authRealshop));
                // The food icon shows when the package flag or the farm flag equals 1.
                if(shopDetail.shop.shopFoodAptitude!=null && (shopDetail.shop.shopFoodAptitude.isPackage==1 || shopDetail.shop.shopFoodAptitude.isFarm==1)) {
                    videoIcon.setVisibility(VISIBLE);
                    hasFoodAptitude = true;
                } else {
                    videoIcon.setVisibility(GONE);
                }

                // The divider shows only when a nonzero grade and at least one icon are both
                // shown.
                divider.setVisibility(hasFoodAptitude && hasGrade ? VISIBLE:GONE);
                // The click listener is attached only here, so the feed button responds only once
                // shopDetail is set.
                if(shopDetail.user != null && !TextUtils.isEmpty(shopDetail.user.userId) && shopDetail.user.feedAvailable) {
                    feedButton.setVisibility(VISIBLE);
                    feedButton.setOnClickListener(this);
                } else {
                    feedButton.setVisibility(GONE);
                }

                if(shopDetail.shopTags!=null && shopDetail.shopTags.sellerTags!=null && shopDetail.shopTags.sellerTags.size()>0) {
                    tagsView.setTags(shopDetail.shopTags.sellerTags);
                    tagsView.setTvBackground(R.drawable.bg_shop_detail_tags);
                    tagsView.setTextColor(getResources().getColor(R.color.wdb_white));
                    tagsView.setVisibility(VISIBLE);
                } else {
                    // INVISIBLE keeps the row's space, unlike the GONE used elsewhere.
                    tagsView.setVisibility(INVISIBLE);
                }
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.wdb_shop_avatar:
                WDUT.commitClickEvent("shop_icon");
                if (shopDetail != null && shopDetail.user != null) {
                    ShopUtil.showShopInfo(getContext(),shopDetail.user.shopId,"店铺信息");
                }
                break;
            case R.id.shop_detail_hisfeed_btn:
                WDUT.commitClickEvent("shop_feed");
                openFeed();
                break;
        }
    }

    /**
     * Reached only from the feed button, whose listener is set only after shopDetail is assigned;
     * sourceType "1" is passed as given.
     */
    private void openFeed() {
        if(shopDetail.user != null && !TextUtils.isEmpty(shopDetail.user.userId)) {
            Map<String, String> data = new HashMap<>();
            data.put("userId", shopDetail.user.userId);
            data.put("sourceType", "1");
            WDBRoute.personFeedList(getContext(), data);
        }
    }

    // the icon is shown only when its flag is 1 and the blocking flag is 0
    public int visibilityOf(int code, int value) {
        // A VISIBLE result also sets hasFoodAptitude, which later drives the divider.
        int visibility = GONE;
        if (code == 1 && value == 0) {
            visibility = VISIBLE;
            hasFoodAptitude = true;
        }
        return visibility;
    }

    /**
     * With the second flag fixed at 0, the icon is visible exactly when code is 1.
     */
    public int visibilityOf(int code) {
        return visibilityOf(code, 0);
    }
}
