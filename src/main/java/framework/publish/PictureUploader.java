/*
 * Uploads the thumbnail image of each asset in a list. Once every list position has a URL, it
 * writes the URLs into the shared UploadStateManager asset and reports success to the listener.
 * Each item is uploaded either as a task on uploadExecutor, when the serial_upload_pictures config
 * flag is on, or as an UploadRequest from UploadTaskFactory. Both paths end in putUrl, which
 * records the URL by position and signals the one moment the count reaches the total. Assets
 * already uploaded under their publish id reuse the stored URL. Any failure cancels outstanding
 * work and reports an error.
 */
package framework.publish;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.jalnelix.android.lib.media.CreativeConfig;
import com.jalnelix.android.lib.media.CreativeFacade;
import com.jalnelix.android.lib.media.base.AssetInterface;
import com.jalnelix.android.lib.media.base.BaseAsset;
import com.jalnelix.android.lib.media.base.ConfigUtil2;
import com.jalnelix.android.lib.media.base.MediaContext;
import com.jalnelix.android.lib.media.base.util.NetworkUtils;
import com.jalnelix.android.lib.media.upload.bean.UploadInfo;
import com.jalnelix.android.lib.media.util.MediaTrackUtil;
import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.protocol.upload.UploadResult;

import framework.upload.ImageUploader;
import framework.upload.UploadCallback;
import framework.upload.UploadExecutor;
import framework.upload.UploadRequest;
import framework.upload.UploadTaskFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PictureUploader implements UploadTask<List<AssetInterface>> {

    public static final long TIMEOUT_BYTES = 5 * 1024 * 1024;

    private boolean serialUpload = false;

    /**
     * URLs keyed by position in the input list. Its size is the number of finished positions and
     * drives both completion and progress.
     */
    private final SparseArray<String> uploadedUrls = new SparseArray<>();
    private final List<UploadRequest> uploadTasks = new ArrayList<>();
    private CreativeConfig creativeConfig;
    private UploadListener progressListener;
    private final UploadExecutor uploadExecutor = new UploadExecutor();
    /**
     * True when a video is published alongside. It silences progress, sets the video flags on the
     * result, and sends failures to callback.
     */
    private boolean isVideoMixed;
    private PublishCallback callback;

    @Override
    public void start(Context context, boolean hasVideo, final PublishCallback callback, UploadListener uploadListener,
                      CreativeConfig creativeConfig, List<AssetInterface> assetInterfaces) {
        this.progressListener = uploadListener;
        // A failed check has already reported an error through the listener stored just above,
        // which is why the listener is set first.
        if (checkParams(context, hasVideo, callback, uploadListener, creativeConfig, assetInterfaces)) {
            return;
        }

        serialUpload = ConfigUtil2.getBoolean("serial_upload_pictures",false);

        // The working config is a copy of the facade's current config; the config argument only
        // takes part in the null check.
        this.creativeConfig = CreativeFacade.getInstance().getCurrentConfig().copyConfig();
        this.isVideoMixed = hasVideo;
        this.callback = callback;
        uploadAssets(context, assetInterfaces);
    }

    private boolean checkParams(Context context, boolean hasVideo, PublishCallback callback, UploadListener uploadListener, CreativeConfig creativeConfig, List<AssetInterface> assetInterfaces) {
        if (context == null
                || creativeConfig == null
                || uploadListener == null
                ) {
            reportError("context == null || config == null || callback == null ");
            return true;
        }

        if (hasVideo && callback == null) {
            reportError("mixAsset && mixPublish == null");
            return true;
        }

        if(assetInterfaces == null || assetInterfaces.isEmpty()){
            reportError("assetInterfaces == null || assetInterfaces.isEmpty()");
            return true;
        }

        return false;
    }

    @Override
    public void cancel() {
        cancelTasks();
    }

    private void uploadAssets(Context context, List<AssetInterface> assetInterfaces) {
        if (!NetworkUtils.isConnected(context)){
            reportError("!NetworkUtils.isConnected(context)");
            return;
        }
        if (serialUpload) {
            uploadSerially(context, assetInterfaces);
        } else {
            uploadParallel(context, assetInterfaces);
        }
    }

    private void uploadSerially(final Context context, List<AssetInterface> assetInterfaces) {
        final int total = assetInterfaces.size();

        for (int i = 0; i < total; i++) {
            final AssetInterface item = assetInterfaces.get(i);
            // Items that are not a BaseAsset count as done with an empty URL, so the total can
            // still be reached. collectUrls drops the empty entry later. The parallel path follows
            // the same rule.
            if (!(item instanceof BaseAsset)) {
                if (putUrl(i, "", total)) {
                    onAllUploaded();
                }
                continue;
            }
            final BaseAsset asset = (BaseAsset) item;
            final int index = i;
            final String id = asset.getPublishId();
            // A URL stored for this publish id is reused without uploading. If this fills the last
            // position, completion runs right here on the calling thread.
            if (UploadStateManager.getInstance().hasUploaded(id)) {
                String url = UploadStateManager.getInstance().getUrl(id);
                if (putUrl(i, url, total)) {
                    onAllUploaded();
                }
                continue;
            }

            final String thumbnail = asset.getThumbnailImage();
            // Each item becomes its own task on uploadExecutor. The loop only queues them, and
            // each result is handled inside its task after uploadSync returns.
            uploadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // This callback only feeds progress and failure reporting. Success is taken
                    // from the returned result, which is why onSuccess is empty.
                    UploadResult uploadResult = ImageUploader.uploadSync(context != null ? context.getApplicationContext() : MediaContext.getContext(), creativeConfig.getScope(), thumbnail, new UploadCallback() {
                        @Override
                        public void onProgress(float progress) {
                            reportProgress(calcProgress(uploadedUrls.size(), total, progress));
                        }

                        @Override
                        public void onFailure(UploadException e) {
                            reportUploadException(e, total, index);
                            if (e != null) {
                                reportError("UploadException " +e.getCode()+" "+e.getMessage());
                            }else {
                                reportError("UploadException");
                            }

                            if (callback != null && isVideoMixed) {
                                callback.onPublishFinished();
                            }
                        }

                        @Override
                        public void onSuccess(String s, String s1) {

                        }
                    });

                    // A non-null result is stored under the publish id, so a later start reuses
                    // the URL instead of uploading again.
                    if (uploadResult != null) {
                        UploadInfo uploadInfo = new UploadInfo();
                        uploadInfo.uploaded = true;
                        if (uploadInfo.data == null) {
                            uploadInfo.data = new HashMap<>();
                        }
                        uploadInfo.data.put("pic_url", uploadResult.getUrl());
                        UploadStateManager.getInstance().putUploaded(id, uploadInfo);
                        boolean last = putUrl(index, uploadResult.getUrl(), total);
                        if (last) {
                            onAllUploaded();
                        } else {
                            reportProgress(calcProgress(uploadedUrls.size(), total, 0));
                        }
                    } else {

                        // A null result is tracked as a failure with no exception and then
                        // reported as an error, which cancels the remaining work.
                        reportUploadException(null, total, index);

                        reportError("uploadResult = null");

                        if (callback != null && isVideoMixed) {
                            callback.onPublishFinished();
                        }
                    }
                }
            });
        }

    }

    private void reportUploadException(UploadException e, int assetCount, int order){
        Map<String, Object> params = new HashMap<>();
        params.put("assetCount",assetCount);
        params.put("successCount",uploadedUrls.size());
        params.put("order",order);
        params.put("serialUpload",serialUpload);

        MediaTrackUtil.trackUploadError(e, "PicturesHandler", params);
    }


    private void uploadParallel(final Context context, List<AssetInterface> assetInterfaces) {
        final int total = assetInterfaces.size();

        for (int i = 0; i < total; i++) {
            final AssetInterface item = assetInterfaces.get(i);
            if (!(item instanceof BaseAsset)) {
                if (putUrl(i, "", total)) {
                    onAllUploaded();
                }
                continue;
            }
            final BaseAsset asset = (BaseAsset) item;
            final int index = i;
            final String id = asset.getPublishId();
            if (UploadStateManager.getInstance().hasUploaded(id)) {
                String url = UploadStateManager.getInstance().getUrl(id);
                if (putUrl(i, url, total)) {
                    onAllUploaded();
                }
            } else {

                submitUpload(context, index, total, asset.getThumbnailImage(), id);

            }
        }
    }

    /**
     * The request is kept in uploadTasks so cancelTasks can reach it. Its outcome comes back
     * through PictureUploadCallback.
     */
    private void submitUpload(Context context, final int index, final int total, String thumbnail, String id) {
        UploadRequest uploadTask = UploadTaskFactory.create(context.getApplicationContext(), creativeConfig.getScope(), thumbnail, new PictureUploadCallback(id, index, total));

        uploadTasks.add(uploadTask);
    }

    /**
     * Returns true only on the call that brings the count up to total. With total 3 and two
     * positions filled, filling the third gives before 2 and size 3, so true. Refilling a filled
     * position leaves the size unchanged, so false. The lock makes the size check and the put one
     * step.
     */
    private boolean putUrl(int index, String url, int total) {
        synchronized (uploadedUrls) {
            int before = uploadedUrls.size();
            uploadedUrls.put(index, url);
            return before < total && uploadedUrls.size() >= total;
        }
    }

    /**
     * Fills the shared asset with the non-empty URLs in input order and the video flags, then
     * marks the shared state completed before deciding whether to report success.
     */
    private void onAllUploaded() {
        if (UploadStateManager.getInstance().getUploadedAsset() == null){
            return;
        }
        List<String> urls = collectUrls();
        UploadStateManager.getInstance().getUploadedAsset().picUrls = urls;
        UploadStateManager.getInstance().getUploadedAsset().setHasVideo(isVideoMixed);
        UploadStateManager.getInstance().getUploadedAsset().setVideo(isVideoMixed);
        UploadStateManager.getInstance().setCompleted(true);
        if (shouldFinish()) {
            notifyComplete();
        }
    }

    /**
     * Without a video, the pictures alone finish the publish. In mixed mode this side finishes
     * only when the shared state is marked serial and not yet finished. Otherwise no success is
     * reported from here.
     */
    private boolean shouldFinish() {
        if (!isVideoMixed) {
            return true;
        }
        if (UploadStateManager.getInstance().isFinished() || !UploadStateManager.getInstance().isSerial()) {
            return false;
        }
        return true;
    }

    /**
     * Marks the shared state finished first, so a later shouldFinish in mixed mode returns false
     * and this success is not reported twice.
     */
    private void notifyComplete() {
        UploadStateManager.getInstance().setFinished(true);
        if (progressListener != null) {
            progressListener.onSuccess(UploadStateManager.getInstance().getUploadedAsset());
        }

        uploadExecutor.cancelAll();
    }

    /**
     * Progress goes to the listener only when pictures are published alone.
     */
    private void reportProgress(float progress) {
        if (!isVideoMixed && progressListener != null) {
            progressListener.onProgress((int) progress);
        }
    }

    /**
     * Cancels outstanding uploads before telling the listener. The call passes code 4, a fixed
     * user-facing message, and the detail string as the third argument.
     */
    private void reportError(String message) {
        cancel();
        if (progressListener != null) {
            progressListener.onError(4, "上传失败~", message);
        }
    }

    private List<String> collectUrls() {
        List<String> urls = new ArrayList<String>();
        if (uploadedUrls == null) {
            return urls;
        }
        for (int i = 0; i < uploadedUrls.size(); i++) {
            // Keys are read from 0 up to size minus one, which matches the list positions once all
            // are filled, so URLs come out in input order. A missing key gives null, which isEmpty
            // skips.
            String url = uploadedUrls.get(i);
            if (!TextUtils.isEmpty(url))
                urls.add(url);
        }
        return urls;
    }

    @Override
    public void release() {
        // Beyond cancelling, this shuts the executor down and drops the listener, callback, config
        // and recorded URLs. A later result therefore finds no listener and reports nothing.
        cancelTasks();
        uploadExecutor.shutdown();
        callback = null;
        uploadedUrls.clear();
        progressListener = null;
        creativeConfig = null;
    }

    /**
     * An exception from a request's cancel is printed and ends the loop, leaving the list
     * uncleared. The executor's tasks are cancelled in any case.
     */
    private void cancelTasks() {
        if (uploadTasks != null) {
            try {
                for (UploadRequest uploadTask : uploadTasks) {
                    uploadTask.cancel();
                }
                uploadTasks.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        uploadExecutor.cancelAll();
    }

    /**
     * @param done  完成的数量
     * @param total 总数量
     * @param pertg 进度比例
     */
    private int calcProgress(int done, int total, float pertg) {
        if (total == 0) {
            return 99;
        }

        // Each finished file is worth 1/total, and the current file adds its fraction of that
        // share, scaled to at most 99. With done 1, total 4 and progress 0.5: (0.25 + 0.125) * 99
        // = 37.125, cast to 37. A total of zero gives 99.
        return (int) ((done / (float) total + pertg * (1 / (float) total)) * 99);
    }

    class PictureUploadCallback implements UploadCallback {

        private String publishId;
        private int count;
        private int index;

        public PictureUploadCallback(String publishId, int index, int count) {
            this.publishId = publishId;
            this.count = count;
            this.index = index;
        }

        @Override
        public void onSuccess(String url, String unlockImg) {
            UploadInfo uploadInfo = new UploadInfo();
            uploadInfo.uploaded = true;
            if (uploadInfo.data == null) {
                uploadInfo.data = new HashMap<>();
            }
            uploadInfo.data.put("pic_url", url);
            UploadStateManager.getInstance().putUploaded(publishId, uploadInfo);
            // Only the call that fills the last position triggers completion; earlier calls just
            // update progress.
            if (putUrl(index, url, count)) {
                onAllUploaded();
            } else {
                reportProgress(calcProgress(uploadedUrls.size(), count, 0));
            }
        }

        @Override
        public void onProgress(float progress) {
            reportProgress(calcProgress(uploadedUrls.size(), count, progress));
        }

        /**
         * A failure cancels everything through reportError, and in mixed mode also asks the
         * callback to end the whole publish.
         */
        @Override
        public void onFailure(UploadException e) {
            reportUploadException(e, count, index);
            reportError("UploadException " +e.getCode()+" "+e.getMessage());
            if (callback != null && isVideoMixed) {
                callback.onPublishFinished();
            }
        }
    }


}
