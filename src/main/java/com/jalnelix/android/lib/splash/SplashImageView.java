/*
 * Builds a splash view from a layout holding two image views: a default image, optionally set from
 * the XML attribute default_image, and a splash image filled from a bitmap that SplashHelper
 * returns for the context. Every constructor funnels into init, which also reads the splash type
 * and image path from SplashHelper once per construction. A listener interface reports dismissal
 * and clicks, passing along the stored image path.
 */
package com.jalnelix.android.lib.splash;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class SplashImageView extends FrameLayout {
    SplashListener listener;
    private ImageView defaultImageView;
    private ImageView splashImageView;
    /**
     * Stays null when SplashHelper has no bitmap; init only assigns it on a non-null result.
     */
    private Bitmap cachedBitmap = null;
    private int splashType;
    private String imagePath;
    /**
     * Created during field initialization, before any constructor body runs init, and holds a
     * reference to this view.
     */
    private Runnable hideTask = new SplashTask(this);

    public SplashImageView(Context context) {
        super(context);
        init(context, null);
    }

    public SplashImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SplashImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the layout's children directly, so the findViewById
        // lookups below must come after it.
        LayoutInflater.from(context).inflate(R.layout.splash_layout, this);
        defaultImageView = (ImageView) findViewById(R.id.default_image);
        splashImageView = (ImageView) findViewById(R.id.splash_image);

        // attrs is null only from the single-argument constructor; then the layout's own default
        // image is kept.
        if (null != attrs) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SplashImageView);
            Drawable defaultImage = typedArray.getDrawable(R.styleable.SplashImageView_default_image);
            if (null != defaultImage) {
                defaultImageView.setImageDrawable(defaultImage);
            }
            typedArray.recycle();
        }

        // This local shadows the field; the splash view keeps its layout image when null is
        // returned.
        Bitmap cachedBitmap = SplashHelper.getSplashBitmap(getContext());
        if (null != cachedBitmap) {
            this.cachedBitmap = cachedBitmap;
            splashImageView.setImageBitmap(cachedBitmap);
        }
        splashType = SplashHelper.getSplashType(context);
        imagePath = SplashHelper.getImagePath(context);
    }

    public ImageView getSplashImage() {
        return splashImageView;
    }

    public interface SplashListener {
        void onSplashDismissed();

        /**
         * The image path is handed over so the receiver need not query SplashHelper itself.
         */
        void onClick(View v, String imagePath);
    }
}
