/*
 * Shows a long image by loading the given Uri and then loading a high-definition layer, with the
 * minimum start ratio fixed at 0.5 in each constructor. For network Uris, the high-definition
 * layer uses the URL that ImageUrl rebuilds after size(0,0).
 */
package com.fenvolin.qualator.buyer.view.largeImgeview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.qualator.wdimage.imagelib.util.ImageUrl;
import com.facebook.common.util.UriUtil;
import com.qualator.wdimage.imagelib.view.LongImageView;

public class WDBuyerLongImageView extends LongImageView {

    public WDBuyerLongImageView(Context context) {
        super(context);
        this.setMinStartRatio(0.5f);
    }

    public WDBuyerLongImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setMinStartRatio(0.5f);
    }

    public WDBuyerLongImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setMinStartRatio(0.5f);
    }

    @Override
    public void loadLongImg(Uri url) {
        load(url);
        if (url != null && UriUtil.isNetworkUri(url)) {
            ImageUrl imageUrl = ImageUrl.of(url);
            if (imageUrl != null) {
                // Null Uris, non-network Uris and URLs that ImageUrl.of returns null for reach
                // loadHDLayer unchanged, so both loads then use the same Uri.
                imageUrl.size(0,0);
                url = Uri.parse(imageUrl.getUrl());
            }
        }
        loadHDLayer(url);
    }
}
