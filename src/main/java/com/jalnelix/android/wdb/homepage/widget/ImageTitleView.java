package com.jalnelix.android.wdb.homepage.widget;

import android.content.Context;

/**
 * An image tab title: the selected image while its tab is selected, the common one otherwise.
 */
public class ImageTitleView extends SimplePagerImageView {

    public ImageTitleView(Context context, String selectedImageUrl, String commonImageUrl) {
        super(context, selectedImageUrl, commonImageUrl);
    }
}
