/*
 * Shows the purple-V membership benefit strip for a product. The static helpers decide, from a
 * PurpleVBanner, whether the strip appears, whether the user can still join, which button label to
 * use and which tracking parameters to send. setData combines them to hide or fill the views,
 * style the member button and wire its click handlers. It also reports an exposure event whenever
 * the strip is shown. The click handlers capture the banner passed in, so each setData call
 * replaces the earlier handlers.
 */
package com.jalnelix.android.wdb.goods.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.goods.R;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.jalnelix.android.wdb.goods.dialog.PurpleVBenefitDialog;
import com.qualator.wdimage.imagelib.view.WdImageView;

import java.util.HashMap;

/**
 * Description: 紫V会员权益条展示View
 */
public class PurpleVBenefitBarView extends LinearLayout {

    private static final String MEMBER_JOIN_LABEL = "成为会员";
    private static final String MEMBER_DONE_LABEL = "已是会员";
    private WdImageView logoImage;
    private TextView descText;
    private TextView memberButton;
    private ImageView infoIcon;
    /**
     * Passed to isBannerVisible by setData; while it is false, the strip shows whenever the banner
     * exists and its show flag is set.
     */
    private boolean hideIfMember = false;

    public PurpleVBenefitBarView(Context context) {
        this(context, null);
    }

    public PurpleVBenefitBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.wdb_goods_view_purple_v_banner, this, true);
        logoImage = findViewById(R.id.pv_banner_logo_iv);
        descText = findViewById(R.id.pv_banner_desc_tv);
        memberButton = findViewById(R.id.pv_banner_member_btn);
        infoIcon = findViewById(R.id.pv_banner_info_iv);
    }

    /**
     * Visible only when the banner is non-null, its show flag is true and hideIfMember is false;
     * membership itself is not checked here.
     */
    public static boolean isBannerVisible(ItemInfoResponse.PurpleVBanner bannerInfo, boolean hideIfMember) {
        if (bannerInfo == null) {
            return false;
        } else if (!bannerInfo.show) {
            return false;
        } else if (hideIfMember) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Joinable means a shown banner whose current user is not yet a member; a null or hidden
     * banner counts as not joinable.
     */
    public static boolean isJoinable(ItemInfoResponse.PurpleVBanner bannerInfo) {
        return !(bannerInfo == null || !bannerInfo.show || bannerInfo.purpleVCurrentUserMember);
    }

    public static boolean isVisibleToUser(ItemInfoResponse.PurpleVBanner bannerInfo) {
        return PurpleVBenefitBarView.isBannerVisible(bannerInfo, false);
    }

    /**
     * Since isJoinable is false for null or hidden banners, those also get the already-member
     * label.
     */
    public static String getMemberLabel(ItemInfoResponse.PurpleVBanner bannerInfo) {
        if (isJoinable(bannerInfo)) {
            return MEMBER_JOIN_LABEL;
        } else {
            return MEMBER_DONE_LABEL;
        }
    }

    /**
     * bannerInfo must be non-null here. The type is "1" for a current member and "0" otherwise,
     * and a missing description is sent as an empty string.
     */
    static HashMap<String, String> buildTrackParams(ItemInfoResponse.PurpleVBanner bannerInfo) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", bannerInfo.purpleVCurrentUserMember ? "1" : "0");
        params.put("content", bannerInfo.bannerDesc == null ? "" : bannerInfo.bannerDesc);
        return params;
    }

    public void setData(final ItemInfoResponse.PurpleVBanner bannerInfo) {
        if (!isBannerVisible(bannerInfo, hideIfMember)) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        // Falls back to the bundled logo when the banner gives no image URL.
        if (!TextUtils.isEmpty(bannerInfo.bannerImageUrl)) {
            logoImage.load(bannerInfo.bannerImageUrl);
        } else {
            logoImage.setImageResource(R.drawable.wdb_goods_purple_v_logo);
        }

        descText.setText(bannerInfo.bannerDesc);

        memberButton.setText(getMemberLabel(bannerInfo));
        // Joinable users get an opaque purple, medium-weight, clickable button. Members get the
        // same hue at 0x99 alpha, about 60% opacity, with no click action.
        if (isJoinable(bannerInfo)) {
            memberButton.setTextColor(0xFF885FFE);
            memberButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            memberButton.setBackgroundResource(R.drawable.wdb_goods_purple_v_member_btn_bg_normal);
            memberButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click sends a fresh copy of the parameters, then opens the benefit page
                    // only if a redirect URL exists.
                    WDUT.trackClickEvent("clickMemberStrip", new HashMap(buildTrackParams(bannerInfo)));
                    if (!TextUtils.isEmpty(bannerInfo.purpleVItemBenefitRedirectUrl)) {
                        HybridClient.request(v.getContext(), bannerInfo.purpleVItemBenefitRedirectUrl);
                    }
                }
            });
        } else {
            memberButton.setTextColor(0x99885FFE);
            memberButton.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
            memberButton.setBackgroundResource(R.drawable.wdb_goods_purple_v_member_btn_bg_member);
            // Clearing the listener matters when a view first bound as joinable is rebound for a
            // member; otherwise the old handler would still fire.
            memberButton.setOnClickListener(null);
        }

        infoIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is tracked even when there is no popup text, in which case no dialog
                // opens.
                WDUT.trackClickEvent("clickBang", new HashMap(buildTrackParams(bannerInfo)));
                if (TextUtils.isEmpty(bannerInfo.popupDesc)) {
                    return;
                }
                PurpleVBenefitDialog.showDialog(v.getContext(), bannerInfo.popupDesc);
            }
        });

        // Reached only when the strip is visible, so hidden banners report no exposure.
        WDUT.trackExposure(buildTrackParams(bannerInfo), WDUT.getCurPage(), "memberStrip");
    }
}
