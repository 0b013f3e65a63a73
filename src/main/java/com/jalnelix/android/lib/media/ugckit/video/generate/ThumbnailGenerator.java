/*
 * Registers a MediaStore video thumbnail on an AsyncTask. It looks up the video row whose DATA
 * column matches the path of the editor's content URI. If a row is found, it inserts a MINI_KIND
 * thumbnail row pointing at the editor's output path, together with that file's pixel size. On
 * failure it passes the content URI to MediaFileCompatUtil.Delete.deleteUri before calling fail;
 * on success it calls complete. doWork and the hooks notify each GenerateObserver of start,
 * progress, success and failure.
 */
package com.jalnelix.android.lib.media.ugckit.video.generate;

import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.fenvolin.util.BitmapFactoryWrapper;
import com.fenvolin.util.MediaFileCompatUtil;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

import java.io.File;

import melrelor.editor.VideoEditor2;

public class ThumbnailGenerator extends BaseGenerator {

    private ThumbnailTask task;

    public ThumbnailGenerator(GenerateManager manager) {
        super(manager);

    }

    @Override
    public void doWork() {
        for (GenerateObserver r : tasks) {
            r.onThumbStart();
        }
        // The earlier task is cancelled first. A cancelled AsyncTask skips onPostExecute, so it
        // can neither complete nor fail this stage.
        if (task != null) {
            task.cancel(true);
        }
        task = new ThumbnailTask();
        task.execute();
    }

    @Override
    public void onFinish() {
        for (GenerateObserver r : tasks) {
            r.onThumbSucceeded();
        }
        super.onFinish();
    }

    @Override
    public void onProgress(int progress) {
        for (GenerateObserver r : tasks) {
            r.onThumbProgress(progress);
        }
        super.onProgress(progress);
    }

    @Override
    public void onError(Exception e) {
        for (GenerateObserver r : tasks) {
            r.onThumbFailed(e);
        }
        super.onError(e);
    }

    @Override
    protected void doCancel() {
        if (task != null) {
            task.cancel(true);
        }
    }

    /**
     * Runs on the AsyncTask background thread. Any exception thrown here is returned by
     * doInBackground and becomes fail.
     */
    private void generateThumbnail() {

        insertThumbnail();
    }

    private void insertThumbnail() {
        // 将视频封面写入mediaStore的缩略图表
        Cursor cursor = PrivacyProxyResolver.Proxy.query(context.getContentResolver(),
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Video.Media._ID},
                String.format("%s = ?", MediaStore.Video.VideoColumns.DATA),
                new String[]{VideoEditor2.getInstance().createContentUri(new File(VideoEditor2.getInstance().getCoverPath())).getPath()},
                null);

        // The lookup compares DATA with the path component of the URI that createContentUri builds
        // for the cover path file. A null cursor or no matching row inserts nothing and still ends
        // in success.
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // _ID is in the projection, so getColumnIndex finds it.
                    String videoId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    ContentValues thumb = new ContentValues();
                    // The thumbnail's DATA is the editor's output path, which is a different path
                    // from the one used in the lookup.
                    thumb.put(MediaStore.Video.Thumbnails.DATA, VideoEditor2.getInstance().getOutputPath());
                    thumb.put(MediaStore.Video.Thumbnails.VIDEO_ID, videoId);
                    thumb.put(MediaStore.Video.Thumbnails.KIND, MediaStore.Video.Thumbnails.MINI_KIND);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    Bitmap tmp = BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), VideoEditor2.getInstance().getOutputPath(), options);
                    // A bounds-only decode returns no bitmap; the size comes back in options.
                    if (options.outWidth > 0 && options.outHeight > 0) {
                        // Width and height are set only when the decode found a size; otherwise
                        // the row is inserted without them.
                        thumb.put(MediaStore.Video.Thumbnails.WIDTH, options.outWidth);
                        thumb.put(MediaStore.Video.Thumbnails.HEIGHT, options.outHeight);
                    }
                    // A bitmap that BitmapFactoryWrapper returns despite the bounds-only request
                    // is freed here.
                    if (tmp != null && !tmp.isRecycled()) {
                        tmp.recycle();
                    }
                    // The insert happens inside the try block, so the cursor is closed whether or
                    // not the insert throws.
                    PrivacyProxyResolver.Proxy.insert(context.getContentResolver(), MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumb);
                }
            } finally {
                cursor.close();
            }
        }

    }

    /**
     * 将已经导出到相册的文件删除
     */
    private void deleteExportedVideo() {
        // Exceptions are printed and swallowed so that the original failure, not a delete error,
        // is what reaches fail.
        try {
            Uri videoUri = VideoEditor2.getInstance().createContentUri(new File(VideoEditor2.getInstance().getCoverPath()));
            MediaFileCompatUtil.Delete.deleteUri(SdkContext.getContext(), videoUri);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    class ThumbnailTask extends AsyncTask<Void, Void, Exception> {

        @Override
        protected Exception doInBackground(Void... args) {
            try {
                generateThumbnail();
                return null;
            } catch (Exception e) {
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception exception) {
            onResult(exception);
        }

        protected void onResult(Exception exception) {
            // Cleanup runs first; because onPostExecute is on the main thread, fail dispatches
            // inline afterwards, so the delete call has already returned when observers get
            // onThumbFailed.
            if (exception != null) {
                deleteExportedVideo();
                fail(exception);
            } else {
                complete();
            }

        }
    }
}
