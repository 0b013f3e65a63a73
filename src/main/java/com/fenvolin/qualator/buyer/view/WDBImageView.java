/*
 * Image view that gives each instance a background-color placeholder when its attributes name
 * none. It also sets a loading drawable that spins while the image loads.
 */
package com.fenvolin.qualator.buyer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.facebook.drawee.R;
import com.facebook.drawee.drawable.AutoRotateDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.qualator.wdimage.imagelib.view.WdImageView;

/**
 * 自定义ImageView
 */
public class WDBImageView extends WdImageView {
    public WDBImageView(Context context) {
        // The shorter constructors chain into the three-argument one, so the setup below runs once
        // whichever constructor is used.
        this(context, null);
    }

    public WDBImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WDBImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.GenericDraweeHierarchy);
        // A resource id of 0 at index 2 means no placeholder was given, and only then is the
        // image_bg color used. recycle releases the typed array after the read.
        int placeholderId = typedArray.getResourceId(2, 0);
        if (placeholderId <= 0) {
            this.setPlaceHolderImg(getResources().getDrawable(com.fenvolin.qualator.buyer.R.color.image_bg));
        }
        typedArray.recycle();

        Drawable loadingDrawable = getResources().getDrawable(com.fenvolin.qualator.buyer.R.drawable.wdb_loading);
        // AutoRotateDrawable turns the loading drawable a full circle every 1000 ms. The same
        // instance is set both as the hierarchy's progress bar image, centered inside, and through
        // setProgressImg.
        AutoRotateDrawable autoRotateDrawable = new AutoRotateDrawable(loadingDrawable, 1000);
        getHierarchy().setProgressBarImage(autoRotateDrawable, ScalingUtils.ScaleType.CENTER_INSIDE);
        setProgressImg(autoRotateDrawable);
    }
}
