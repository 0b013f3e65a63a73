package com.jalnelix.android.wdb.business.common.transformers.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.wdb.business.common.transformers.listener.BannerClickListener;
import com.jalnelix.android.wdb.business.ui.WDImageView;

/** The banner image of an ad space: shows the image and opens its link when tapped. */
public class TransformImgView extends WDImageView {
    private String linkUrl;
    private BannerClickListener bannerClickListener;

    public TransformImgView(Context context) {
        super(context);
        init();
    }

    public TransformImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TransformImgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(linkUrl)) {
                    return;
                }
                if (bannerClickListener != null) {
                    bannerClickListener.onClick();
                }
                Nav.from(v.getContext()).toUri(linkUrl);
            }
        });
    }

    /** Shows imgUrl; a tap opens linkUrl (no link: the tap does nothing). */
    public void rendImageView(String imgUrl, String linkUrl) {
        this.linkUrl = linkUrl;
        setImageURI(imgUrl);
    }

    public void setBannerClickListener(BannerClickListener bannerClickListener) {
        this.bannerClickListener = bannerClickListener;
    }
}
