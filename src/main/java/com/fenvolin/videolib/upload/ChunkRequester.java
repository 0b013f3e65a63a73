package com.fenvolin.videolib.upload;

import com.fenvolin.videolib.upload.netcore.NetUtil;

import java.io.File;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Uploads a file in chunks of chunkSize under the upload's id and key, one chunk after another, reporting progress
 * as the share of chunks taken; the first chunk refused ends the upload.
 */
public class ChunkRequester extends AbstractRequester {

    public interface ChunkRequestCallback {
        void onAllComplete(Set<FileChunk> fileChunks);

        void onProgress(int progress);

        void onFail(int code, Exception exception);
    }

    private final File file;
    private final int chunkSize;
    private String uploadId;
    private String uploadKey;

    public ChunkRequester(File file, int chunkSize) {
        this.file = file;
        this.chunkSize = chunkSize;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setUploadKey(String uploadKey) {
        this.uploadKey = uploadKey;
    }

    public void startUpload(final ChunkRequestCallback callback) {
        final int count = (int) ((file.length() + chunkSize - 1) / chunkSize);
        final Set<FileChunk> done = new LinkedHashSet<>();
        final Map<ChunkUploadTask, FileChunk> chunks = Collections.synchronizedMap(new IdentityHashMap<>());
        IUploadChunkListener listener = new IUploadChunkListener() {
            private boolean failed;

            @Override
            public void onSuccess(ChunkUploadTask task) {
                done.add(chunks.get(task));
                final int progress = done.size() * 100 / count;
                final boolean all = done.size() == count;
                NetUtil.runInUIThread(() -> {
                    callback.onProgress(progress);
                    if (all) {
                        callback.onAllComplete(done);
                    }
                });
            }

            @Override
            public void onFail(ChunkUploadTask task) {
                if (!failed) {
                    failed = true;
                    cancel();
                    NetUtil.runInUIThread(() -> callback.onFail(-1,
                            new Exception("分块上传失败 partId " + chunks.get(task).index)));
                }
            }
        };
        for (int i = 0; i < count; i++) {
            FileChunk chunk = new FileChunk();
            chunk.index = i + 1;
            chunk.offset = (long) i * chunkSize;
            chunk.uploadId = uploadId;
            chunk.uploadKey = uploadKey;
            ChunkUploadTask task = new ChunkUploadTask(file, chunk, chunkSize, listener);
            chunks.put(task, chunk);
            submit(task);
        }
    }
}
