/*
 * An image view built for Weex: it reports the natural image size for Weex measurement, forwards
 * touches to a registered Weex gesture listener, and applies a process-wide failure image.
 * FailureImages holds static settings that each new instance copies into its hierarchy during
 * construction, so later changes affect only views created afterwards. The natural size comes from
 * ImageInfo supplied through setImageInfo, falling back to the view's laid-out size.
 */
package wdb.android.vdian.com.basewx.extension.component.img;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.imagepipeline.image.ImageInfo;
import com.taobao.weex.ui.component.WXImage;
import com.taobao.weex.ui.view.gesture.WXGesture;
import com.taobao.weex.ui.view.gesture.WXGestureObservable;
import com.qualator.wdimage.imagelib.view.WdImageView;

public class WXWdImageView extends WdImageView implements WXImage.Measurable, WXGestureObservable {

    private WXGesture wxGesture;
    private ImageInfo imageInfo;

    public static class FailureImages {
        /**
         * Static and shared by every instance. A resource id and a drawable may both be set, and
         * the resource takes precedence in applyFailureImage.
         */
        private static Integer failureImageRes;
        private static Drawable failureImageDrawable;
        private static ScalingUtils.ScaleType failureScaleType;


        /**
         * Returns whether any failure image was applied. A non-null scale type selects the
         * setFailureImage overload that also sets failure scaling.
         */
        private static boolean applyFailureImage(WXWdImageView imageView) {
            if (failureScaleType != null) {
                if (failureImageRes != null) {
                    imageView.getHierarchy().setFailureImage(failureImageRes, failureScaleType);
                    return true;
                }
                if (failureImageDrawable != null) {
                    imageView.getHierarchy().setFailureImage(failureImageDrawable, failureScaleType);
                    return true;
                }
            } else {
                if (failureImageRes != null) {
                    imageView.getHierarchy().setFailureImage(failureImageRes);
                    return true;
                }
                if (failureImageDrawable != null) {
                    imageView.getHierarchy().setFailureImage(failureImageDrawable);
                    return true;
                }
            }
            return false;
        }

        public static void setFailureImageRes(Integer resId) {
            setFailureImageResAndScaleType(resId, null);
        }

        /**
         * The scale type is shared by the resource and drawable settings. setFailureImageRes
         * passes null here, which clears any scale type set earlier.
         */
        public static void setFailureImageResAndScaleType(Integer failureImage, ScalingUtils.ScaleType failureScaleType) {
            failureImageRes = failureImage;
            FailureImages.failureScaleType = failureScaleType;
        }

        public static void setFailureDrawable(Drawable failureImage) {
            setFailureDrawableAndScaleType(failureImage, null);
        }

        public static void setFailureDrawableAndScaleType(Drawable failureDrawable, ScalingUtils.ScaleType failureScaleType) {
            failureImageDrawable = failureDrawable;
            FailureImages.failureScaleType = failureScaleType;
        }
    }

    public WXWdImageView(Context context) {
        super(context);
        // Runs after super so the drawee hierarchy already exists when the failure image is
        // written into it.
        initFailureImage();
    }

    public WXWdImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFailureImage();
    }

    public WXWdImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initFailureImage();
    }

    public WXWdImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, 0);
        initFailureImage();
    }

    // applies the globally configured failure image, if any
    private void initFailureImage() {
        FailureImages.applyFailureImage(this);
    }

    @Override
    public void registerGestureListener(WXGesture wxGesture) {
        this.wxGesture = wxGesture;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = super.onTouchEvent(event);
        if (wxGesture != null) {
            result |= this.wxGesture.onTouch(this, event);
        }
        return result;
    }

    @Override
    public int getNaturalWidth() {
        // Until setImageInfo supplies decoded dimensions, the view's current width is reported,
        // which is 0 before layout.
        return imageInfo == null ? getWidth() : imageInfo.getWidth();
    }

    @Override
    public int getNaturalHeight() {
        return imageInfo == null ? getHeight() : imageInfo.getHeight();
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }
}
