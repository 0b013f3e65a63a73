/*
 * Resolves app storage directories, extracts zip archives with path checks, copies files to
 * content URIs and builds file URIs for pictures. getSdkCachePath prefers an ar_sdk_cache folder
 * inside the directory from getFilesDirPath and otherwise uses one inside getCachePath. Both of
 * those prefer external app storage when it is mounted and fall back to internal storage. The two
 * unzip methods share one extraction loop and rely on isInsideFolder to reject entries that
 * resolve outside the target folder. Every method is static and no state is kept between calls.
 */
package com.jalnelix.android.wdb.ar.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.jalnelix.android.lib.vdplayer.utils.DebugConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArFileUtil {

    private static final String CACHE_DIR_NAME = "ar_sdk_cache";
    private static final String TAG = "ARFileUtil";


    /**
     * Whenever the files directory exists, this returns the ar_sdk_cache path under it even if
     * mkdirs failed. Only the fallback branch checks the created folder, and it returns the bare
     * cache directory path when the folder could not be made.
     */
    public static String getSdkCachePath(final Context context) {
        if (context != null) {
            //获取files目录路径
            File filesDir = new File(getFilesDirPath(context));
            if (filesDir.exists() && filesDir.isDirectory()) {
                File dir = new File(filesDir, CACHE_DIR_NAME);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (DebugConfig.isDebug()) {
                    Log.i(TAG, " create sdk cache dir: " + dir.getAbsolutePath());
                }
                return dir.getAbsolutePath();
            }
        }
        //缓存目录
        File draftCacheDir = new File(getCachePath(context));

        File file = new File(draftCacheDir, CACHE_DIR_NAME);
        if (!file.exists()) {
            file.mkdirs();
        }
        if (!file.exists() || !file.isDirectory()) {
            return draftCacheDir.getAbsolutePath();
        }
        Log.i("ContextCreate", " draft cached dir: " + file.getAbsolutePath());

        return file.getAbsolutePath();

    }


    /**
     * With external storage mounted, the external files directory is returned if it exists or can
     * be created. If mkdirs fails, or the call throws, including a NullPointerException on a null
     * result, control falls through to the internal files directory.
     */
    public static String getFilesDirPath(final Context context) {
        if (isExternalStorageMounted()) {
            try {
                File externalFilesDir = context.getExternalFilesDir(null);
                if (!externalFilesDir.exists()) {
                    boolean created = externalFilesDir.mkdirs();
                    if (created) {
                        return externalFilesDir.getAbsolutePath();
                    }
                } else {
                    return externalFilesDir.getAbsolutePath();
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * 获取缓存目录路径
     *
     * @param context 上下文
     * @return 缓存目录路径
     */
    public static String getCachePath(Context context) {
        // The NullPointerException catch covers getExternalCacheDir returning null while storage
        // still reports mounted, and falls back to the internal cache.
        if (isExternalStorageMounted()) {
            try {
                return context.getExternalCacheDir().getAbsolutePath();
            } catch (NullPointerException e) {
                return context.getCacheDir().getAbsolutePath();
            }
        } else {
            return context.getCacheDir().getAbsolutePath();
        }
    }

    /**
     * Judge whether the external storage is mounted
     */
    private static boolean isExternalStorageMounted() {
        return TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED);
    }

    /**
     * 解压缩一个文件 (把文件放到当前的目录下)
     *
     * @param zipFile 压缩文件
     * @param folderPath 解压后的保存文件夹
     * @throws Exception 发现不安全的解压路径时抛出
     */
    public static boolean unzipFlat(final File zipFile, final String folderPath) throws Exception {
        // Every file entry is written straight into folderPath under only the last segment of its
        // name, so folders are flattened and same-named files overwrite each other in archive
        // order. Directory entries are skipped, and the __MACOSX skip here looks only at that last
        // segment.
        ZipEntry zipEntry;
        byte[] bs = new byte[1024];
        File file = new File(folderPath);
        if (!file.exists()) {
            file.mkdir();
        }
        try (final ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile))) {
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    // For an entry a/b/c.png, segments is [a, b, c.png] and the file is saved as
                    // folderPath/c.png.
                    String[] segments = zipEntry.getName().split("/");
                    String fileName = segments[segments.length - 1];
                    if (fileName != null && fileName.contains("../")) throw new Exception("发现不安全的zip文件解压路径！");
                    if (fileName.contains("__MACOSX")) {
                        continue;
                    }
                    final File saveFile = new File(folderPath + File.separator + fileName);
                    // Any path whose canonical form falls outside folderPath aborts the whole
                    // extraction with an Exception, and files written before that point stay on
                    // disk.
                    if (!isInsideFolder(file, saveFile)) throw new Exception("发现不安全的zip文件解压路径！");
                    Log.i("CacheUtil", "file unzip : " + saveFile.getAbsoluteFile());
                    // mkdirs also creates any missing ancestors of folderPath, which the
                    // single-level mkdir above does not.
                    new File(saveFile.getParent()).mkdirs();
                    try (final FileOutputStream fos = new FileOutputStream(saveFile)) {
                        int count;
                        // read on a ZipInputStream returns -1 at the end of the current entry, so
                        // this loop copies exactly one entry before getNextEntry moves on.
                        while ((count = zipInputStream.read(bs)) != -1) {
                            fos.write(bs, 0, count);
                        }
                    }
                }
            }
            // 关闭解压缩流
            zipInputStream.closeEntry();
            zipInputStream.close();
            System.out.println("Done");
            // The method returns true once all entries are done. An IOException while reading or
            // writing is printed and yields false, whereas an unsafe path throws instead.
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 解压缩一个文件 (保留目录结构)
     *
     * @param zipFile 压缩文件
     * @param folderPath 解压后的保存文件夹
     * @throws Exception 发现不安全的解压路径时抛出
     */
    public static boolean unzip(final File zipFile, final String folderPath) throws Exception {
        // Works like unzipFlat but keeps each full entry name as a relative path, creating
        // directory entries and parent folders so the archive's tree is rebuilt under folderPath.
        // Any entry whose whole path contains __MACOSX is skipped.
        ZipEntry zipEntry;
        byte[] bs = new byte[1024];
        File file = new File(folderPath);
        if (!file.exists()) {
            file.mkdir();
        }
        try (final ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile))) {
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                final String entryName = zipEntry.getName();
                if (entryName != null && entryName.contains("../")) throw new Exception("发现不安全的zip文件解压路径！");
                if (entryName.contains("__MACOSX")) {
                    continue;
                }
                final File saveFile = new File(folderPath + File.separator + entryName);
                if (!isInsideFolder(file, saveFile)) throw new Exception("发现不安全的zip文件解压路径！");
                Log.i("CacheUtil", "file unzip : " + saveFile.getAbsoluteFile());
                if (zipEntry.isDirectory()) {
                    saveFile.mkdirs();
                } else {
                    new File(saveFile.getParent()).mkdirs();
                    try (final FileOutputStream fos = new FileOutputStream(saveFile)) {
                        int count;
                        while ((count = zipInputStream.read(bs)) != -1) {
                            fos.write(bs, 0, count);
                        }
                    }
                }
            }
            // 关闭解压缩流
            zipInputStream.closeEntry();
            zipInputStream.close();
            System.out.println("Done");
            return true;
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    private static boolean isInsideFolder(final File folder, final File target) throws IOException {
        final String folderPath = folder.getCanonicalPath();
        final String targetPath = target.getCanonicalPath();
        // Appending the separator stops a sibling such as /data/outx/f from matching the folder
        // /data/out. Canonical paths resolve .. segments and symbolic links before the comparison,
        // and a target equal to the folder itself is accepted.
        return targetPath.equals(folderPath) || targetPath.startsWith(folderPath + File.separator);
    }


    /**
     * Copies the file at sourceFilePath into the stream the resolver opens for externalUri. It
     * returns false when the source is missing, when opening or copying fails, or on any
     * Throwable. The output is opened before the source is checked, so the URI is opened even when
     * the source turns out to be missing.
     */
    public static boolean copyToExternalUri(Context context, String sourceFilePath,
                                            Uri externalUri) {
        ContentResolver resolver = context.getContentResolver();
        ARLogger.printer.log("copy SandFile To ExternalUri. sourceFilePath = " + sourceFilePath
            + ", externalUri = " + externalUri);
        OutputStream out = null;
        FileInputStream in = null;
        try {
            out = resolver.openOutputStream(externalUri);
            File source = new File(sourceFilePath);
            if (source.exists()) {
                in = new FileInputStream(source);
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    out.flush();
                }
            } else {
                return false;
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "copy SandFile To ExternalUri. e = " + e.toString());
            return false;
        } catch (Throwable t) {
            return false;
        } finally {
            // Both streams are closed here on every return path, the output first.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
                Log.d(TAG, " input stream and output stream close successful.");
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, " input stream and output stream close fail. e = " + e.toString());
            }
        }
    }


    /**
     * Returns a file Uri for fileName in the public Pictures/qualator folder. It returns null when
     * external storage is not mounted, when WRITE_EXTERNAL_STORAGE is not granted, when the
     * permission check throws, or when the folder cannot be created on versions before Q.
     */
    public static Uri createImageUri(Context context, String fileName) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Log.e("ImageSaveUtil", "ExternalStorage not mounted");
            return null;
        }
        // 检查文件写入权限
        try {
            int writePermission = context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName());
            if(writePermission != PackageManager.PERMISSION_GRANTED){
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            "qualator");
        // On Android Q and newer, the Pictures/qualator folder is not created before building the
        // Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            File saveFile = new File(pictures, fileName);
            return Uri.fromFile(saveFile);
        }
        if (!(pictures.exists() || pictures.mkdirs())) {
            Log.e("ImageSaveUtil", "mkdirs() return false: " + pictures);
            return null;
        }
        File file = null;
        try {
            file = new File(pictures, fileName);
        } catch (Exception e) {
            Log.e("ImageSaveUtil", "create tmp file");
            e.printStackTrace();
        }

        return file == null ? null : Uri.fromFile(file);
    }


}
