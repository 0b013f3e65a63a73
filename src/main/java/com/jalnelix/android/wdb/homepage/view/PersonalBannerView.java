/*
 * Shows one tappable banner image from an ImageBannerModel and hides the whole banner when the
 * model or its feed is missing. Tapping the image records a click event and opens the feed's
 * target URL as an H5 page.
 */
package com.jalnelix.android.wdb.homepage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.business.common.hybrid.HybridClient;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.homepage.R;
import com.jalnelix.android.wdb.homepage.model.ImageBannerModel;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class PersonalBannerView extends FrameLayout {

    private Context context;
    private WdImageView imageView;
    private View rootView;

    public PersonalBannerView(Context context) {
        super(context);
        initView(context);
    }

    public PersonalBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PersonalBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * Inflates the banner layout into this view and keeps the image and the root, whose visibility
     * setData switches.
     */
    private void initView(Context context) {
        this.context = context;
        View.inflate(context, R.layout.wdb_homepage_img_banner, this);
        imageView = findViewById(R.id.image);
        rootView = findViewById(R.id.root);
    }

    /**
     * Each call replaces the image's click listener, and that listener captures this model, so a
     * tap always opens the most recently set model's targetUrl.
     */
    public void setData(final ImageBannerModel model) {
        if (model == null || model.feed == null) {
            rootView.setVisibility(GONE);
            return;
        }
        rootView.setVisibility(VISIBLE);
        imageView.load(model.feed.bannerImg);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WDUT.trackClickEvent("seller_banner");
                // Opens the page with the application context rather than the context stored by
                // initView.
                HybridClient.toStaticH5(AppUtil.getAppContext(), model.feed.targetUrl);
            }
        });
    }
}
