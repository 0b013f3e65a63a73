/*
 * A single banner row inflated from cell_find_banner_under_label. Both constructors inflate it and
 * look up its image, title, subtitle and divider, and bind fills those views from one item. bind
 * can be called again to show a different item in the same view.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.fenvolin.qualator.buyer.R;
import com.fenvolin.qualator.buyer.image.imagefetcher.ImageFetcher;
import com.fenvolin.qualator.buyer.model.FindItem;

/**
 * 实时标签下方垂直展现Banner
 *
 */
public class FindUnderLabelBanner extends RelativeLayout {

    private SimpleDraweeView image;
    private TextView titleView;
    private TextView subtitleView;
    private View divider;

    public FindUnderLabelBanner(Context context) {
        super(context);
        initViews(context);
    }

    public FindUnderLabelBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        inflate(context, R.layout.cell_find_banner_under_label, this);
        image = findViewById(2131296788);
        titleView = findViewById(2131296789);
        subtitleView = findViewById(2131296790);
        divider = findViewById(2131296643);
    }

    public void bind(FindItem item, int position) {
        // The image is requested with a fixed 0.5 ratio, whatever the item.
        ImageFetcher.load(image, item.imageUrl, 0.5f);
        // The listener receives the position passed in by the caller.
        this.setOnClickListener(new BannerClickListener(this, item, position));
        titleView.setText(item.title);
        subtitleView.setText(item.subtitle);
        // INVISIBLE rather than GONE keeps the divider's space, so the row's layout does not shift
        // between items with and without a subtitle.
        if(TextUtils.isEmpty(item.subtitle)) {
            divider.setVisibility(INVISIBLE);
        } else {
            divider.setVisibility(VISIBLE);
        }
    }

}
