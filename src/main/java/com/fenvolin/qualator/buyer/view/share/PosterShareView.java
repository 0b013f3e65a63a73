/*
 * Holiday poster share view. initView inflates the poster layout into this view and caches its
 * widgets, and bindHolidayMaterial fills them from a holiday material response. Texts are set
 * directly, and the avatar and logo images go through ImageFetcher at their current measured
 * sizes. The large background poster is loaded with the caller's ControllerListener so the caller
 * learns when it is set. The QR code is generated last, without a logo, from the share URL with an
 * extra query parameter; this also sets the base class's ready flag that the snapshot methods
 * check.
 */
package com.fenvolin.qualator.buyer.view.share;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.controller.ControllerListener;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailResponse;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class PosterShareView extends AbsShareView {

    /**
     * inflate is called with this view as the parent, so it returns this view itself; the widget
     * lookups below go through it.
     */
    protected View rootView;
    protected ImageView qrCodeImage;
    protected TextView qrCodeText;
    protected TextView shopperNameText;

    protected TextView nickNameText;
    protected TextView blessingText;

    private WdImageView userAvatarImage;
    private WdImageView wdbLogoImage;
    private WdImageView shopperAvatarImage;
    private WdImageView backgroundImage;
    private WdImageView crossImage;
    private LinearLayout wxInfoLayout;

    public PosterShareView(Context context) {
        super(context);
    }

    public PosterShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PosterShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PosterShareView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView() {
        // The view starts with a background-colored foreground covering the content; the base
        // snapshot methods clear it while drawing.
        setForegroundColor(R.color.wdb_background);
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.wdb_share_poster, this);
        wxInfoLayout = rootView.findViewById(R.id.ll_wx_info);
        userAvatarImage = rootView.findViewById(R.id.img_user_avatar);
        nickNameText = rootView.findViewById(R.id.tv_nick_name);
        blessingText = rootView.findViewById(R.id.tv_blessing_word);
        wdbLogoImage = rootView.findViewById(R.id.img_wdb_logo);
        crossImage = rootView.findViewById(R.id.img_wdb_cross);
        shopperAvatarImage = rootView.findViewById(R.id.img_shopper_avatar);
        shopperNameText = rootView.findViewById(R.id.tv_shopper_name);
        qrCodeImage = rootView.findViewById(R.id.wdb_img_qrcode);
        qrCodeText = rootView.findViewById(R.id.tv_qrCode);
        backgroundImage = rootView.findViewById(R.id.img_background);
    }

    public void bindHolidayMaterial(GoodsDetailResponse.HolidayMaterial holidayMaterial, String shareUrl, ControllerListener listener) {
        // The icon is checked here but not otherwise used. If any piece is missing, every widget
        // stays unchanged and QR generation is skipped, so qrCodeReady keeps its previous value.
        if (holidayMaterial == null || holidayMaterial.getHolidayIcon() == null || holidayMaterial.getMaterial() == null) {
            return;
        }
        GoodsDetailResponse.Material mMaterial = holidayMaterial.getMaterial();
        // The row is hidden only when both the head URL and the nickname are empty. INVISIBLE
        // keeps its space, so the rest of the poster does not shift. If just one of them is
        // present, the row is shown and the empty field is passed through as it is.
        if (TextUtils.isEmpty(mMaterial.getUserHeadUrl()) && TextUtils.isEmpty(mMaterial.getUserNickName())) {
            wxInfoLayout.setVisibility(INVISIBLE);
        }else {
            wxInfoLayout.setVisibility(VISIBLE);
            // Measured sizes are 0 if this view has not been laid out yet when binding runs.
            ImageFetcher.loadImage(userAvatarImage, mMaterial.getUserHeadUrl(), userAvatarImage.getMeasuredWidth(), userAvatarImage.getMeasuredHeight());
            nickNameText.setText(mMaterial.getUserNickName());
        }
        blessingText.setText(mMaterial.getContent());
        ImageFetcher.loadImage(wdbLogoImage, mMaterial.getJalnelixLogo(), wdbLogoImage.getMeasuredWidth(), wdbLogoImage.getMeasuredHeight());
        ImageFetcher.loadImage(crossImage, mMaterial.getConnectorLogo(), crossImage.getMeasuredWidth(), crossImage.getMeasuredHeight());
        ImageFetcher.loadImage(shopperAvatarImage, mMaterial.getShopLogo(), shopperAvatarImage.getMeasuredWidth(), shopperAvatarImage.getMeasuredHeight());
        shopperNameText.setText(mMaterial.getShopName());

        // Only the background poster reports to the caller's listener; the other images load
        // without one.
        WdFetcherBuilder request = WdFetcherBuilder.newBuilderWithString(mMaterial.getPoster()).setControllerListener(listener);
        backgroundImage.load(request);
        // The parameter is reassigned locally; the caller's string is not affected.
        shareUrl = AppUtil.appendParamForUrl(shareUrl, "wfr=bit_ac");
        // No logo is drawn over this QR code, unlike the product and shop views.
        qrCodeImage.setImageBitmap(createQrCode(shareUrl, false));
        qrCodeText.setText(holidayMaterial.getMaterial().getQrcodeTxt());
    }
}
