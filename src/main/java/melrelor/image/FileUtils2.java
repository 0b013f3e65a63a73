package melrelor.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.jalnelix.android.lib.imagecompress.base.FilePathUtil;
import com.jalnelix.android.lib.imagecompress.base.MediaFileCompatUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers of the media code: copying, moving, deleting, reading text, opening descriptors
 * (through the media store for shared files on scoped storage) and decoding bitmaps from URIs.
 */
public class FileUtils2 {

    /** The application context (kept by the image library since start-up), for content URIs. */
    private static Context context() {
        return com.qualator.wdimage.imagelib.WdImage.getInstance().getContext();
    }

    public static boolean copyFile(File src, File dst) {
        if (src == null || dst == null || !src.isFile()) {
            return false;
        }
        File parent = dst.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean copyFile(File src, String dst) {
        return dst != null && copyFile(src, new File(dst));
    }

    public static boolean copyFile(String src, String dst) {
        return src != null && dst != null && copyFile(new File(src), new File(dst));
    }

    public static boolean moveFile(String src, String dst) {
        if (src == null || dst == null) {
            return false;
        }
        File from = new File(src);
        File to = new File(dst);
        if (to.exists()) {
            deletePath(dst);
        }
        File parent = to.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (from.renameTo(to)) {
            return true;
        }
        if (from.isFile() && copyFile(from, to)) {
            from.delete();
            return true;
        }
        return false;
    }

    public static boolean deleteFile(File file) {
        return file != null && (!file.exists() || file.delete());
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /** Deletes a file, or a folder with everything in it. */
    public static boolean deletePath(String path) {
        if (path == null) {
            return false;
        }
        return deleteRecursively(new File(path));
    }

    private static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        return !file.exists() || file.delete();
    }

    /** A new empty folder beside the given path, for work that ends up there. */
    public static String createTempDir(String path) {
        File target = new File(path);
        File parent = target.getParentFile() != null ? target.getParentFile() : new File(".");
        File dir = new File(parent, "." + target.getName() + "_tmp_" + System.currentTimeMillis());
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String readFileAsText(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            return readText(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static String readUriAsText(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return readFileAsText(uri.getPath());
        }
        Context context = context();
        if (context == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : readText(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static ParcelFileDescriptor openFileDescriptor(String path) {
        if (path == null) {
            return null;
        }
        try {
            return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * A read descriptor for a file: directly for the app's own or reachable files, else through
     * the media store's content URI of that path.
     */
    public static ParcelFileDescriptor openFileDescriptor2(String path) {
        ParcelFileDescriptor direct = openFileDescriptor(path);
        if (direct != null) {
            return direct;
        }
        Context context = context();
        if (context == null || path == null || FilePathUtil.isPrivateFile(context, path)) {
            return null;
        }
        Uri uri = MediaFileCompatUtil.Query.contentUri(context, path);
        if (uri == null) {
            return null;
        }
        try {
            return context.getContentResolver().openFileDescriptor(uri, "r");
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    public static Bitmap decodeBitmap(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
            return BitmapFactory.decodeFile(uri.getPath());
        }
        Context context = context();
        if (context == null) {
            return null;
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out);
        return out.toString("UTF-8");
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
