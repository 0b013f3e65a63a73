/*
 * Opens a file to be uploaded and returns a FileInputStream, or null. On Android Q and above, a
 * file outside private storage that has a non-empty content type is opened through the
 * ContentResolver. Its content URI comes from MediaFileCompatUtil for image, video or audio types.
 * In every other case the file is opened directly. Debuggable builds throw
 * IllegalArgumentException where release builds would return null or open the file anyway.
 */
package melrelor.upload;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.fenvolin.util.FilePathUtil;
import com.fenvolin.util.MediaFileCompatUtil;
import com.jalnelix.android.lib.client.core.ApplicationCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ContentFileOpener {
    private static final String TAG = "ReqBodyFileCompatUtil";

    public static FileInputStream openFile(String contentType, java.io.File file) throws FileNotFoundException {


        // All three conditions must hold for the ContentResolver route; an empty content type goes
        // to the direct branch even on Q and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && !FilePathUtil.isPrivateFile(file.getAbsolutePath())
                && !TextUtils.isEmpty(contentType)) {
            // 共享目录下的文件通过 ContentResolver 打开
            String path = file.getAbsolutePath();
            Context appContext = ApplicationCompat.getApplicationContext();
            ContentResolver cr = appContext.getContentResolver();

            // Prefix match, so "image/jpeg" and "image/png" both take this branch.
            if (contentType.startsWith("image")) {
                Uri imageContentUri = MediaFileCompatUtil.Query.imageContentUri(appContext, path);
                try {
                    InputStream source = cr.openInputStream(imageContentUri);
                    // Only a FileInputStream fits the return type. Any other stream is closed
                    // below so it does not leak, and the flow falls through to the debug check.
                    if (source instanceof FileInputStream) {
                        return (FileInputStream) source;
                    }
                    if (source != null) {
                        source.close();
                    }
                } catch (FileNotFoundException exception) {
                    // Open failures are printed and not rethrown, so control reaches the
                    // debuggable check after the branch.
                    exception.printStackTrace();
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }//video
            else if (contentType.startsWith("video")) {

                Uri videoContentUri = MediaFileCompatUtil.Query.videoContentUri(appContext, path);
                try {
                    InputStream source = cr.openInputStream(videoContentUri);
                    if (source instanceof FileInputStream) {
                        return (FileInputStream) source;
                    }
                    if (source != null) {
                        source.close();
                    }
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }//audio
            else if (contentType.startsWith("audio")) {


                Uri audioContentUri = MediaFileCompatUtil.Query.audioContentUri(appContext, path);

                try {
                    InputStream source = cr.openInputStream(audioContentUri);
                    if (source instanceof FileInputStream) {
                        return (FileInputStream) source;
                    }
                    if (source != null) {
                        source.close();
                    }
                } catch (IOException exception) {
                    exception.printStackTrace();
                }
            }//其它类型不支持
            else {
                // An unsupported type returns null at once, skipping the debug exception, even in
                // debuggable builds.
                return null;
            }

            // 未获取到 FileInputStream，调试包直接报错
            if (ApplicationCompat.isDebuggable()) {
                throw new IllegalArgumentException("当前系统版本:" + Build.VERSION.SDK_INT + ",>=Android Q,请勿上传外部非共享目录下的文件=>" + path);
            }
        } else {
            // An empty content type is an error only in debuggable builds; release builds still
            // open the file below.
            if (TextUtils.isEmpty(contentType)) {

                if (ApplicationCompat.isDebuggable()) {
                    throw new IllegalArgumentException("请指定上传文件类型,current contentType is empty");
                }

            }

            // On this path a missing or unreadable file throws FileNotFoundException to the
            // caller.
            return new FileInputStream(file);
        }

        // Release builds get null when the ContentResolver route gave no FileInputStream.
        return null;

    }
}
