/*
 * Wraps a native image view as a virtual-view component. The constructor resolves the ids of its
 * custom attribute names. The two setAttribute overloads store values for matching keys and pass
 * any other key to the base class. onParseValueFinished applies scale type, corners, failure,
 * overlay and placeholder images and circle rounding to mNative, then loads mSrc. Loading goes
 * through setImageRes, which sets an aspect ratio when resizeMode is not "none" and builds a
 * resource or plain URI depending on BusineseeUtil.isNetImage. Every measure and layout call is
 * forwarded to mNative, so the reported size comes from it.
 */
package com.jalnelix.android.lib.vdynamic.card.extension.img;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;
import com.tmall.wireless.vaf.virtualview.core.ViewCache;
import com.tmall.wireless.vaf.virtualview.view.image.ImageBase;
import com.jalnelix.android.lib.vdynamic.R;
import com.jalnelix.android.lib.vdynamic.util.BusineseeUtil;
import com.jalnelix.android.lib.vdynamic.util.ImageUtil;

import java.util.HashMap;
import java.util.Map;

public class WDVVNativeImage extends ImageBase {

    /**
     * The real view behind this component: image content, scale type, corners and every measure
     * and layout call are passed to it, and getNativeView returns it.
     */
    protected WDVVNativeImageImpl mNative;

    private boolean   roundAsCircle = false;// 是否显示为圆形
    /**
     * Ids for the custom attribute names are looked up once from the string loader in the
     * constructor and compared against the key in setAttribute.
     */
    private int       roundAsCircleId;
    private String    placeholderImageUrl;
    private int       placeholderImageId;
    private String    overlayImageUrl;
    private int       overlayImageId;
    private String    failureImageUrl;
    private int       failureImageId;
    /**
     * The default "none" leaves the aspect ratio alone; any other non-empty value makes
     * setImageRes set one from the source.
     */
    private String    resizeMode = "none";
    private int       resizeModeId;

    /**
     * Maps platform ImageView scale types to the image library's scale types. MATRIX has no entry,
     * so onParseValueFinished skips setting a scale type for it. This field hides the base class
     * field of the same name, which is why the first lookup there names ImageBase.
     */
    private static Map<ImageView.ScaleType, ScalingUtils.ScaleType> IMAGE_SCALE_TYPE = new HashMap<>();

    static {
        IMAGE_SCALE_TYPE.put(ImageView.ScaleType.FIT_XY, ScalingUtils.ScaleType.FIT_XY);
        IMAGE_SCALE_TYPE.put(ImageView.ScaleType.FIT_START, ScalingUtils.ScaleType.FIT_START);
        IMAGE_SCALE_TYPE.put(ImageView.ScaleType.FIT_CENTER, ScalingUtils.ScaleType.FIT_CENTER);
        IMAGE_SCALE_TYPE.put(ImageView.ScaleType.FIT_END, ScalingUtils.ScaleType.FIT_END);
        IMAGE_SCALE_TYPE.put(ImageView.ScaleType.CENTER, ScalingUtils.ScaleType.CENTER);
        IMAGE_SCALE_TYPE.put(ImageView.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.CENTER_CROP);
        IMAGE_SCALE_TYPE.put(ImageView.ScaleType.CENTER_INSIDE, ScalingUtils.ScaleType.CENTER_INSIDE);
    }

    public WDVVNativeImage(VafContext context, ViewCache info) {
        super(context, info);
        // The view is built here with the platform context, so it exists before any attribute or
        // source is applied.
        mNative = new WDVVNativeImageImpl(context.getContext());
        com.tmall.wireless.vaf.virtualview.loader.StringLoader loader = context.getStringLoader();
        roundAsCircleId = loader.getStringId("roundAsCircle", false);
        placeholderImageId = loader.getStringId("placeholderImage", false);
        overlayImageId = loader.getStringId("overlayImage", false);
        failureImageId = loader.getStringId("failureImage", false);
        resizeModeId = loader.getStringId("resizeMode", false);
    }

    /**
     * Bitmaps and drawables go straight to mNative, bypassing the URI path in setImageRes; the
     * second argument is ignored.
     */
    @Override
    public void setBitmap(Bitmap bitmap, boolean ucc) {
        mNative.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(final Drawable drawable, boolean override) {
        mNative.setImageDrawable(drawable);
    }

    /**
     * Stores the source in mSrc so that reset and onParseValueFinished can load it again, then
     * loads it at once.
     */
    @Override
    public void setSrc(final String src) {
        mSrc = src;
        setImageRes(src);
    }

    /**
     * Sets the aspect ratio, when enabled, and then the image URI. Both depend on resizeMode
     * already being parsed, which is why onParseValueFinished calls setSrc last.
     */
    private void setImageRes(String src) {
        // 由于需要通过src来适配图片的比例
        if (TextUtils.isEmpty(src)){
            // An empty or null source becomes the literal "blankUrl", so the ratio lookup and the
            // URI below always receive a non-empty string.
            src = "blankUrl";
        }

        //宽度撑开的图片，需要去解析图片比例
        if (!TextUtils.isEmpty(resizeMode) && !"none".equals(resizeMode)) {
            // The ratio from ImageUtil, called with 1f as its second argument, is inverted before
            // it is set: a ratio of 2 gives 0.5, and a ratio of 1 gives 1.
            float ratio = ImageUtil.getImageRatio(src, 1f);
            mNative.setAspectRatio(1/ratio);
        }
        if (!BusineseeUtil.isNetImage(src)) {
            int resId = BusineseeUtil.getLocalResId(mContext.getApplicationContext(), src);
            mNative.setImageURI("res://drawable/" + resId);
        }else{
            mNative.setImageURI(src);
        }
    }

    /**
     * roundAsCircle is the only attribute handled in integer form: a value above 0 turns it on,
     * and 0 or below turns it off. Returning true marks the key as consumed; other keys go to the
     * base class.
     */
    @Override
    protected boolean setAttribute(int key, int value) {
        if (key == roundAsCircleId) {
            roundAsCircle = value > 0 ? true : false;
        } else {
            return super.setAttribute(key, value);
        }
        return true;
    }

    /**
     * In string form, roundAsCircle uses Boolean.parseBoolean, so only "true" in any letter case
     * turns it on, while "1" or "yes" turn it off. resizeMode may be set to null, and setImageRes
     * treats that like "none".
     */
    @Override
    protected boolean setAttribute(int key, String value) {
        if (key == placeholderImageId) {
            placeholderImageUrl = value;
        } else if (key == failureImageId) {
            failureImageUrl = value;
        } else if (key == overlayImageId) {
            overlayImageUrl = value;
        } else if (key == roundAsCircleId) {
            roundAsCircle = Boolean.parseBoolean(value);
        } else if (key == resizeModeId) {
            resizeMode = value;
        } else {
            return super.setAttribute(key, value);
        }
        return true;
    }

    @Override
    public View getNativeView() {
        return mNative;
    }


    /**
     * After the base reset, the image is loaded again from mSrc without a new setSrc call.
     */
    @Override
    public void reset() {
        super.reset();
        setImageRes(mSrc);
    }

    @Override
    public void onParseValueFinished() {
        super.onParseValueFinished();
        // Scale mapping takes two steps: the base class table turns mScaleType into an
        // ImageView.ScaleType, and this class's table turns that into the library type. A missing
        // entry at either step gives null, and the scale type stays unset.
        ImageView.ScaleType type = ImageBase.IMAGE_SCALE_TYPE.get(mScaleType);
        ScalingUtils.ScaleType scaleType = IMAGE_SCALE_TYPE.get(type);
        if (scaleType != null) {
            mNative.setActualImageScaleType(scaleType);
        }
        // 设置了单独的圆角时分别设置四个角，否则使用统一的圆角半径
        if (mBorderTopLeftRadius > 0 || mBorderTopRightRadius > 0 || mBorderBottomRightRadius > 0 || mBorderBottomLeftRadius > 0) {
            // Per-corner radii take priority. If any of the four is above 0, all four are applied,
            // zeros included, and mBorderRadius is ignored. For example, top-left 8 with the
            // others at 0 rounds only that corner.
            mNative.setCornersRadius(mBorderTopLeftRadius, mBorderTopRightRadius, mBorderBottomRightRadius, mBorderBottomLeftRadius);
        } else if (mBorderRadius > 0) {
            mNative.setCornersRadius(mBorderRadius);
        }
        if (!TextUtils.isEmpty(failureImageUrl)) {
            // Failure and placeholder values are drawable names resolved through getLocalResId, so
            // an unknown name shows the default placeholder drawable.
            mNative.getHierarchy().setFailureImage(getLocalResId(failureImageUrl));
        }
        if (!TextUtils.isEmpty(overlayImageUrl)) {
            // The overlay value is read as a color string, not an image, and mBorderRadius is
            // passed as the padding. A color that cannot be parsed gives null, and then no overlay
            // is set.
            Drawable overlayImage = getOverlayImage(overlayImageUrl, mBorderRadius);
            if (overlayImage != null) {
                mNative.getHierarchy().setOverlayImage(overlayImage);
            }
        }
        if (!TextUtils.isEmpty(placeholderImageUrl)) {
            mNative.getHierarchy().setPlaceholderImage(getLocalResId(placeholderImageUrl));
        }
        if (roundAsCircle) {
            // Circle rounding takes the border color and width and is applied after the corner
            // radii above.
            mNative.setRoundAsCircle(mBorderColor, mBorderWidth);
        }
        // The image is loaded last so that the aspect ratio step in setImageRes sees the parsed
        // resizeMode.
        setSrc(mSrc);
    }

    /**
     * 如果找不到DrawableResId，那么直接使用默认的drawable
     *
     * @param url
     * @return
     */
    private int getLocalResId(String url) {
        // Turns a drawable name into a resource id. A -1 from the lookup is replaced by the
        // default placeholder drawable, so callers never receive -1.
        int placeholderImageId = BusineseeUtil.getLocalResId(mContext.getApplicationContext(), url);
        if (placeholderImageId == -1) {
            placeholderImageId = R.drawable.wdb_loki_default_placeholder;
        }
        return placeholderImageId;
    }

    private Drawable getOverlayImage(String overlayImageUrl, int padding) {
        try {
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException otherwise; that exception is caught, and the caller gets
            // null.
            return BusineseeUtil.getBgDrawable(Color.parseColor(overlayImageUrl), padding);
        } catch (Exception e) {
            e.printStackTrace();
            return null;//解析不出来不去处理
        }
    }

    @Override
    public void measureComponent(int widthMeasureSpec, int heightMeasureSpec) {

        // When auto-dimension is set and the driving side is EXACTLY, the other side is derived
        // from it. With direction 1, an exact width of 300, mAutoDimX 4 and mAutoDimY 3, the
        // height becomes an exact 300 * 3 / 4 = 225. Direction 2 works the same way from the
        // height. Any other direction, or a driving side that is not exact, leaves the specs
        // unchanged.
        if (mAutoDimDirection > 0) {
            switch (mAutoDimDirection) {
                case 1:
                    if (View.MeasureSpec.EXACTLY == View.MeasureSpec.getMode(widthMeasureSpec)) {
                        int width = View.MeasureSpec.getSize(widthMeasureSpec);
                        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (width * mAutoDimY / mAutoDimX), View.MeasureSpec.EXACTLY);
                    }
                    break;
                case 2:
                    if (View.MeasureSpec.EXACTLY == View.MeasureSpec.getMode(heightMeasureSpec)) {
                        int height = View.MeasureSpec.getSize(heightMeasureSpec);
                        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (height * mAutoDimX / mAutoDimY), View.MeasureSpec.EXACTLY);
                    }
                    break;
                default:
                    break;
            }
        }
        mNative.measureComponent(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onComMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Applies the same auto-dimension step as measureComponent before forwarding to
        // mNative.onComMeasure, so the two copies must be changed together.
        if (mAutoDimDirection > 0) {
            switch (mAutoDimDirection) {
                case 1:
                    if (View.MeasureSpec.EXACTLY == View.MeasureSpec.getMode(widthMeasureSpec)) {
                        int width = View.MeasureSpec.getSize(widthMeasureSpec);
                        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (width * mAutoDimY / mAutoDimX), View.MeasureSpec.EXACTLY);
                    }
                    break;
                case 2:
                    if (View.MeasureSpec.EXACTLY == View.MeasureSpec.getMode(heightMeasureSpec)) {
                        int height = View.MeasureSpec.getSize(heightMeasureSpec);
                        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (height * mAutoDimX / mAutoDimY), View.MeasureSpec.EXACTLY);
                    }
                    break;
                default:
                    break;
            }
        }
        mNative.onComMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onComLayout(boolean changed, int l, int t, int r, int b) {
        mNative.onComLayout(changed, l, t, r, b);
    }

    @Override
    public int getComMeasuredWidth() {
        return mNative.getComMeasuredWidth();
    }

    @Override
    public int getComMeasuredHeight() {
        return mNative.getComMeasuredHeight();
    }

    @Override
    public void comLayout(int l, int t, int r, int b) {
        // The base class gets the coordinates first, then mNative is laid out with the same ones.
        super.comLayout(l, t, r, b);
        mNative.comLayout(l, t, r, b);
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    /**
     * Each build call creates a new component from the given context and cache.
     */
    public static class Builder implements ViewBase.IBuilder {
        @Override
        public ViewBase build(VafContext context, ViewCache info) {
            return new WDVVNativeImage(context, info);
        }
    }
}
