package melrelor.utils;

import android.content.Context;

import com.qualator.wdimage.imagelib.view.zoomable.RegionDecodeZoomableDrawee;

import melrelor.buyertip.AppUtil2;

/**
 * Picture and size helpers of the buyer tips pages; the work is done by AppUtil2.
 */
public final class UiUtils {

    private UiUtils() {
    }

    /**
     * True for a long picture (its size in the url is more than six times as tall as wide), which
     * is shown from its top.
     */
    public static boolean needsTopCrop(String url) {
        return AppUtil2.isLongImage(url);
    }

    /**
     * The url with the size parameters of the picture service.
     */
    public static String formatImageUrl(String url) {
        return AppUtil2.appendImageSizeParams(url);
    }

    public static void loadImage(RegionDecodeZoomableDrawee view, String url) {
        AppUtil2.showRegionPhoto(view, url);
    }

    public static final class Density {
        private Density() {
        }

        public static int dip2px(Context context, float dp) {
            return AppUtil2.DensityUtil.dpToPx(context, dp);
        }
    }
}
