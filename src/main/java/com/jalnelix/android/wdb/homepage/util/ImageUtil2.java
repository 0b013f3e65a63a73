/*
 * Loads images into Fresco SimpleDraweeViews and works out image aspect ratios from their URLs.
 * loadImageWithScaleType picks a scale type only after the image arrives, from its real size.
 * getAspectRatio first uses the width and height that WdImageUrl finds in the path, and falls back
 * to parsing them from underscore-separated parts of the name. Every ratio is width plus 0.5 over
 * height, with 1 as the default.
 */
package com.jalnelix.android.wdb.homepage.util;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.qualator.wdimage.imagelib.widget.WdImageUrl;

/**
 * @Desc Fresco加载图片
 */

public class ImageUtil2 {
    /**
     * 图片宽高两种方式，可根据UI高度定来确定是高度定还是宽度定
     * 这里使用宽度定的方式
     *
     * @param img
     * @param url
     * @param viewHeight 控件高
     * @param viewWidth 控件宽
     */
    public static void loadImageWithScaleType(final SimpleDraweeView img, String url, final int viewHeight,
                                        final int viewWidth) {
        // The scale type can only be chosen in onFinalImageSet, once the decoded image's size is
        // known.
        BaseControllerListener controllerListener = new BaseControllerListener() {
            @Override
            public void onFinalImageSet(String id, Object o, Animatable animatable) {
                updateScaleType(id, (ImageInfo) o, animatable);
            }

            public void updateScaleType(String id, ImageInfo imageInfo, Animatable animatable) {
                if (imageInfo == null) {
                    return;
                }
                int originalHeight = imageInfo.getHeight();
                int originalWidth = imageInfo.getWidth();
                // Height the image would have when scaled to the view's width. For a 300×200 view
                // and a 600×500 image, the target is 250, which is above 200, so the image is
                // center-cropped.
                int targetHeight = (viewWidth * originalHeight) / originalWidth;
                if (targetHeight > viewHeight) {// 比控件高，CenterCrop适配
                    ((GenericDraweeHierarchy) img.getHierarchy()).setActualImageScaleType(ScalingUtils
                            .ScaleType.CENTER_CROP);
                } else {// 比控件矮，FitCenter适配，居中显示
                    ((GenericDraweeHierarchy) img.getHierarchy()).setActualImageScaleType(ScalingUtils
                            .ScaleType.FIT_CENTER);
                }
            }
        };
        DraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(controllerListener)
                .setUri(Uri.parse(url)).build();
        img.setController(controller);
    }

    /**
     * 获取宽比高的比例
     * @param url
     * @return
     */
    public static float getAspectRatio(String url) {
        // A ratio of 1 is returned for an empty URL and for equal width and height.
        float aspectRatio = 1;
        if (TextUtils.isEmpty(url)) {
            return aspectRatio;
        }
        WdImageUrl wdImageUrl = WdImageUrl.from(url);
        int imageWidth = wdImageUrl.getWidthInPath();
        int imageHeight = wdImageUrl.getHeightInPath();
        if (imageWidth != 0 && imageHeight != 0) {
            if (imageWidth != imageHeight) {
                // The 0.5 is added before dividing: 800×600 gives 800.5 / 600 ≈ 1.334.
                aspectRatio = (imageWidth + 0.5f) / imageHeight;
            }
        } else {
            // Used when the path gives no size, shown by either dimension being 0.
            aspectRatio = parseAspectRatioFromName(url);
        }
        return aspectRatio;
    }

    public static String toUrl(String url) {
        // Returns its argument unchanged.
        return url;
    }

    public static float parseAspectRatioFromName(String url) {
        if (TextUtils.isEmpty(url))
            return 1f;

        // Fewer than 3 parts, or more than 5, give 1.
        String[] splitStr = url.split("_");
        if (splitStr == null || splitStr.length <= 2)
            return 1f;
        int valuePos = -1;
        // With 3 or 4 parts, the numbers are parts 1 and 2, as in "x_800_600.jpg" or
        // "x_800_600_y.jpg". With 5 parts they are the last two, parts 3 and 4.
        if (splitStr.length == 3 || splitStr.length == 5) {
            valuePos = splitStr.length - 2;
        } else if (splitStr.length == 4) {
            valuePos = splitStr.length - 3;
        }
        if (valuePos == -1)
            return 1f;
        int left = 1;
        int right = 1;
        try {
            left = Integer.parseInt(splitStr[valuePos]);
            // Any extension after a dot is dropped, so "600.jpg" yields 600. Non-numeric parts
            // throw and give 1.
            right = Integer.valueOf(splitStr[valuePos + 1].split("\\.")[0]);
        } catch (Exception e) {
            e.printStackTrace();
            return 1f;
        }

        float aspectRatio = (left + 0.5f) / right;
        return aspectRatio;
    }
}
