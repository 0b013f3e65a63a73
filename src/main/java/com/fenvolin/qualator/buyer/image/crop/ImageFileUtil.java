/*
 * Utilities for the image crop flow: turning a file or content URI into a File, reading and
 * copying the EXIF orientation, closing streams quietly, and running work off the UI thread behind
 * a progress dialog. executeWithProgress shows a dialog and hands a ProgressTask to the IO
 * executor. The task registers itself as a lifecycle listener of the activity, so the dialog hides
 * on pause, shows again on resume and is dismissed when the activity is destroyed. It also
 * unregisters and dismisses through the given Handler once the work ends.
 */
package com.fenvolin.qualator.buyer.image.crop;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.yl.lib.privacy_proxy.PrivacyProxyResolver;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

class ImageFileUtil {

    private static final Logger logger = LogUtil.getLogger();

    private static final String SCHEME_FILE = "file";
    private static final String SCHEME_CONTENT = "content";

    /**
     * Any Throwable from close() is swallowed, and null is accepted, so callers can use this in
     * finally blocks without extra checks.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Throwable ignore) {
        }
    }

    /**
     * Needs a real file path, because ExifInterface here is built from getAbsolutePath(). It
     * returns 0, 90, 180 or 270 degrees; a null file or an IOException gives 0.
     */
    public static int getExifRotation(File imageFile) {
        if (imageFile == null) return 0;

        try {
            // 需要注意的是，传给 ExifInterface 的路径不能是 'content://' 的形式，否则会解析不到结果
            ExifInterface orientation = new ExifInterface(imageFile.getAbsolutePath());
            // We only recognize a subset of orientation tag values
            switch (orientation.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED)) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;

                // ORIENTATION_UNDEFINED is 0, so flips, transposes, normal and missing tags all
                // read as no rotation.
                default:
                    return ExifInterface.ORIENTATION_UNDEFINED;

            }
        } catch (IOException e) {
            logger.e("Error getting Exif data!", e);
            return 0;
        }

    }

    /**
     * Returns false for a null argument or any IOException while reading either file or writing
     * the target, and true otherwise.
     */
    public static boolean copyExifData(File source, File target) {
        if (source == null || target == null) {
            return false;
        }

        try {
            ExifInterface exifSource = new ExifInterface(source.getAbsolutePath());
            ExifInterface exifTarget = new ExifInterface(target.getAbsolutePath());
            // Only the orientation tag is carried over; other EXIF fields of the target are left
            // as they were.
            exifTarget.setAttribute(ExifInterface.TAG_ORIENTATION,
                    exifSource.getAttribute(ExifInterface.TAG_ORIENTATION));
            // Writes the changed attributes back into the target file on disk, so the target must
            // be writable.
            exifTarget.saveAttributes();
        } catch (IOException e) {
            logger.e("Error copying Exif data!", e);
            return false;
        }
        return true;
    }

    /**
     * Returns null for a null URI, for schemes other than file and content, when the query finds
     * no row or no usable column, or when the query throws SecurityException.
     */
    public static File getFileFromUri(ContentResolver resolver, Uri uri) {
        if (uri == null) {
            return null;
        }

        if (SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath());
        }

        if (SCHEME_CONTENT.equals(uri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DISPLAY_NAME};
            Cursor cursor = null;
            try {
                cursor = PrivacyProxyResolver.Proxy.query(resolver, uri, projection, null, null, null);
                // Only the first row is read; an empty cursor leads to the null at the end.
                if (cursor != null && cursor.moveToFirst()) {
                    // URIs with the prefix checked below are read from DISPLAY_NAME; every other
                    // content URI is read from the DATA column.
                    int columnIndex;
                    // 特例判断
                    if (uri.toString().startsWith("content://com.google.android.gallery3d")) {
                        columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                    } else {
                        columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    }

                    // getColumnIndex gives -1 when the column is absent from the cursor, and an
                    // empty string is treated the same way, so neither yields a File.
                    if (columnIndex != -1) {
                        String fileStr = cursor.getString(columnIndex);
                        if (!TextUtils.isEmpty(fileStr)) {
                            return new File(fileStr);
                        }
                    }

                }
            } catch (SecurityException ignored) {
                // Ignored
            } finally {
                // Runs on every path, including the early return of a File from inside the try.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        // Reached for unknown schemes and for every content lookup that did not return.
        return null;
    }

    /**
     * The task runs on the IO executor, not on the caller's thread; the handler is where the
     * dialog dismissal is posted once the task finishes.
     */
    public static void executeWithProgress(BaseActivity2 activity,
                                           String title,
                                           String message,
                                           Runnable task,
                                           Handler handler) {

        // The arguments true and false make the dialog indeterminate and not cancelable by the
        // user, so it stays up until dismissTask or onDestroyed removes it.
        ProgressDialog progressDialog = ProgressDialog.show(activity, title, message, true, false);
        VExecutorManager.INSTANCE.io().execute(new ProgressTask(activity, task, progressDialog, handler));
    }

    /**
     * Ties one background task to one dialog and one activity. It stays registered as a lifecycle
     * listener from construction until dismissTask runs.
     */
    private static class ProgressTask extends BaseActivity2.LifeCycleListener implements Runnable {

        private final BaseActivity2 activity;
        private final ProgressDialog progressDialog;
        private final Runnable task;
        private final Handler handler;

        /**
         * Unregisters from the activity before dismissing. The getWindow() check skips dismiss()
         * when the dialog has no window.
         */
        private final Runnable dismissTask = new Runnable() {
            @Override
            public void run() {
                activity.removeLifeCycleListener(ProgressTask.this);
                if (progressDialog.getWindow() != null) {
                    progressDialog.dismiss();
                }
            }
        };

        public ProgressTask(BaseActivity2 activity,
                            Runnable task,
                            ProgressDialog progressDialog,
                            Handler handler) {

            this.activity = activity;
            this.progressDialog = progressDialog;
            this.task = task;
            // Registering in the constructor means pause and resume are tracked even before the
            // executor starts run().
            this.activity.addLifeCycleListener(this);
            this.handler = handler;
        }

        @Override
        public void run() {
            // The finally block posts the dismissal even when the task throws, so the dialog never
            // stays up after a failed task.
            try {
                task.run();
            } finally {
                handler.post(dismissTask);
            }
        }

        /**
         * Dismisses at once on destroy, then removes any dismissal already posted by run() so it
         * does not run a second time.
         */
        @Override
        public void onDestroyed(BaseActivity2 activity) {
            dismissTask.run();
            handler.removeCallbacks(dismissTask);
        }

        /**
         * Hide keeps the dialog object, so onResumed can show it again; once dismissTask has
         * unregistered, neither callback fires.
         */
        @Override
        public void onPaused(BaseActivity2 activity) {
            progressDialog.hide();
        }

        @Override
        public void onResumed(BaseActivity2 activity) {
            progressDialog.show();
        }
    }

}
