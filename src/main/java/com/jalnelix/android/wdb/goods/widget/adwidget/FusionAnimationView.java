package com.jalnelix.android.wdb.goods.widget.adwidget;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.jalnelix.android.wdb.goods.bean.response.ItemInfoResponse;
import com.qualator.wdimage.imagelib.view.WdImageView;

import melrelor.banner.FusionBannerItem;

/**
 * A page of the goods head pictures for a fused item: the SKU's picture with its animation (a
 * Lottie file from the item's material) played over it while the page is on screen.
 */
public class FusionAnimationView extends FrameLayout {

    private final WdImageView pictureView;
    private final LottieAnimationView lottieView;
    private String lottieUrl;

    public FusionAnimationView(Context context) {
        super(context);
        pictureView = new WdImageView(context);
        addView(pictureView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lottieView = new LottieAnimationView(context);
        addView(lottieView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setData(FusionBannerItem item) {
        ItemInfoResponse.FusionItemMaterialItem material = item == null ? null : item.materialItem;
        if (material == null) {
            return;
        }
        if (!TextUtils.isEmpty(material.fusionItemPic)) {
            pictureView.load(Uri.parse(material.fusionItemPic));
        }
        if (!TextUtils.isEmpty(material.fusionItemLottieResource)
                && !material.fusionItemLottieResource.equals(lottieUrl)) {
            lottieUrl = material.fusionItemLottieResource;
            lottieView.setAnimationFromUrl(lottieUrl);
        }
    }

    public void playLottie() {
        if (lottieUrl != null && !lottieView.isAnimating()) {
            lottieView.playAnimation();
        }
    }

    /** Off screen: back to the first frame, so it starts again when shown. */
    public void refreshState() {
        lottieView.cancelAnimation();
        lottieView.setProgress(0f);
    }

    public void pauseAnimation() {
        lottieView.pauseAnimation();
    }

    public void cancelAnimation() {
        lottieView.cancelAnimation();
    }
}
