/*
 * Returns a "clipstudio" folder inside the public Movies directory, creating it when missing, and
 * falls back to the Movies directory itself when it cannot be created.
 */
package framework.storage;

import android.os.Environment;

import java.io.File;

/**
 * Description:本地视频目录
 */
public class MoviesDirectory {

    /**
     * 获取视频目录，目录创建失败时返回系统 Movies 目录
     */
    public static String getVideoDirectory() {
        final String videoPath =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath() + File
                        .separator + "clipstudio";
        File pathFile = new File(videoPath);
        if (!pathFile.exists()) {
            // mkdirs also creates any missing parent folders along the path.
            if (!pathFile.mkdirs()) {
                return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getAbsolutePath();
            }
        }
        return videoPath;
    }
}
