/*
 * Holds process-wide publish state shared by the uploaders: a map of finished uploads by
 * publishId, the UploadedAsset being filled, and three flags for uploading, ready-to-publish and
 * publishing. The upload map must be installed through setUploads before putUpload records
 * anything. reset clears all of it between publishes.
 */
package melrelor.publish;

import com.jalnelix.android.lib.media.upload.bean.UploadItem;
import com.jalnelix.android.lib.media.upload.bean.UploadedAsset;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PublishState {

    private static PublishState instance = new PublishState();

    public static PublishState getInstance() {
        if (instance == null) {
            instance = new PublishState();
        }
        return instance;
    }

    /**
     * Null until setUploads runs; until then, putUpload does nothing and isUploaded answers false
     * for every publishId.
     */
    private Map<String, UploadItem> uploads;

    public void setUploads(Map<String, UploadItem> uploads) {
        // The caller's map is used directly, so reset later clears that same map; null installs an
        // empty HashMap.
        this.uploads = uploads;
        if (uploads == null) {
            this.uploads = new HashMap<>();
        }
    }

    private volatile UploadedAsset uploadedAsset;

    /**
     * Atomic flags, so callbacks on different threads see each other's updates.
     */
    private volatile AtomicBoolean uploading = new AtomicBoolean(false);
    private volatile AtomicBoolean readyToPublish = new AtomicBoolean(false);
    private volatile AtomicBoolean publishing = new AtomicBoolean(false);

    public void setUploading(boolean uploading) {
        this.uploading.set(uploading);
    }

    public boolean isUploading() {
        return uploading.get();
    }

    public void setReadyToPublish(boolean readyToPublish) {
        this.readyToPublish.set(readyToPublish);
    }

    public boolean isReadyToPublish() {
        return readyToPublish.get();
    }

    public void setPublishing(boolean publishing) {
        this.publishing.set(publishing);
    }

    public boolean isPublishing() {
        return publishing.get();
    }

    private PublishState() {

    }

    /**
     * Created lazily with double-checked locking on the volatile field, so concurrent first
     * callers share one instance.
     */
    public UploadedAsset getUploadedAsset() {
        if (uploadedAsset == null) {
            synchronized (PublishState.class) {
               if (uploadedAsset == null) {
                   uploadedAsset = new UploadedAsset();
               }
            }
        }
        return uploadedAsset;
    }

    public String getUploadedUrl(String publishId) {
        UploadItem item = getUpload(publishId);
        if (item != null && item.success && item.data != null) {
            return (String) item.data.get("pic_url");
        }
        return null;
    }

    public boolean isUploaded(String publishId) {
        UploadItem item = getUpload(publishId);
        // Only a successful item with a data map counts as uploaded.
        return item != null && item.success && item.data != null;
    }

    public void reset() {
        uploadedAsset = null;
        readyToPublish.set(false);
        uploading.set(false);
        publishing.set(false);
        if (uploads != null) {
            uploads.clear();
        }
    }

    public void putUpload(String publishId, UploadItem item) {
        if (uploads != null) {
            uploads.put(publishId, item);
        }
    }

    public UploadItem getUpload(String publishId) {
        if (uploads != null) {
            return uploads.get(publishId);
        }
        return null;
    }
}
