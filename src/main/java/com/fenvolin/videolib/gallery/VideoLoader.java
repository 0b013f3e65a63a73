package com.fenvolin.videolib.gallery;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the device's videos, newest first, from the media store through the activity's loader, and hands each list
 * to the callbacks: the first as finished, later ones (the store changed) as changed. Files that are gone are left
 * out.
 */
public class VideoLoader implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final int LOADER_ID = 1;

    private final FragmentActivity activity;
    private final List<GalleryLoaderCallbacks> callbacks = new ArrayList<>();
    private List<Video> videos;

    public VideoLoader(FragmentActivity activity) {
        this.activity = activity;
    }

    public void initLoader() {
        LoaderManager.getInstance(activity).initLoader(LOADER_ID, null, this);
    }

    public void addCallbacks(GalleryLoaderCallbacks callback) {
        callbacks.add(callback);
        if (videos != null) {
            callback.onLoadFinished(videos);
        }
    }

    public void removeCallbacks(GalleryLoaderCallbacks callback) {
        callbacks.remove(callback);
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        return new CursorLoader(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor) {
        List<Video> list = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(0);
                if (path != null && new File(path).exists()) {
                    list.add(new Video(path, cursor.getLong(1)));
                }
            } while (cursor.moveToNext());
        }
        boolean first = videos == null;
        videos = list;
        for (GalleryLoaderCallbacks callback : new ArrayList<>(callbacks)) {
            if (first) {
                callback.onLoadFinished(list);
            } else {
                callback.onLoadChanged(list);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {
    }
}
