/*
 * One banner card in the horizontal banner list. initView inflates the card layout and, where
 * outlines are supported, rounds the image corners by 3 dp. bind loads the bean's picture and sets
 * a click handler that reports a click event carrying the url and index, then opens the bean's
 * url. A null bean leaves the image without a picture or a listener.
 */
package com.jalnelix.android.wdb.buyertip.view;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import com.fenvolin.nav.Nav;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.business.tool.NullMap;
import com.jalnelix.android.wdb.buyertip.R;
import com.jalnelix.android.wdb.buyertip.bean.base.BuyerTipsHomeBannerBean;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 体验家单个banner
 */

public class BuyerTipsBannerItemView extends FrameLayout {

    private WdImageView bannerImage;

    public BuyerTipsBannerItemView(Context context) {
        super(context);
        initView();
    }

    public BuyerTipsBannerItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.wdb_buyer_tips_home_banner_item, this);
        bannerImage = findViewById(R.id.iv_banner_view);
        // Outline clipping exists from Lollipop on; on older releases the image keeps square
        // corners.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bannerImage.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline is built from the view's current size each time it is requested,
                    // so it follows resizes.
                    outline.setRoundRect(0, 0, view.getWidth(),
                        view.getHeight(), AppUtil.DensityUtil.dip2px(view.getContext(), 3));
                }
            });
            bannerImage.setClipToOutline(true);
        }
    }

    /**
     * Both parameters are final so the anonymous click listener can read them.
     */
    public void bind(final BuyerTipsHomeBannerBean bean, final int index){
        if (bean == null) {
            return;
        }
        bannerImage.load(bean.bannerPic);
        bannerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NullMap<String, String> map = new NullMap<>();
                map.put("url", bean.bannerUrl);
                // index is the bean's position in the caller's list, as passed to bind.
                map.put("levelIndex", String.valueOf(index));
                WDUT.commitClickEvent("experience_banner", map);
                //打开banner
                Nav.from(v.getContext()).toUri(bean.bannerUrl);
            }
        });
    }

}
