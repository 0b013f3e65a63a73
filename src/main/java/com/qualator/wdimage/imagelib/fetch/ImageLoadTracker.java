/*
 * Listens for a Fresco controller's final image and sends a trace event when the image is large.
 * An image counts as large when its encoded byte size is over a threshold. A separate test
 * compares its pixel area with twice the view's area. Both results are combined into a type code.
 * The event carries the sizes, both URLs, the current page and a path of the view's ancestor class
 * names.
 */
package com.qualator.wdimage.imagelib.fetch;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.view.View;
import android.view.ViewParent;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.bean.TraceInfo;

import java.util.HashMap;
import java.util.Map;

public class ImageLoadTracker extends BaseControllerListener {
    /**
     * 200 * 4 * 1024 = 819,200 bytes.
     */
    private static final double LARGE_IMAGE_BYTES = 200 * 4 * 1024;//大图大小
    private Uri finalUrl;
    private Uri originalUrl;
    private View view;

    @Override
    public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
        // Assumes the listener only receives ImageInfo objects.
        reportImageLoad(id, (ImageInfo) imageInfo, animatable);
    }

    public ImageLoadTracker(View view, Uri originalUrl, Uri finalUrl) {
        this.view = view;
        this.originalUrl = originalUrl;
        this.finalUrl = finalUrl;
    }

    @Override
    public void onSubmit(String id, Object callerContext) {
        super.onSubmit(id, callerContext);
    }

    public void reportImageLoad(String id, ImageInfo imageInfo, Animatable animatable) {
        // The superclass is notified first, so a null image still reaches it before the early
        // return.
        super.onFinalImageSet(id, imageInfo, animatable);
        if (imageInfo == null) {
            return;
        }
        //获取大图信息
        try {
            // A view that has not been laid out has zero size, so any non-empty image then passes
            // the pixel test.
            double viewWidth = view.getWidth();
            double viewHeight = view.getHeight();
            double imageSize = 0;
            boolean isLargeImg = false;
            int largeType = -1;
            if (imageInfo instanceof CloseableImage) {
                CloseableImage closeableImage = (CloseableImage) imageInfo;
                final Map<String, Object> extras = closeableImage.getExtras();
                if (extras != null) {
                    try {
                        // A missing "encoded_size" unboxes null and throws; the catch leaves
                        // imageSize at 0, so the image is not large.
                        imageSize = (Integer) extras.get("encoded_size");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                isLargeImg = imageSize > LARGE_IMAGE_BYTES;
                if (isLargeImg) {
                    largeType = 0;
                }
            }
            //阈值：图片大小（默认设置为2倍）
            if (imageInfo.getWidth() * imageInfo.getHeight() > 2 * viewWidth * viewHeight) {
                if (largeType == 0) {
                    //另外一种大图
                    largeType = 2;
                } else {
                    largeType = 1;
                }
            }
            if (isLargeImg) {
                TraceInfo.TraceBuilder traceBuilder;
                String page = WDUT.getCurPage();
                traceBuilder = new TraceInfo.TraceBuilder()
                        .setArg1(String.valueOf(imageSize))
                        .setArg2(String.valueOf(largeType))
                        .setArg3("view=" + viewWidth + "*" + viewHeight + "-image=" + imageInfo.getWidth() + "*" + imageInfo.getHeight())
                        .setEventId(3123)
                        .setPage(page);
                HashMap<String, String> extraMap = new HashMap<>();
                extraMap.put("original_url", originalUrl == null ? "" : originalUrl.toString());
                extraMap.put("final_url", finalUrl == null ? "" : finalUrl.toString());
                extraMap.put("source", "0");
                extraMap.put("reffer", page);
                extraMap.put("id", getViewPath(view));
                traceBuilder.setArgs(extraMap);
                WDUT.commitEvent(traceBuilder);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the simple class names of the ancestors, starting at the direct parent, each followed
     * by "@", for example "FrameLayout@LinearLayout@". It stops at the root or before the first
     * ancestor whose name contains DecorView. A null or detached view gives "".
     */
    private String getViewPath(View view) {
        if (view == null) {
            return "";
        }
        StringBuilder pathBuilder = new StringBuilder();
        ViewParent parent = view.getParent();
        if (parent == null) {
            return "";
        }
        do {
            pathBuilder.append(parent.getClass().getSimpleName()).append("@");
            parent = parent.getParent();
        } while (parent != null && !parent.getClass().getSimpleName().contains("DecorView"));
        return pathBuilder.toString();
    }

}
