/*
 * Uploads the thumbnail of each asset in a list. Once every index has a URL, it stores the URLs on
 * the shared PublishState asset and notifies the listener. start validates its arguments, then a
 * cloud flag picks serial or parallel upload. Each index is filled with one of three values: an
 * empty string for a non-BaseAsset, a URL already cached in PublishState under the asset's
 * publishId, or a fresh upload result. putUrl counts the filled slots so that exactly one
 * completion triggers onAllUploaded.
 */
package melrelor.publish;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.BaseAsset;
import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.util.NetworkUtils2;
import com.jalnelix.android.lib.media.upload.bean.UploadItem;
import com.jalnelix.android.lib.media.util.MediaEventLogger;
import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.protocol.upload.UploadResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.upload2.AsyncUploader;
import melrelor.upload2.Cancelable;
import melrelor.upload2.ImageUploader;
import melrelor.upload2.SerialExecutor;

public class PictureUploader implements Uploader<List<AssetInterface>> {

    /**
     * Keyed by asset index; size() counts filled slots, not the highest index, and an empty string
     * marks a slot with no image.
     */
    private final SparseArray<String> uploadedUrls = new SparseArray<>();
    private final List<Cancelable> pendingUploads = new ArrayList<>();
    private boolean serialUpload = false;
    private final SerialExecutor executor = new SerialExecutor();
    /**
     * True when images are published alongside a video: progress is not reported, failures also
     * reach callback, and completion waits on PublishState.
     */
    private boolean mixAsset;
    private MixPublisher callback;
    private PublishListener listener;
    private CreativeConfig creativeConfig;
    public static final long maxFileSize = 5 * 1024 * 1024;

    @Override
    public void start(Context context,
                      boolean mixAsset,
                      MixPublisher callback,
                      PublishListener listener,
                      CreativeConfig creativeConfig,
                      List<AssetInterface> assetInterfaces
    ) {
        // Stored before validation so reportFailure can still notify this listener when other
        // arguments are bad; if the listener itself is null, the failure is silent.
        this.listener = listener;
        if (validateArgs(context, mixAsset, callback, listener, creativeConfig, assetInterfaces)) return;

        serialUpload = CloudConfig2.getBoolean("serial_upload_pictures", false);
        // The creativeConfig argument is only null-checked; uploads use the scope of a copy of the
        // facade's current config.
        this.creativeConfig = CreativeFacade.getInstance().getCurrentConfig().copyConfig();
        this.mixAsset = mixAsset;
        this.callback = callback;

        uploadAll(context, assetInterfaces);
    }

    /**
     * Returns true on failure, not on success. Checks run in order, so only the first failing
     * condition is reported.
     */
    private boolean validateArgs(Context context, boolean mixAsset, MixPublisher callback, PublishListener listener, CreativeConfig creativeConfig, List<AssetInterface> assetInterfaces) {
        if (context == null || creativeConfig == null || listener == null) {
            reportFailure("context == null || config == null || callback == null ");
            return true;
        }
        if (mixAsset && callback == null) {
            reportFailure("mixAsset && mixPublish == null");
            return true;
        }

        if (assetInterfaces == null || assetInterfaces.isEmpty()) {
            reportFailure("assetInterfaces == null || assetInterfaces.isEmpty()");
            return true;
        }
        return false;
    }

    @Override
    public void stop() {
        cancelTasks();
    }

    private void uploadAll(Context context, List<AssetInterface> assetInterfaces) {
        // With no network, nothing is queued and the job fails at once.
        if (!NetworkUtils2.isNetworkConnected(context)) {
            reportFailure("!NetworkUtils.isConnected(context)");
            return;
        }

        if (serialUpload) {
            uploadSerially(context, assetInterfaces);
        } else {
            uploadInParallel(context, assetInterfaces);
        }
    }

    /**
     * 串行上传
     */
    private void uploadSerially(Context context, List<AssetInterface> assetInterfaces) {
        final int count = assetInterfaces.size();
        for (int i = 0; i < count; i++) {
            final int index = i;
            AssetInterface assetInterface = assetInterfaces.get(index);
            // A non-BaseAsset has no thumbnail to upload; an empty URL fills its slot and
            // collectUrls later drops it.
            if (!(assetInterface instanceof BaseAsset)) {
                if (putUrl(index, "", count)) onAllUploaded();
                continue;
            }

            BaseAsset assetBase = (BaseAsset) assetInterface;

            String publishId = assetBase.getPublishId();
            // A URL from an earlier attempt under the same publishId is reused, so a retry skips
            // that upload. The slot that fills the last entry finishes the job.
            if (PublishState.getInstance().isUploaded(publishId)) {
                String picUrl = PublishState.getInstance().getUploadedUrl(publishId);
                if (putUrl(index, picUrl, count)) onAllUploaded();
                continue;
            }

            final String thumbnail = assetBase.getThumbnailImage();
            // Each upload becomes one executor task; index and count are captured so each result
            // lands in its own slot whatever the finishing order.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The result is returned directly, so the callback serves only progress and
                    // errors, and the returned UploadResult is handled below.
                    UploadResult uploadResult = ImageUploader.uploadImage(
                        context != null ? context.getApplicationContext() : SdkContext.getContext(),
                        creativeConfig.getScope(),
                        thumbnail,
                        new melrelor.upload2.UploadCallback2() {
                            @Override
                            public void onProgress(float progress) {
                                reportProgress(calculateProgress(uploadedUrls.size(), count, progress));
                            }

                            @Override
                            public void onError(UploadException exception) {
                                reportUploadError(exception, count, index);
                                if (exception != null)
                                    reportFailure("UploadException " + exception.getCode() + " " + exception.getMessage());
                                else
                                    reportFailure("UploadException");
                                if (callback != null && mixAsset) {
                                    callback.onFailure();
                                }
                            }

                            @Override
                            public void onSuccess(String s, String s1) {
                            }
                        }
                    );

                    // A non-null result counts as success. Its URL is cached under publishId so a
                    // later attempt skips this upload, and then it fills this slot.
                    if (uploadResult != null) {
                        UploadItem uploadItem = new UploadItem();
                        uploadItem.success = true;
                        if (uploadItem.data == null) {
                            uploadItem.data = new HashMap<>();
                        }
                        uploadItem.data.put("pic_url", uploadResult.getUrl());
                        PublishState.getInstance().putUpload(publishId, uploadItem);

                        if (putUrl(index, uploadResult.getUrl(), count)) {
                            onAllUploaded();
                        } else {
                            reportProgress(calculateProgress(uploadedUrls.size(), count, 0));
                        }
                    } else {
                        reportUploadError(null, count, index);
                        reportFailure("uploadResult = null");
                        if (callback != null && mixAsset) {
                            callback.onFailure();
                        }
                    }
                }
            });

        }

    }

    /**
     * 图片上传失败的上报
     */
    private void reportUploadError(UploadException e, int count, int index) {
        Map<String, Object> params = new HashMap<>();
        params.put("assetCount", count);
        params.put("successCount", uploadedUrls.size());
        params.put("order", index);
        params.put("serialUpload", serialUpload);

        MediaEventLogger.logException(
                e, "PicturesHandler", params
        );
    }

    /**
     * Same slot rules as uploadSerially, but each remaining upload starts at once and completes in
     * PictureUploadCallback.
     */
    private void uploadInParallel(Context context, List<AssetInterface> assetInterfaces) {
        final int count = assetInterfaces.size();
        for (int i = 0; i < count; i++) {
            AssetInterface assetInterface = assetInterfaces.get(i);
            if (!(assetInterface instanceof BaseAsset)) {
                if (putUrl(i, "", count)) onAllUploaded();
                continue;
            }

            BaseAsset assetBase = (BaseAsset) assetInterface;

            String publishId = assetBase.getPublishId();
            if (PublishState.getInstance().isUploaded(publishId)) {
                String pic_url = PublishState.getInstance().getUploadedUrl(publishId);
                if (putUrl(i, pic_url, count)) onAllUploaded();
                continue;
            }

            String thumbnail = assetBase.getThumbnailImage();
            submitUpload(context, i, count, thumbnail, publishId);
        }
    }

    private void submitUpload(Context context, int index, int count, String thumbnail, String publishId) {
        // This path calls context directly; start has already rejected a null context.
        Cancelable cancelable = AsyncUploader
                .uploadImage(
                        context.getApplicationContext(),
                        creativeConfig.getScope(),
                        thumbnail,
                        new PictureUploadCallback(publishId, index, count)
                );
        pendingUploads.add(cancelable);
    }

    /**
     * Returns true only for the put that fills the last slot, so the caller finishes the job once.
     */
    private boolean putUrl(int index, String url, int count) {
        synchronized (uploadedUrls) {
            int before = uploadedUrls.size();
            uploadedUrls.put(index, url);
            // Example with count 3 and slots 0 and 2 filled: putting index 1 moves size from 2 to
            // 3 and returns true. A later repeat put starts from before = 3 and returns false.
            return before < count && uploadedUrls.size() >= count;
        }
    }

    private void onAllUploaded() {
        if (PublishState.getInstance().getUploadedAsset() == null) return;

        // The URLs are written to the shared UploadedAsset in index order.
        List<String> urlPicture = collectUrls();
        PublishState.getInstance().getUploadedAsset().picUrls = urlPicture;
        PublishState.getInstance().getUploadedAsset().setHasVideo(mixAsset);
        PublishState.getInstance().getUploadedAsset().setVideo(mixAsset);
        // The ready flag is recorded in PublishState before the check below, even when
        // notification is deferred.
        PublishState.getInstance().setReadyToPublish(true);
        if (isReadyToPublish()) {
            notifyPublished();
        }
    }

    /**
     * Without a video, finishing the pictures is enough. In mix mode it refuses once publishing
     * has started, which keeps onSuccess to one call; otherwise it depends on PublishState's
     * uploading flag, which this class never sets.
     */
    private boolean isReadyToPublish() {
        if (!mixAsset) {
            return true;
        }
        if (PublishState.getInstance().isPublishing()) {
            return false;
        }
        return PublishState.getInstance().isUploading();
    }

    private void notifyPublished() {
        // Set before the listener runs, so a later isReadyToPublish in mix mode returns false.
        PublishState.getInstance().setPublishing(true);
        if (listener != null) {
            listener.onSuccess(PublishState.getInstance().getUploadedAsset());
        }
        executor.clear();
    }

    private void reportProgress(float progress) {
        // Only a pictures-only publish reports progress.
        if (!mixAsset && listener != null) {
            listener.onProgress((int) progress);
        }
    }

    private void reportFailure(String e) {
        // Cancels all pending work first, so one failing image stops the rest of the batch before
        // the listener hears of it.
        stop();
        if (listener != null) {
            listener.onError(4, "上传失败~", e);
        }
    }

    private List<String> collectUrls() {
        List<String> urls = new ArrayList<>();
        if (uploadedUrls == null) return urls;
        for (int i = 0; i < uploadedUrls.size(); i++) {
            // get(i) looks up by key, and the keys are exactly the indexes 0 to count-1.
            String url = uploadedUrls.get(i);
            if (TextUtils.isEmpty(url)) continue;
            urls.add(url);
        }
        return urls;
    }

    @Override
    public void release() {
        // Unlike stop, this also shuts the executor down and drops the listener, callback, config
        // and collected URLs, so late callbacks find no listener to notify.
        cancelTasks();
        executor.shutdown();
        callback = null;
        uploadedUrls.clear();
        listener = null;
        creativeConfig = null;
    }

    private void cancelTasks() {
        try {
            if (pendingUploads != null) {
                for (Cancelable task : pendingUploads) {
                    task.cancel();
                }
                pendingUploads.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        executor.clear();
    }

    private int calculateProgress(int succeedCount, int count, float progress) {
        if (count == 0) return 99;
        // Each asset owns 1/count of a 99-point scale. Example: count 4, one slot filled, progress
        // 0.5 gives 99 * (0.25 + 0.125) = 37.125, cast to 37.
        return (int) (99f * (succeedCount / (float) count + progress * (1f / count)));
    }

    /**
     * Per-upload callback for the parallel path; it carries the slot index, the batch size and the
     * publishId used to cache the URL.
     */
    class PictureUploadCallback implements melrelor.upload2.UploadCallback2 {
        private String publishId;
        private int index;
        private int count;

        public PictureUploadCallback(String publishId, int index, int count) {
            this.publishId = publishId;
            this.index = index;
            this.count = count;
        }

        @Override
        public void onProgress(float progress) {
            reportProgress(calculateProgress(uploadedUrls.size(), count, progress));
        }

        @Override
        public void onError(UploadException e) {
            reportUploadError(e, count, index);
            reportFailure("UploadException " + e.getCode() + " " + e.getMessage());
            if (callback != null && mixAsset) {
                callback.onFailure();
            }
        }

        /**
         * Caches the URL like the serial path, then fills the slot; only the call that completes
         * the batch triggers onAllUploaded.
         */
        @Override
        public void onSuccess(String url, String s1) {
            UploadItem uploadItem = new UploadItem();
            uploadItem.success = true;
            if (uploadItem.data == null) {
                uploadItem.data = new HashMap<>();
            }
            uploadItem.data.put("pic_url", url);
            PublishState.getInstance().putUpload(publishId, uploadItem);

            if (putUrl(index, url, count)) {
                onAllUploaded();
            } else {
                reportProgress(calculateProgress(uploadedUrls.size(), count, 0));
            }
        }
    }
}
