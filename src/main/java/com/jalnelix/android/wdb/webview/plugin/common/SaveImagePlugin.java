/*
 * Saves an image to the gallery for two bridge actions, which differ only in the request key that
 * holds the image address. handle routes both to processImageRequest, which checks the request and
 * then does one of two things. Without a usable qrConfig, it passes the image straight to
 * ImageDownloadUtils. With a qrConfig of type 1 to 3, it composes a poster: on the IO executor it
 * decodes a downsampled source image, an optional avatar and the app logo, has PosterRenderer draw
 * them, and encodes the result as a PNG data URI. It then switches to the main executor to show a
 * preview or save directly. The Activity is held through a WeakReference and its liveness is
 * checked between slow steps; a closed page fails the request.
 */
package com.jalnelix.android.wdb.webview.plugin.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.wdb.webview.R;
import com.jalnelix.android.wdb.webview.plugin.BaseActivityPlugin;
import com.jalnelix.android.wdb.webview.plugin.common.PosterRenderer.PosterInfo;
import com.jalnelix.android.wdb.webview.util.ImageDownloadUtils;
import com.jalnelix.login.WdLogin;
import com.qualator.lib.wdjsbridge.annotation.JSBridgeInject;
import com.qualator.lib.wdjsbridge.interfaces.ICallback;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles "saveImage"/"saveImageToAlbum" JSBridge requests. Optionally renders
 * a poster (qrConfig present and valid) before persisting to the gallery.
 */
@JSBridgeInject
public class SaveImagePlugin extends BaseActivityPlugin {

    private static final String TAG = "SaveImagePlugin";

    public SaveImagePlugin(Context context) {
        super(context);
    }

    @Override
    public List<String> identifiers() {
        // Both action names are handled by this plugin; handle tells them apart by name.
        List<String> identifiers = new ArrayList<>();
        identifiers.add("saveImage");
        identifiers.add("saveImageToAlbum");
        return identifiers;
    }

    @Override
    public void handle(String action, JSONObject params, ICallback callback) {
        // saveImage reads the address from img_url and saveImageToAlbum from url; any other action
        // name gets no reply.
        if ("saveImage".equals(action)) {
            processImageRequest("img_url", params, callback);
        } else if ("saveImageToAlbum".equals(action)) {
            processImageRequest("url", params, callback);
        }
    }

    private void processImageRequest(String urlKey, JSONObject input, ICallback output) {
        if (input == null) {
            output.onFail("参数不合法");
            return;
        }

        String imageSource = input.optString(urlKey);
        // internal must be exactly 1 to keep the original quality. showToast defaults to 1, so the
        // success toast stays on unless the caller sends some other number.
        boolean keepOriginalQuality = input.optInt("internal", 0) == 1;
        boolean showSuccessToast = input.optInt("showToast", 1) == 1;

        if (TextUtils.isEmpty(imageSource)) {
            output.onFail("图片地址为空");
            return;
        }

        // A qrConfig key that is present but not a JSON object leaves qrConfigJson null. An object
        // that fromJson rejects leaves qrConfig null. Both cases fail below, so only an absent key
        // or an accepted object get past this check.
        JSONObject qrConfigJson = input.optJSONObject("qrConfig");
        PosterInfo qrConfig = PosterInfo.fromJson(qrConfigJson);
        boolean hasQrConfigJson = input.has("qrConfig");
        boolean invalidQrConfig = (hasQrConfigJson && qrConfigJson == null)
                || (qrConfigJson != null && qrConfig == null);
        if (invalidQrConfig) {
            output.onFail("qrConfig参数不合法");
            return;
        }
        // A valid qrConfig whose type is outside 1 to 3 is not an error: the image is then saved
        // plainly, as if no qrConfig had been sent.
        boolean composePoster = qrConfig != null && isValidQrType(qrConfig.type);

        if (!composePoster) {
            saveOrDownloadImage(imageSource, input, keepOriginalQuality, showSuccessToast, output);
            return;
        }
        // Data URIs are used as they are; for URLs the original flag may strip the query and
        // fragment before the poster download.
        if (!ImageDownloadUtils.isImageString(imageSource)) {
            imageSource = resolveImageUrl(imageSource, input);
        }

        // The background task holds the Activity only weakly, so it can tell when the page has
        // gone instead of keeping it reachable.
        composeQrImage(imageSource, qrConfig,
                new WeakReference<Activity>(getActivity()),
                keepOriginalQuality, showSuccessToast, output);
    }

    /**
     * Saves the given image (URL or base64 data) without composing a poster.
     */
    private void saveOrDownloadImage(String imageSource,
                                     JSONObject input,
                                     boolean keepOriginalQuality,
                                     boolean showSuccessToast,
                                     ICallback output) {
        // Data URI strings go straight to the gallery saver; everything else is treated as a URL.
        if (ImageDownloadUtils.isImageString(imageSource)) {
            saveImageToGallery(getActivity(), imageSource, keepOriginalQuality, showSuccessToast, output);
            return;
        }

        String resolvedUrl = imageSource;
        // If rewriting the URL throws, the raw address is saved instead of failing the request.
        try {
            resolvedUrl = resolveImageUrl(imageSource, input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        saveImageToGallery(getContext(), resolvedUrl,
                keepOriginalQuality, showSuccessToast, output);
    }

    /**
     * With original=true the URL is rebuilt from scheme, authority and path only, which drops the
     * query and fragment. For example, a host path a.jpg with ?w=200#x becomes just the host path
     * a.jpg. Without the flag the input comes back unchanged.
     */
    private String resolveImageUrl(String rawUrl, JSONObject input) {
        if (!input.optBoolean("original", false)) {
            return rawUrl;
        }
        Uri uri = Uri.parse(rawUrl);
        return new Uri.Builder()
                .scheme(uri.getScheme())
                .authority(uri.getAuthority())
                .path(uri.getPath())
                .build()
                .toString();
    }

    /**
     * Dispatch: decode original image + assets, compose the poster bitmap, then
     * either show a preview dialog or save the encoded bitmap directly.
     */
    private void composeQrImage(final String imageSource,
                                final PosterInfo qrConfig,
                                final WeakReference<Activity> activityRef,
                                final boolean keepOriginalQuality,
                                final boolean showSuccessToast,
                                final ICallback output) {
        VExecutorManager.INSTANCE.io().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Liveness is checked before the download, after it and after composing,
                    // because each step can be slow and the page may close meanwhile. These
                    // failures are posted to the main thread.
                    if (!isActivityAlive(activityRef.get())) {
                        notifyFailOnMain(output, "页面已关闭，无法保存图片");
                        return;
                    }
                    // 750 is the target width handed to calcInSampleSize, so large sources are
                    // decoded at a power-of-two fraction of their size that stays at least that
                    // wide.
                    final Bitmap img = decodeSampledBitmap(imageSource, 750);
                    if (img == null) {
                        notifyFailOnMain(output, "原图下载失败");
                        return;
                    }
                    if (!isActivityAlive(activityRef.get())) {
                        notifyFailOnMain(output, "页面已关闭，无法保存图片");
                        return;
                    }

                    // Only type 1 uses an avatar. A missing or undecodable avatar becomes null
                    // here rather than failing the request.
                    PosterInfo data = withUserInfo(qrConfig);
                    Bitmap avatar = data.type == 1
                            ? decodeBitmapSafely(data.avatarUrl, 108) : null;
                    // The logo is required: without it the request fails even though the source
                    // image decoded.
                    Bitmap appLogo = loadAppLogo();
                    if (appLogo == null) {
                        notifyFailOnMain(output, "二维码Logo加载失败");
                        return;
                    }

                    final Bitmap composed = PosterRenderer.composePoster(img, data, avatar, appLogo);
                    if (composed == null) {
                        notifyFailOnMain(output, "图片合成失败");
                        return;
                    }
                    if (!isActivityAlive(activityRef.get())) {
                        notifyFailOnMain(output, "页面已关闭，无法保存图片");
                        return;
                    }
                    // Encoding runs on the IO thread before the switch to the main thread. If
                    // compress fails, its IllegalStateException lands in the catch below.
                    final String encodedData = encodeToDataUri(composed);
                    VExecutorManager.INSTANCE.main().execute(new Runnable() {
                        @Override
                        public void run() {
                            // act may be null or finishing by now. Both branches check liveness
                            // again before using it, and fail the request if the page closed.
                            Activity act = activityRef.get();
                            if (PosterRenderer.isPreview(data)) {
                                // Preview mode: show the poster, save once the dialog is dismissed.
                                showImageDialog(act, composed, encodedData,
                                        keepOriginalQuality, showSuccessToast, output);
                            } else {
                                // Direct save: no user interaction needed.
                                saveImageIfActive(act, encodedData,
                                        keepOriginalQuality, showSuccessToast, output);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any exception in the task, including network errors from decoding, ends as a
                    // failure with its message appended.
                    notifyFailOnMain(output, "图片合成失败：" + e.getMessage());
                }
            }
        });
    }

    /**
     * Preview mode: shows the composed bitmap in a dialog. The image is saved
     * once the dialog is dismissed, or right away if it cannot be shown.
     */
    private void showImageDialog(final Activity activity,
                                 final Bitmap bitmap,
                                 final String encodedData,
                                 final boolean keepOriginalQuality,
                                 final boolean showSuccessToast,
                                 final ICallback output) {
        // handled lets the save run at most once, even though the dismiss listener and several
        // error paths below can all call onCancel.
        final AtomicBoolean handled = new AtomicBoolean(false);
        final Runnable onCancel = new Runnable() {
            @Override
            public void run() {
                if (handled.compareAndSet(false, true)) {
                    saveImageIfActive(activity, encodedData,
                            keepOriginalQuality, showSuccessToast, output);
                }
            }
        };
        // A dead Activity skips the dialog; saveImageIfActive then reports the closed page as a
        // failure instead of saving.
        if (!isActivityAlive(activity)) {
            onCancel.run();
            return;
        }
        AlertDialog dialog = null;
        try {
            ImageView imageView = new ImageView(activity);
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(bitmap);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog = new AlertDialog.Builder(activity)
                    .setView(imageView)
                    .create();
            // Tapping outside dismisses the dialog, and every dismissal, whatever its cause,
            // triggers the save through the listener.
            dialog.setCanceledOnTouchOutside(true);
            final AlertDialog finalDialog = dialog;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dismissedDialog) {
                    onCancel.run();
                }
            });
            dialog.show();
            if (finalDialog.getWindow() != null) {
                try {
                    // The dialog is 90% of the screen width, e.g. 972 px on a 1080 px wide
                    // display; its height follows the image because the ImageView adjusts its
                    // bounds.
                    int width = (int) (activity.getResources().getDisplayMetrics()
                            .widthPixels * 0.9f);
                    finalDialog.getWindow().setLayout(
                            width, ViewGroup.LayoutParams.WRAP_CONTENT);
                } catch (Exception ignored) {
                    // Sizing failed: dismissing triggers the save.
                    finalDialog.dismiss();
                }
            }
        } catch (Exception e) {
            // Dialog creation or show failed: dismiss it if it is showing (which
            // triggers the save), otherwise save directly.
            if (dialog != null && dialog.isShowing()) {
                // If dismiss itself throws, the listener may not have run, so onCancel is called
                // directly; handled stops a second save if it did run.
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                    onCancel.run();
                }
            } else {
                onCancel.run();
            }
        }
    }

    /**
     * This is the last check on both poster paths: a null, finishing or destroyed Activity fails
     * with a page-closed message instead of saving.
     */
    private void saveImageIfActive(Activity activity,
                                   String imageSource,
                                   boolean keepOriginalQuality,
                                   boolean showSuccessToast,
                                   ICallback output) {
        if (!isActivityAlive(activity)) {
            output.onFail("页面已关闭，无法保存图片");
            return;
        }
        saveImageToGallery(activity, imageSource,
                keepOriginalQuality, showSuccessToast, output);
    }

    /**
     * isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
     */
    private static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < 17 || !activity.isDestroyed());
    }

    /**
     * For avatar type with no explicit avatar/nickname, fills them from the
     * logged-in user's info.
     */
    private PosterInfo withUserInfo(PosterInfo qrConfig) {
        // Other types come back as the same object; only type 1 gets a fresh PosterInfo with its
        // avatar and nickname filled in.
        if (qrConfig.type != 1) return qrConfig;
        String avatar = qrConfig.avatarUrl;
        String nickname = qrConfig.nickname;
        try {
            if (TextUtils.isEmpty(avatar)) {
                avatar = WdLogin.getInstance().getUserInfo().info.headImgUrl;
            }
            if (TextUtils.isEmpty(nickname)) {
                nickname = WdLogin.getInstance().getUserInfo().info.nickName;
            }
        } catch (Exception ignored) {
            // User info unavailable: keep the given values.
        }
        // All other fields are copied over, with preview passed back as 1 or 0 because create
        // takes it as a number.
        return PosterInfo.create(
                qrConfig.type,
                qrConfig.qrCodeUrl,
                avatar,
                nickname,
                qrConfig.description,
                qrConfig.text,
                qrConfig.title,
                qrConfig.subtitle,
                qrConfig.preview ? 1 : 0);
    }

    /** Decodes the image, returning null when the source is empty or decoding fails. */
    private static Bitmap decodeBitmapSafely(String url, int maxWidth) {
        try {
            if (TextUtils.isEmpty(url)) return null;
            return decodeSampledBitmap(url, maxWidth);
        } catch (Exception e) {
            return null;
        }
    }

    /** Loads the wdb_webview_common_app_logo resource for QR overlay. */
    private Bitmap loadAppLogo() {
        // A decode error becomes null, which composeQrImage reports as a logo failure.
        try {
            return BitmapFactory.decodeResource(getContext().getResources(),
                    R.drawable.wdb_webview_common_app_logo);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Two-pass decode: the first pass reads the image size, the second pass decodes
     * a downsampled bitmap close to maxWidth. Handles base64 data URIs and network URLs.
     */
    private static Bitmap decodeSampledBitmap(String src, int maxWidth) throws Exception {
        // A data URI is split at its first comma and everything after it is base64-decoded; a
        // string with no comma gives null.
        if (ImageDownloadUtils.isImageString(src)) {
            int comma = src.indexOf(',');
            if (comma < 0) return null;
            return decodeBytesSampled(Base64.decode(src.substring(comma + 1), Base64.DEFAULT), maxWidth);
        }
        // This first download only fills outWidth and outHeight. The URL is then fetched a second
        // time with the computed sample size.
        BitmapFactory.Options probe = new BitmapFactory.Options();
        downloadBitmap(src, probe);
        // Zero or negative dimensions mean the response was not a decodable image, so no second
        // download is made.
        if (probe.outWidth <= 0 || probe.outHeight <= 0) return null;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = calcInSampleSize(probe.outWidth, maxWidth);
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return downloadBitmap(src, opts);
    }

    private static Bitmap decodeBytesSampled(byte[] data, int maxWidth) {
        BitmapFactory.Options probe = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the image header, so this pass fills the size without
        // allocating pixels.
        probe.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, probe);
        if (probe.outWidth <= 0 || probe.outHeight <= 0) return null;

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = calcInSampleSize(probe.outWidth, maxWidth);
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    private static Bitmap downloadBitmap(String url, BitmapFactory.Options opts) throws Exception {
        // Each call opens its own connection with 15-second connect and read timeouts. An HTTP
        // error status makes getInputStream throw, and the exception propagates to the caller.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15_000);
        conn.setReadTimeout(15_000);
        conn.setDoInput(true);
        try {
            InputStream in = conn.getInputStream();
            // The stream and the connection are closed in nested finally blocks, so both are
            // released even when decoding throws.
            try {
                return BitmapFactory.decodeStream(in, null, opts);
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }

    /** Largest power-of-two sample size that keeps the sampled width at or above the target. */
    private static int calcInSampleSize(int rawWidth, int targetWidth) {
        // Doubles the sample size while the halved width still reaches the target. For rawWidth
        // 3000 and target 750: 1500 gives 2, 750 gives 4, and 375 stops, so the result is 4 and
        // the decoded width is 750. Any source narrower than 1500 stays at 1.
        int sampleSize = 1;
        while (rawWidth / (sampleSize * 2) >= targetWidth) {
            sampleSize *= 2;
        }
        return sampleSize;
    }

    /** Encodes the composed bitmap as a base64 PNG data URI for downstream consumers. */
    private static String encodeToDataUri(Bitmap bitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so compress ignores the quality of 100. NO_WRAP keeps the base64 text
        // on a single line inside the data URI.
        if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes)) {
            throw new IllegalStateException("Unable to encode composite image");
        }
        return "data:image/png;base64,"
                + Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    private void saveImageToGallery(Context context,
                                    String imageSource,
                                    boolean keepOriginalQuality,
                                    boolean showSuccessToast,
                                    final ICallback output) {
        // Results from saveImageData are mapped onto the bridge callback: the success path returns
        // the saved file path and the error path returns the reason string.
        ImageDownloadUtils.saveImageData(context, imageSource, keepOriginalQuality,
                showSuccessToast, new ImageDownloadUtils.SaveCallback() {
                    @Override
                    public void onSuccess3(String filePath) {
                        JSONObject result = new JSONObject();
                        try {
                            // A JSON error here is only printed; onSuccess still runs, with an
                            // object that may lack filePath.
                            result.put("filePath", filePath);
                        } catch (JSONException exception) {
                            exception.printStackTrace();
                        }
                        output.onSuccess(result);
                    }

                    @Override
                    public void onError(String reason) {
                        output.onFail(reason);
                    }
                });
    }

    /**
     * Delivers a failure to the callback on the main thread.
     */
    private static void notifyFailOnMain(final ICallback output, final String reason) {
        // The IO task uses this so its failures reach ICallback on the main executor, the same
        // place the direct-save paths call it from.
        VExecutorManager.INSTANCE.main().execute(new Runnable() {
            @Override
            public void run() {
                output.onFail(reason);
            }
        });
    }

    /** qrConfig types 1 to 3 are supported. */
    private boolean isValidQrType(int type) {
        return type >= 1 && type <= 3;
    }

    @Override
    public String module() {
        // This is the bridge module name the plugin registers under; every plugin in this package
        // returns the same value.
        return "WDJSBridge";
    }
}
