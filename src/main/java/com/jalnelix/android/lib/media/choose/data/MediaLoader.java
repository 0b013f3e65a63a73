/*
 * Loads images and videos from the MediaStore files table on a background thread and groups them
 * into an AlbumList: a recent album, a video album and one album per parent folder. requestLoad
 * queues callbacks and runs at most one load at a time. doLoad runs the query and then posts every
 * queued callback to the main thread with the same shared AlbumList. Paged loads move an offset
 * kept in the loader, so repeated load calls continue from where the last one stopped and keep
 * adding to the same albums. The query filters come from the currently selected PickerConfig.
 */
package com.jalnelix.android.lib.media.choose.data;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.media.base.CloudConfig;
import com.jalnelix.android.lib.media.base.util.AsyncRunner;
import com.yl.lib.privacy_proxy.PrivacyProxyResolver;
import melrelor.album.AlbumList;
import melrelor.mediapick.MediaUtTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class MediaLoader {

    private static final String TAG = "MediaLoader";
    /**
     * When the constructor gets null, this stays null and every load request returns at once.
     */
    private Context appContext;
    private AlbumList mediaGroups;
    /**
     * True while a background load is running. requestLoad uses it to join a running load, and the
     * row loop stops early once it turns false.
     */
    private AtomicBoolean loading;
    private List<LoadCallback> pendingCallbacks;
    private Handler mainHandler;
    private boolean loadedAll = false;
    private int totalCount = 0;
    /**
     * Cursor position where the next paged load starts. It grows by the requested count after each
     * paged load, and reset does not change it.
     */
    private int offset = 0;
    private final static int NO_LIMIT = Integer.MAX_VALUE;
    /**
     * Set by every requestLoad, including calls that only join a running load, so the tracked
     * duration is measured from the most recent request.
     */
    private long loadStartTime;


    public MediaLoader(Context context) {
        this.loading = new AtomicBoolean(false);
        this.pendingCallbacks = new CopyOnWriteArrayList<>();
        this.mainHandler = new Handler(Looper.getMainLooper());
        if (context != null) {
            this.appContext = context.getApplicationContext();
        }
        this.mediaGroups = new AlbumList();
    }

    public void reset() {
        this.cancelLoading();
        this.pendingCallbacks.clear();
        this.mediaGroups.clear();
    }

    public void load(LoadCallback loadCallback, int count) {
        requestLoad(loadCallback, count);
    }


    public void loadAll(LoadCallback loadCallback) {
        requestLoad(loadCallback, NO_LIMIT);
    }

    private void requestLoad(LoadCallback loadCallback, int count) {
        loadStartTime = SystemClock.elapsedRealtime();
        if (this.appContext == null) {
            return;
        }

        // The check and set of loading use the same lock that doLoad uses to drain the queue. A
        // callback added here is therefore either drained by the running load or starts a new one.
        // A callback that joins a running load receives that load's result, and its own count is
        // ignored.
        synchronized (this.pendingCallbacks) {
            if (loadCallback != null && !this.pendingCallbacks.contains(loadCallback)) {
                this.pendingCallbacks.add(loadCallback);
            }

            if (this.loading.get()) {
                return;
            }

            this.loading.set(true);
        }

        AsyncRunner.runInBackground(() -> this.doLoad(count));
    }

    /**
     * Exceptions from the query are swallowed so that queued callbacks are still notified, with
     * whatever albums were built before the failure.
     */
    private void doLoad(int count) {
        try {
            this.buildSelectionAndLoad(this.appContext, count);
        } catch (Exception e) {
            e.printStackTrace();
        }

        List<LoadCallback> callbacks;
        synchronized (this.pendingCallbacks) {
            // The queue is copied and cleared, and loading is reset, under one lock. A request
            // that arrives after this point starts a fresh load instead of waiting on a finished
            // one.
            callbacks = new ArrayList<>(this.pendingCallbacks);
            this.pendingCallbacks.clear();
            this.loading.set(false);
        }

        for (LoadCallback callback : callbacks) {
            this.mainHandler.post(() -> this.notifyLoaded(callback));
        }
    }

    private void notifyLoaded(LoadCallback loadCallback) {
        Map<String, Object> params = new HashMap<>(3);
        params.put("result", 0);
        params.put("duration", SystemClock.elapsedRealtime() - loadStartTime);

        if (mediaGroups != null && !mediaGroups.isEmpty() && mediaGroups.getAlbumAt(0) != null) {
            params.put("mediaCount", mediaGroups.getAlbumAt(0).getAssets().size());
        }
        MediaUtTracker.trackEventWithArgs("loadMediaList", params);
        loadCallback.onLoadSuccess(this.mediaGroups);
    }

    public void cancelLoading() {
        this.loading.set(false);
    }

    private void buildSelectionAndLoad(Context context, int count) {
        String selection;
        String[] selectionArgs;
        // In MediaStore, media_type 1 means image and 3 means video, and _size>0 drops zero-length
        // rows. getDefault returns the current config, so the filter follows whichever config was
        // selected last. isImageOnly is checked first, so a config that passes both checks loads
        // images only.
        if (PickerConfig.getDefault().isImageOnly()) {
            selection = "(media_type=?) AND _size>0";
            selectionArgs = new String[]{String.valueOf(1)};
        } else if (PickerConfig.getDefault().isVideoOnly()) {
            selection = "(media_type=?) AND _size>0";
            selectionArgs = new String[]{String.valueOf(3)};
        } else {
            selection = "(media_type=? OR media_type=?) AND _size>0";
            selectionArgs = new String[]{String.valueOf(1), String.valueOf(3)};
        }

        // Remote switch that defaults to true. When it is on, only rows whose path contains one of
        // the listed folder names are kept.
        boolean queryByPath = CloudConfig.getBoolean("scanAllFiles", true);

        if (queryByPath) {
            // Restrict the query to the common media folders
            String[] paths = new String[]{"%DCIM%", "%Pictures%", "%Movies%", "%Download%", "%wdvideo%"};
            selection += " AND (_data like ? OR _data like ? OR _data like ? OR _data like ? OR _data like ?)";
            // Appends the five path patterns after the type arguments, in placeholder order.
            // Example: image only gives {"1"} plus five patterns, six arguments in all; index 0
            // copies selectionArgs[0], and indexes 1 to 5 copy paths[0] to paths[4].
            String[] newSelectionArgs = new String[selectionArgs.length + paths.length];
            for (int i = 0; i < newSelectionArgs.length; i++) {
                if (i < selectionArgs.length) {
                    newSelectionArgs[i] = selectionArgs[i];
                } else {
                    newSelectionArgs[i] = paths[i - selectionArgs.length];
                }
            }
            selectionArgs = newSelectionArgs;
        }
        queryCursor(context, selection, selectionArgs, count);
    }

    private void queryCursor(Context context, String selection, String[] selectionArgs, int count) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = MediaStore.Files.getContentUri("external");
        long queryStartTime = System.currentTimeMillis();
        // The full matching set is queried every time, newest first. Paging is done by moving the
        // cursor to offset, not inside the query.
        Cursor cursor = PrivacyProxyResolver.Proxy.query(
                contentResolver,
                uri,
                new String[]{"_id", "_data", "_display_name", "date_modified", "mime_type", "width", "height", "_size", "duration", "_data"},
                selection, selectionArgs, "date_modified DESC");

        long queryEndTime = System.currentTimeMillis();
        Log.i(TAG, " load query consume time "+ (queryEndTime - queryStartTime));
        if (cursor != null && cursor.moveToFirst()) {
            // Records only whether this call had no limit, and is set only when the cursor has at
            // least one row.
            this.loadedAll = (count == NO_LIMIT);
            totalCount = cursor.getCount();
            Log.i(TAG, " cursor move to position: " + offset + " total count: "+ cursor.getCount()+ " load size: " + count);
            boolean canMoved;
            if (offset > 0) {
                // When offset is at or past the row count, the move fails and the method returns
                // without loading anything or moving offset.
                canMoved = cursor.moveToPosition(offset);
            } else {
                canMoved = cursor.moveToFirst();
            }
            if (!canMoved) {
                Log.i(TAG, " cursor move failed");
                cursor.close();
                return;
            }
            Log.i(TAG, " start to loader ");
            int idCol = cursor.getColumnIndex("_id");
            int fileCol = cursor.getColumnIndex("_data");
            int nameCol = cursor.getColumnIndex("_display_name");
            int modifiedCol = cursor.getColumnIndex("date_modified");
            int mimeCol = cursor.getColumnIndex("mime_type");
            int sizeCol = cursor.getColumnIndex("_size");
            int durationCol = cursor.getColumnIndex("duration");
            int widthCol = cursor.getColumnIndex("width");
            int heightCol = cursor.getColumnIndex("height");
            int realFileColumn = cursor.getColumnIndex("_data");
            // n counts every row visited, skipped ones included, so a page of count rows can add
            // fewer assets. A row that throws is not counted.
            int n = 0;
            do {
                long loadStart = System.currentTimeMillis();
                try {
                    long fileId = cursor.getLong(idCol);
                    String filePath = cursor.getString(fileCol);
                    String fileName = cursor.getString(nameCol);
                    long dateModified = cursor.getLong(modifiedCol);
                    String mimeType = cursor.getString(mimeCol);
                    long size = cursor.getLong(sizeCol);
                    long duration = cursor.getLong(durationCol);
                    int width = cursor.getInt(widthCol);
                    int height = cursor.getInt(heightCol);
                    String realPath = cursor.getString(realFileColumn);
                    Log.i(TAG, "start load item consume time ");
                    if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(mimeType)) {
                        Log.i(TAG, "pat is null");
                        n++;
                        // In a do-while, continue jumps to the loop condition, so the cursor still
                        // moves to the next row.
                        continue;
                    }
                    File file = new File(filePath);

                    if (!file.exists() || !file.isFile() || file.length() <= 0) {
                        Log.i(TAG, "file  is empty: " + n);
                        n++;
                        continue;
                    }
                    File parentFile = file.getParentFile();
                    if (parentFile == null) {
                        Log.i(TAG, "parent file is null");
                        n++;
                        continue;
                    }
                    if (PickerConfig.getDefault().excludedMimeType != null) {
                        if (PickerConfig.getDefault().excludedMimeType.toString().equals(mimeType)) {
                            Log.i(TAG, "un support file");
                            n++;
                            continue;
                        }
                    }
                    if (mimeType != null) {
                        if (PickerConfig.getDefault().unsupportedMimeTypes.contains(mimeType)) {
                            Log.i(TAG, "un support file by unSupportMimeTypes");
                            n++;
                            continue;
                        }
                    }

                    PickerAsset picker = new PickerAsset(fileId, fileName, filePath, realPath, dateModified, width, height, size, duration, mimeType);
                    // Videos are kept only when MimeType.MP4.checkType accepts their uri and path.
                    if (picker.isVideo() && !MimeType.MP4.checkType(contentResolver, picker.getUri(), picker.getPath())) {
                        Log.i(TAG, "video file is invalid");
                        n++;
                        continue;
                    }
                    // Each kept asset goes into the recent album, into the video album if it is a
                    // video, and into its parent folder's album, so one asset can appear in three
                    // albums.
                    addToRecent(picker);
                    addToVideoGroup(picker);
                    addToFolderGroup(parentFile, picker);
                    n++;
                    Log.i(TAG, " load item consume time "
                            + (System.currentTimeMillis() - loadStart));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext() && loading.get() && n < count);
            Log.i(TAG, " load already consume time "+ (System.currentTimeMillis() - queryStartTime));
            cursor.close();
            // Example: with count 30, the first call reads rows 0 to 29 and sets offset to 30, and
            // the next call starts at row 30. A load with NO_LIMIT leaves offset unchanged.
            if (count != NO_LIMIT) {
                offset += count;
            }
        } else if (cursor != null) {
            cursor.close();
        }
    }

    public boolean isLoadedAll() {
        return loadedAll;
    }


    public int getOffset() {
        return offset;
    }

    public int getTotalCount(){
        return totalCount;
    }

    private void addToRecent(PickerAsset picker) {
        // The recent album is created by the first asset added and takes that asset's path and
        // uri.
        if (this.mediaGroups.isEmpty()) {
            this.mediaGroups.addAlbum("最近项目", "", picker.getPath(), picker.getUri());
        }

        this.mediaGroups.getAlbum("最近项目").addAsset(picker);
    }

    private void addToVideoGroup(PickerAsset picker) {
        if (picker.isVideo()) {
            this.mediaGroups.addAlbum("视频", "", picker.getPath(), picker.getUri());
            this.mediaGroups.getAlbum("视频").addAsset(picker);
        }
    }

    private void addToFolderGroup(File dir, PickerAsset picker) {
        String path = dir.getAbsolutePath();
        String albumName = extractFolderName(path);
        this.mediaGroups.addAlbum(albumName, path, picker.getPath(), picker.getUri());
        this.mediaGroups.getAlbum(albumName).addAsset(picker);
    }

    /**
     * Returns the last path segment. For example, "/storage/emulated/0/DCIM/Camera" gives
     * "Camera", and "/" gives "" because splitting it yields no parts. Albums are fetched by this
     * name, so folders with the same last segment share one album.
     */
    private static String extractFolderName(String path) {
        if (path != null && path.length() != 0) {
            String[] parts = path.split("/");
            if (parts.length > 0) {
                return parts[parts.length - 1];
            }
        }
        return "";
    }

    public interface LoadCallback {
        void onLoadSuccess(AlbumList picks);
    }
}
