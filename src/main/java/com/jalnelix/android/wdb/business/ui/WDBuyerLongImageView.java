/*
 * Shows a long image in two layers: the base layer loads the given URI, and a high-definition
 * layer loads the final URI that WdImageUrl derives from it. Each constructor sets a minimum start
 * ratio of 0.5.
 */
package com.jalnelix.android.wdb.business.ui;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.qualator.wdimage.imagelib.view.LongImageView;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

public class WDBuyerLongImageView extends LongImageView {
    public WDBuyerLongImageView(Context context) {
        super(context);
        setMinStartRatio(0.5f);
    }

    public WDBuyerLongImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinStartRatio(0.5f);
    }

    public WDBuyerLongImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setMinStartRatio(0.5f);
    }

    @Override
    public void loadLongImg(Uri longUrl) {
        Uri finalUri = longUrl;

        load(longUrl);
        // A null URI skips the rewrite, so null reaches loadHDLayer as well as load.
        if (finalUri != null) {
            finalUri = WdImageUrl.from(finalUri).getFinalUri();
        }
        loadHDLayer(finalUri);
    }
}
