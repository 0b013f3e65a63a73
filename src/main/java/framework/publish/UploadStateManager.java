/*
 * Process-wide state for one publish, shared by its picture and video sides. It holds the serial,
 * completed and finished flags, the asset being assembled, and a map from publish id to upload
 * info that lets repeated uploads reuse earlier URLs. reset clears it between publishes.
 */
package framework.publish;

import com.jalnelix.android.lib.media.upload.bean.UploadInfo;
import com.jalnelix.android.lib.media.upload.bean.UploadedAsset;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UploadStateManager {

    private static UploadStateManager instance = new UploadStateManager();

    private volatile AtomicBoolean isSerialFlag = new AtomicBoolean(false);
    private volatile  AtomicBoolean isCompletedFlag = new AtomicBoolean(false);
    private volatile AtomicBoolean isFinishedFlag = new AtomicBoolean(false);
    private volatile UploadedAsset uploadedAsset;

    /**
     * Null until setUploadedMap is called; until then putUploaded drops entries and every lookup
     * misses.
     */
    private Map<String, UploadInfo> uploadedMap;

    public static UploadStateManager getInstance() {
        if (instance == null) {
            instance = new UploadStateManager();
        }
        return instance;
    }

    private UploadStateManager() {
    }

    /**
     * Stores the caller's map itself, so later puts and the clear in reset act on that same
     * object. Passing null installs a new empty HashMap.
     */
    public void setUploadedMap(Map<String, UploadInfo> uploadedMap) {
        this.uploadedMap = uploadedMap;
        if (this.uploadedMap == null) {
            this.uploadedMap = new HashMap<>();
        }
    }


    public void setSerial(boolean isSerial) {

        isSerialFlag.set(isSerial);
    }

    public boolean isSerial() {
        return isSerialFlag.get();
    }

    public void setCompleted(boolean isCompleted) {
        isCompletedFlag.set(isCompleted);
    }

    public boolean isCompleted() {
        return isCompletedFlag.get();
    }

    public void setFinished(boolean isFinished) {
        isFinishedFlag.set(isFinished);
    }

    public boolean isFinished() {
        return isFinishedFlag.get();
    }

    public UploadedAsset getUploadedAsset() {
        // Created on first access and again after reset, so callers never get null. The lock and
        // second check keep two threads from creating separate objects.
        if (uploadedAsset == null) {
            synchronized (UploadStateManager.class) {
                if (uploadedAsset == null) {
                    uploadedAsset = new UploadedAsset();
                }
            }
        }
        return uploadedAsset;
    }


    public String getUrl(String publishId) {
        UploadInfo uploadInfo = getUploaded(publishId);
        // An uploaded entry without data gives null, as in hasUploaded.
        if (uploadInfo != null && uploadInfo.uploaded && uploadInfo.data != null) {
            return (String) uploadInfo.data.get("pic_url");
        }

        return null;
    }

    public boolean hasUploaded(String publishId) {
        UploadInfo uploadInfo = getUploaded(publishId);
        // An entry counts only if it is marked uploaded and has a data map. A missing entry or a
        // missing map gives false.
        if (uploadInfo != null && uploadInfo.uploaded && uploadInfo.data != null) {
            return true;
        }
        return false;
    }


    /**
     * Drops the asset instead of clearing it, so anyone still holding the old object keeps its
     * contents. The map is cleared in place.
     */
    public void reset() {
        uploadedAsset = null;
        isCompletedFlag.set(false);
        isSerialFlag.set(false);
        isFinishedFlag.set(false);

        if (uploadedMap != null) {
            uploadedMap.clear();
        }
    }

    public void putUploaded(String publishId, UploadInfo uploadInfo) {
        if (uploadedMap != null) {
            uploadedMap.put(publishId, uploadInfo);
        }
    }

    public UploadInfo getUploaded(String publishId) {
        if (uploadedMap != null) {
            return uploadedMap.get(publishId);
        }
        return null;
    }

}
