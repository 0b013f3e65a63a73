package com.jalnelix.expcommunity.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * The community's camera shots: takePhoto asks the camera to write one file under the app's
 * pictures folder, and the result handlers read that same file back.
 */
public class MediaUtils {

    /** The request code the group pages read the shot back under. */
    public static final int REQUEST_CODE_CAMERA = 1;
    /** The folder of the shots, under the app's external files. */
    public static final String CAMERA_DIR = "community_camera";
    /** The one file a shot is written to. */
    public static final String CAMERA_IMAGE = "community_camera.jpg";

    private static File baseDir;

    /** Starts the camera for a photo written to getFilePath(CAMERA_IMAGE). */
    public static void takePhoto(Activity activity) {
        File base = activity.getExternalFilesDir(null);
        baseDir = base != null ? base : activity.getFilesDir();
        File file = new File(getFilePath(CAMERA_IMAGE));
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (file.exists()) {
            file.delete();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        activity.startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    /** The path of the named file in the shots folder, or null before any shot was asked for. */
    public static String getFilePath(String name) {
        if (baseDir == null) {
            return null;
        }
        return new File(new File(baseDir, CAMERA_DIR), name).getAbsolutePath();
    }

    /** The last shot's path when that file exists, else null. */
    public static String getCameraPath(String dir) {
        if (baseDir == null) {
            return null;
        }
        File file = new File(new File(baseDir, dir), CAMERA_IMAGE);
        return file.exists() ? file.getAbsolutePath() : null;
    }
}
