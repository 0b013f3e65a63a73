package com.qualator.upload;

import android.content.Context;
import android.graphics.Bitmap;

import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.protocol.upload.UploadFileType;
import com.jalnelix.android.lib.protocol.upload.WDUpload;
import com.jalnelix.android.lib.protocol.upload.WDUploadBatchCallback;
import com.jalnelix.android.lib.protocol.upload.WDUploadCallback;
import com.jalnelix.android.lib.protocol.upload.WDUploadProgressListener;
import com.jalnelix.android.lib.protocol.upload.WDUploadRequest;
import com.qualator.upload.model.Status;
import com.qualator.upload.model.UploadResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Uploads pictures (files or bitmaps) for the app's pages through WDUpload, as images in the
 * buyer scope. reset() cancels what this manager started.
 */
public final class UploadManager {
    static final String SCOPE = "wdbuyer";
    private static volatile UploadManager instance;

    private final Context context;
    private final List<WDUploadRequest> running = Collections.synchronizedList(new ArrayList<WDUploadRequest>());
    private final Set<File> tempFiles = Collections.synchronizedSet(new HashSet<File>());

    private UploadManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static UploadManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager(context);
                }
            }
        }
        return instance;
    }

    static UploadResult convert(com.jalnelix.android.lib.protocol.upload.UploadResult result) {
        return new UploadResult(result.getUrl(), result.getKey());
    }

    private WDUploadRequest newRequest() {
        WDUploadRequest request = WDUpload.getInstance().createRequest()
                .context(context)
                .scope(SCOPE)
                .fileType(UploadFileType.IMAGE)
                .callbackOnUI(true);
        running.add(request);
        return request;
    }

    public void upload(final File file, final UploadCallback<UploadResult> callback) {
        final WDUploadRequest request = newRequest().file(file)
                .progress(new WDUploadProgressListener() {
                    @Override
                    public void onProgress(long bytesSent, long bytesTotal, float progress) {
                        if (callback != null) {
                            callback.onProgress(bytesSent, bytesTotal, progress >= 1.0f);
                        }
                    }
                });
        request.callback(new WDUploadCallback() {
            @Override
            public void onSuccess(File f, com.jalnelix.android.lib.protocol.upload.UploadResult result) {
                if (callback != null) {
                    callback.onSuccess(convert(result));
                }
            }

            @Override
            public void onError(File f, UploadException e) {
                if (callback != null) {
                    callback.onFailure(new Status(e.getCode(), e.getMessage()), e);
                }
            }

            @Override
            public void onFinish(File f) {
                running.remove(request);
                if (tempFiles.remove(file)) {
                    file.delete();
                }
            }
        });
        WDUpload.getInstance().uploadAsync(request);
    }

    /**
     * The bitmap is saved as a JPEG in the cache directory, then uploaded.
     */
    public void upload(Bitmap bitmap, UploadCallback<UploadResult> callback) {
        File file;
        try {
            file = saveBitmap(bitmap);
        } catch (IOException e) {
            if (callback != null) {
                callback.onFailure(new Status(-1, e.getMessage()), e);
            }
            return;
        }
        tempFiles.add(file);
        upload(file, callback);
    }

    private File saveBitmap(Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            throw new IOException("bitmap == null");
        }
        File file = File.createTempFile("upload_", ".jpg", context.getCacheDir());
        boolean saved = false;
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                    throw new IOException("bitmap compress failed");
                }
            } finally {
                out.close();
            }
            saved = true;
        } finally {
            if (!saved) {
                file.delete();
            }
        }
        return file;
    }

    /**
     * Uploads the files one after another; the results come in the files' order.
     */
    public void upload(List<File> files, final UploadCallback<UploadResult> callback) {
        final WDUploadRequest request = newRequest().files(files);
        request.batchCallback(new WDUploadBatchCallback() {
            @Override
            public void onBatchSuccess(List<File> files, List<com.jalnelix.android.lib.protocol.upload.UploadResult> results) {
                List<UploadResult> converted = new ArrayList<>();
                for (com.jalnelix.android.lib.protocol.upload.UploadResult result : results) {
                    converted.add(convert(result));
                }
                if (callback != null) {
                    callback.onSuccess(converted);
                }
            }

            @Override
            public void onBatchError(List<File> files, File file, UploadException e) {
                if (callback != null) {
                    callback.onFailure(file, new Status(e.getCode(), e.getMessage()), e);
                }
            }

            @Override
            public void onBatchFinish(List<File> files) {
                running.remove(request);
            }
        });
        WDUpload.getInstance().uploadBatchAsync(request);
    }

    /**
     * Cancels every upload this manager started.
     */
    public void reset() {
        List<WDUploadRequest> copy;
        synchronized (running) {
            copy = new ArrayList<>(running);
            running.clear();
        }
        for (WDUploadRequest request : copy) {
            WDUpload.getInstance().cancel(request);
        }
    }
}
