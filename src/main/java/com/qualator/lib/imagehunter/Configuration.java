/*
 * Holds the library's settings in one mutable object: the factory that builds image loaders, image
 * hosts, an HTTP header provider, image type and progressive JPEG flags, a completion host, a
 * report object, and a JSON table of preferred image sizes. Its main logic is getRightWHQuery,
 * which turns a requested width into a width and height to request. It reads the screen metrics
 * stored by initDisplayMetrics and the JSON set through setUrlWHQueryConfig. Both must be in place
 * before the first call, because the size list parsed from the JSON is cached in mWHQueryArray and
 * never re-parsed once it is non-empty.
 */
package com.qualator.lib.imagehunter;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.qualator.lib.imagehunter.interfaces.IHttpHeadersProvider;
import com.qualator.lib.imagehunter.interfaces.IHunterFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public class Configuration {

    private IHunterFactory mHunterFactory;
    private static final Uri DEFAULT_COMPLETION_HOST_URI = Uri.parse("https://host2.cdn.example");//默认使用的补全域名
    /**
     * Starts at the default and falls back to it again whenever setCompletionHostUri receives
     * null, so it is never null.
     */
    private Uri mCompletionHostUri = DEFAULT_COMPLETION_HOST_URI;
    /**
     * Default host list; setImageServiceHosts only replaces it with a non-null, non-empty array,
     * so getImageServiceHosts never returns null or an empty array.
     */
    private String[] mImageServiceHosts = new String[]{"host1.cdn.example","host2.cdn.example","host3.cdn.example","host4.cdn.example", "host1-test.cdn.example", "host3-test.cdn.example"};
    private IHttpHeadersProvider mHeadersProvider;
    private ImageType mImageType = null;
    private boolean mImageTypeEnable = false;
    private boolean mPJPEGEnable = false;
    private JSONObject mWHQueryConfig = null;
    /**
     * Cache of the size list that parseWHQueryData picked for the current screen width; once
     * non-empty it is returned as is, so later setUrlWHQueryConfig calls have no effect on it.
     */
    private JSONArray mWHQueryArray = null;
    /**
     * Stays null until initDisplayMetrics succeeds; while it is null or has a zero size,
     * getRightWHQuery skips all scaling.
     */
    private DisplayMetrics mDisplayMetrics;
    private ImageReport mImageReport;

    public Configuration() {
    }

    public IHunterFactory getHunterFactory() {
        return mHunterFactory;
    }

    public void setHunterFactory(IHunterFactory factory) {
        this.mHunterFactory = factory;
    }

    public String[] getImageServiceHosts() {
        return mImageServiceHosts;
    }

    public void setImageServiceHosts(String[] imageServiceHosts) {
        if(imageServiceHosts != null && imageServiceHosts.length > 0 ) {
            mImageServiceHosts = imageServiceHosts;
        }
    }

    public ImageType getImageType() {
        return mImageType;
    }

    public void setImageType(ImageType type ) {
        mImageType = type;
    }

    public boolean isImageTypeEnable() {
        return mImageTypeEnable;
    }
    public void setImageTypeEnable(boolean enable) {
        mImageTypeEnable = enable;
    }


    public boolean isPJPEGEnable() {
        return mPJPEGEnable;
    }


    public void setPJPEGEnable(boolean PJPEGEnable) {
        this.mPJPEGEnable = PJPEGEnable;
    }

    public IHttpHeadersProvider getHttpHeadersProvider() {
        return mHeadersProvider;
    }

    public void setHttpHeadersProvider(IHttpHeadersProvider headersProvider) {
        // A null argument is ignored, so a provider that has been set cannot be cleared through
        // this setter.
        if(headersProvider != null ) {
            mHeadersProvider = headersProvider;
        }
    }

    /**
     * Takes effect only if no size list has been cached yet, because parseWHQueryData returns
     * mWHQueryArray first when it holds entries.
     */
    public void setUrlWHQueryConfig( JSONObject config ) {
        mWHQueryConfig = config;
    }

    public void initDisplayMetrics(Context context) {
        // Runs again only while metrics are missing or report a non-positive size, so repeated
        // calls from every ImageHunter.with are cheap once a real size is stored.
        if(mDisplayMetrics == null || mDisplayMetrics.widthPixels <= 0 || mDisplayMetrics.heightPixels <= 0 ) {
            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                // The object is assigned before getMetrics fills it, so a failure leaves a
                // zero-size DisplayMetrics and the next call retries; a null context also lands in
                // the catch through the NullPointerException.
                mDisplayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
            } catch (Exception e) {
                Log.e("ImageHunter", "init Resolution config exception");
            }
        }
    }

    /**
     * Returns {width, height}; without usable metrics it returns {orignWidth, orignWidth}
     * unchanged.
     */
    public int[] getRightWHQuery(int orignWidth, boolean isCutImage) {
        int[] size = new int[]{orignWidth, orignWidth};
        int width = 0;
        int height = 0;
        String sizeStr = null;
        if(mDisplayMetrics != null && mDisplayMetrics.widthPixels > 0 && mDisplayMetrics.heightPixels > 0) {
            width = mDisplayMetrics.widthPixels;
            height = mDisplayMetrics.heightPixels;
            // A cut image stays square; otherwise the height follows the screen ratio, e.g.
            // orignWidth 300 on a 1080x1920 screen gives 300*1920/1080 = 533.
            if(isCutImage) {
                size[1] = orignWidth;
            } else {
                size[1] = orignWidth * height/ width;
            }
            mWHQueryArray = parseWHQueryData(width, mWHQueryConfig);
            if(mWHQueryArray != null && mWHQueryArray.length() != 0) {
                int length = mWHQueryArray.length();
                // The first list entry at least as wide as orignWidth wins, so entries should be
                // in ascending order; if none is big enough, the screen-ratio size from above is
                // kept.
                for(int i = 0; i < length; i++) {
                    sizeStr = mWHQueryArray.optString(i);
                    if(sizeStr == null || sizeStr.length() == 0) {
                        continue;
                    }
                    if(isCutImage) {
                        // Cut images use only "WxH" entries and become W by W; for orignWidth 300
                        // and entries "240x240", "360x360" the result is {360, 360}.
                        if (sizeStr.contains("x")) {
                            String[] sizeArray = sizeStr.split("x");
                            if (sizeArray.length == 2) {
                                width = Integer.parseInt(sizeArray[0]);
                                if (orignWidth <= width) {
                                    size[0] = width;
                                    size[1] = width;
                                    break;
                                }
                            }
                        }
                    } else {
                        // Non-cut images use only plain width entries; with "240", "360" on a
                        // 1080x1920 screen, orignWidth 300 gives {360, 360*1920/1080 = 640}. A
                        // non-numeric entry makes Integer.parseInt throw NumberFormatException out
                        // of this method.
                        if(!sizeStr.contains("x")) {
                            int queryWidth = Integer.parseInt(sizeStr);
                            if(orignWidth <= queryWidth) {
                                size[0] = queryWidth;
                                size[1] = queryWidth * height / width;
                                break;
                            }
                        }
                    }
                }
            }
        }
        return size;
    }

    /**
     * Expects {"android":{"data":[{"resolution":"WxH","format":[...]}]}} and returns the "format"
     * array of the first data entry whose resolution width is at least the screen width; e.g.
     * screen width 1080 skips "720x1280" and takes "1080x1920".
     */
    private JSONArray parseWHQueryData(int width ,JSONObject config) {
        if(mWHQueryArray != null && mWHQueryArray.length() > 0) {
            return mWHQueryArray;
        }
        if(config == null) return null;
        JSONObject androidObj = config.optJSONObject("android");
        if(androidObj == null) return  null;
        JSONArray dataArray = androidObj.optJSONArray("data");
        if(dataArray == null || dataArray.length() == 0) return null;
        int length = dataArray.length();
        JSONObject dataObj = null;
        String resolution = null;
        JSONArray formatArray = null;
        for(int i = 0; i < length; i++) {
            dataObj = dataArray.optJSONObject(i);
            if(dataObj == null) {
                continue;
            }
            resolution = dataObj.optString("resolution");
            // Entries without an "x" in their resolution are skipped; a non-numeric part before
            // the "x" throws NumberFormatException.
            if(resolution == null || resolution.length() == 0 || !resolution.contains("x")) continue;
            if(width <= Integer.parseInt(resolution.split("x")[0])) {
                formatArray = dataObj.optJSONArray("format");
                // A matching resolution with an empty or missing format list does not stop the
                // search; the next wider entry may still match.
                if(formatArray == null || formatArray.length() <= 0) continue;
                return formatArray;
            }
        }
        return null;
    }

    public void setCompletionHostUri(Uri completionHostUri) {
        if (completionHostUri != null) {
            mCompletionHostUri = completionHostUri;
        } else {
            mCompletionHostUri = DEFAULT_COMPLETION_HOST_URI;
        }
    }

    public Uri getCompletionHostUri() {
        return mCompletionHostUri;
    }

    public ImageReport getImageReport() {
        return mImageReport;
    }

    public void setImageReport(ImageReport report) {
        mImageReport = report;
    }
}
