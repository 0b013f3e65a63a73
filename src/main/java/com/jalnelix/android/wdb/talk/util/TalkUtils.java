package com.jalnelix.android.wdb.talk.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.follow.util.FollowUserConfigManaer;
import com.jalnelix.android.wdb.talk.model.ImageSize;
import com.qualator.wdimage.imagelib.fetch.FetchImgForCallback;
import com.qualator.wdimage.imagelib.fetch.WdFetcherBuilder;
import com.qualator.wdimage.imagelib.request.callback.WdImageFetchListener;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the chat module: values read from message maps, image sizes, colours, the main
 * thread and device values.
 */
public class TalkUtils {

    /** Longest side of a chat image bubble, in dp. */
    private static final int MAX_IMAGE_DP = 150;
    /** Longest side of a quoted image, in dp. */
    private static final int MAX_QUOTE_IMAGE_DP = 40;
    /** "_750_1000" before the extension, or w=750&h=1000 in the query. */
    private static final Pattern NAME_SIZE = Pattern.compile("_(\\d+)_(\\d+)[^/._]*\\.[a-zA-Z]+");

    private static Handler mainHandler;

    public interface BitmapCallback {
        void callback(Bitmap bm);
    }

    public static synchronized Handler getMainThreadHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Runs the task on the main thread; an exception it throws is logged, not raised.
     */
    public static void postTaskSafely(final Runnable task) {
        if (task == null) {
            return;
        }
        getMainThreadHandler().post(() -> {
            try {
                task.run();
            } catch (Throwable t) {
                UserSession.INSTANCE.getLogger().e("postTaskSafely", t);
            }
        });
    }

    /**
     * 0 when the key is missing or holds no integer.
     */
    public static int safeGetInteger(Map<String, ?> map, String key) {
        if (map == null) {
            return 0;
        }
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    /**
     * 0 when the key is missing or holds no integer.
     */
    public static long safeGetLong(Map<String, ?> map, String key) {
        if (map == null) {
            return 0;
        }
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    /**
     * The colour with its alpha set to alpha (0 to 1) of full.
     */
    public static int getColorWithAlpha(int color, float alpha) {
        int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        return Color.argb(a, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * Counts of ten thousand and more in units of "w" (1.2w), below that as they are.
     */
    public static String getWNum(long num, boolean oneDecimal) {
        if (num < 10000) {
            return String.valueOf(num);
        }
        if (oneDecimal) {
            String text = String.format(Locale.US, "%.1f", num / 10000f);
            if (text.endsWith(".0")) {
                text = text.substring(0, text.length() - 2);
            }
            return text + "w";
        }
        return (num / 10000) + "w";
    }

    public static Drawable bitmapToDrawable(Resources resources, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(resources, bitmap);
    }

    /**
     * Width and height of an image: a local file's own bounds, a remote one's from its name
     * ("_750_1000.jpg") or its w/h query; 0 each when unknown, ratio 1 then.
     */
    public static ImageSize getImgAspectRatio(String url) {
        ImageSize size = new ImageSize();
        size.ratio = 1f;
        if (TextUtils.isEmpty(url)) {
            return size;
        }
        if (url.startsWith("http")) {
            Uri uri = Uri.parse(url);
            int w = parseInt(uri.getQueryParameter("w"));
            int h = parseInt(uri.getQueryParameter("h"));
            if ((w <= 0 || h <= 0) && uri.getPath() != null) {
                Matcher matcher = NAME_SIZE.matcher(uri.getPath());
                if (matcher.find()) {
                    w = parseInt(matcher.group(1));
                    h = parseInt(matcher.group(2));
                }
            }
            size.width = Math.max(w, 0);
            size.height = Math.max(h, 0);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(url.startsWith("file://") ? url.substring(7) : url, options);
            size.width = Math.max(options.outWidth, 0);
            size.height = Math.max(options.outHeight, 0);
        }
        if (size.width > 0 && size.height > 0) {
            size.ratio = size.width * 1f / size.height;
        }
        return size;
    }

    /** Size of an image in a chat bubble. */
    public static ImageSize getImageSize(String url) {
        return fit(getImgAspectRatio(url), MAX_IMAGE_DP);
    }

    /** Size of a quoted image above the input or in a quoting message. */
    public static ImageSize getQuoteImageSize(String url) {
        return fit(getImgAspectRatio(url), MAX_QUOTE_IMAGE_DP);
    }

    /**
     * The longer side becomes maxDp, the other follows the ratio.
     */
    private static ImageSize fit(ImageSize size, int maxDp) {
        int max = AppUtil.DensityUtil.dip2px(AppUtil.getAppContext(), maxDp);
        float ratio = size.ratio > 0 ? size.ratio : 1f;
        if (ratio >= 1f) {
            size.width = max;
            size.height = Math.max(1, Math.round(max / ratio));
        } else {
            size.height = max;
            size.width = Math.max(1, Math.round(max * ratio));
        }
        size.ratio = ratio;
        return size;
    }

    /**
     * Fetches the image and hands on a width x height bitmap cut from its centre, on the main
     * thread; null when it can't be had.
     */
    public static void loadFrontImg(String url, final int width, final int height, final BitmapCallback callback) {
        if (callback == null) {
            return;
        }
        if (TextUtils.isEmpty(url) || width <= 0 || height <= 0) {
            postTaskSafely(() -> callback.callback(null));
            return;
        }
        try {
            WdFetcherBuilder.newBuilderWithString(url)
                    .setCallBack(new WdImageFetchListener() {
                        @Override
                        public void onFetchSuccess(String u, Bitmap bitmap) {
                            final Bitmap front = centerCrop(bitmap, width, height);
                            postTaskSafely(() -> callback.callback(front));
                        }

                        @Override
                        public void onFetchFailed(String u) {
                            postTaskSafely(() -> callback.callback(null));
                        }

                        @Override
                        public void onCanceled(String u) {
                            postTaskSafely(() -> callback.callback(null));
                        }
                    })
                    .setFetchBehavior(new FetchImgForCallback())
                    .build()
                    .performFetch();
        } catch (Exception e) {
            UserSession.INSTANCE.getLogger().e("loadFrontImg", e);
            postTaskSafely(() -> callback.callback(null));
        }
    }

    private static Bitmap centerCrop(Bitmap src, int width, int height) {
        if (src == null || src.isRecycled() || src.getWidth() <= 0 || src.getHeight() <= 0) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        float scale = Math.max(width * 1f / src.getWidth(), height * 1f / src.getHeight());
        int cropW = Math.round(width / scale);
        int cropH = Math.round(height / scale);
        int left = (src.getWidth() - cropW) / 2;
        int top = (src.getHeight() - cropH) / 2;
        new Canvas(out).drawBitmap(src, new Rect(left, top, left + cropW, top + cropH), new Rect(0, 0, width, height), null);
        return out;
    }

    /**
     * A send refused for lack of real-name certification: opens the certification page of this
     * app when the user isn't certified yet.
     */
    public static void checkRealCertify(Context context) {
        Context ctx = context != null ? context : AppUtil.getAppContext();
        if (ctx == null || FollowUserConfigManaer.isRealCertify(ctx)) {
            return;
        }
        String url = FollowUserConfigManaer.getRealCertifyUrl(ctx);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(ctx.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(ctx.getPackageManager()) != null) {
            ctx.startActivity(intent);
        }
    }

    public static String getDeviceId() {
        Context ctx = AppUtil.getAppContext();
        String id = ctx == null ? null : Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * The first IPv4 address of a network interface that is up and not loopback, "" if none.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            UserSession.INSTANCE.getLogger().w("getLocalIpAddress fail:" + e.getMessage());
        }
        return "";
    }

    private static int parseInt(String text) {
        if (TextUtils.isEmpty(text)) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
