/*
 * Maps each CDN URL to a key and keeps that URL's files under fixed paths: an extracted resource
 * directory under filesDir holding a .ready marker, and a downloaded zip under cacheDir. A caller
 * checks a downloaded zip with verifySha256, unpacks it with extractZip, then calls markReady.
 * isReady afterwards reports the package as usable only while both the directory and the marker
 * exist. Extraction wipes the target directory before each attempt and after a failure, so a
 * directory without a marker counts as incomplete.
 */
package melrelor.resource;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import melrelor.spine.EventTracker;

/**
 * 文件系统管理器
 *
 * 目录结构：
 * context.getFilesDir()/
 * └── spine_resources/
 *     └── {cdnUrl_hash}/           // 资源目录（按 CDN URL 隔离）
 *         └── .ready               // 标记文件
 *
 * context.getCacheDir()/
 * └── spine_download/              // 下载临时目录
 *     └── {cdnUrl_hash}.zip
 */
public class ResourceFileManager {

    private static final String TAG = "ResourceFileManager";

    private static final String RESOURCES_DIR_NAME = "spine_resources";
    private static final String DOWNLOAD_DIR_NAME = "spine_download";
    private static final String READY_MARKER = ".ready";
    private static final int BUFFER_SIZE = 8192;

    private final Context context;

    public ResourceFileManager(Context context) {
        this.context = context;
    }

    /**
     * 将 CDN URL 映射为文件系统安全的目录名。
     * 使用 MD5 前 16 位作为 key。
     * 同一 CDN URL 始终返回相同 key，不同 CDN URL 的资源完全隔离。
     */
    public static String toCacheKey(String cdnUrl) {
        // MD5 gives 16 bytes, written as 32 lowercase hex digits, and the first 16 digits (the
        // first 8 bytes) form the key; a digest starting with bytes 0x0a and 0xff yields a key
        // starting with 0aff.
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(cdnUrl.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.substring(0, 16);
        } catch (Exception e) {
            // If hashing fails, the event is reported and the key falls back to String.hashCode in
            // hex, which has at most 8 digits and can equal the key of another URL.
            Map<String, Object> map = new HashMap<>(2);
            map.put("msg", e.getMessage());
            map.put("from", "cdnUrlToKey");
            EventTracker.trackEvent("spine_download", map);
            return Integer.toHexString(cdnUrl.hashCode());
        }
    }

    /**
     * 获取资源存储根目录
     */
    public File getResourcesDir() {
        // mkdirs runs on every lookup and its result is ignored, so the returned directory may
        // still be missing if creation failed.
        File dir = new File(context.getFilesDir(), RESOURCES_DIR_NAME);
        dir.mkdirs();
        return dir;
    }

    /**
     * 获取下载临时目录
     */
    public File getDownloadDir() {
        File dir = new File(context.getCacheDir(), DOWNLOAD_DIR_NAME);
        dir.mkdirs();
        return dir;
    }

    /**
     * 获取指定 CDN URL 的资源目录
     */
    public File getResourceDir(String cdnUrl) {
        // 使用 cdnUrl 的 hash 作为目录名
        String cacheKey = toCacheKey(cdnUrl);
        // The per-URL directory is not created here; extractZipOnce creates it.
        return new File(getResourcesDir(), cacheKey);
    }

    /**
     * 获取指定 CDN URL 的下载 zip 文件路径
     */
    public File getDownloadFile(String cdnUrl) {
        String cacheKey = toCacheKey(cdnUrl);
        // Uses the same key as getResourceDir, so a URL's zip and its extracted directory always
        // pair up.
        return new File(getDownloadDir(), cacheKey + ".zip");
    }

    /**
     * 检查指定 CDN URL 的资源包是否已就绪（资源目录存在 + 标记文件存在）
     */
    public boolean isReady(String cdnUrl) {
        File resourceDir = getResourceDir(cdnUrl);
        if (!resourceDir.exists() || !resourceDir.isDirectory()) {
            return false;
        }
        File marker = new File(resourceDir, READY_MARKER);
        return marker.exists();
    }

    /**
     * 标记资源包为就绪状态
     */
    public void markReady(String cdnUrl) {
        File resourceDir = getResourceDir(cdnUrl);
        File marker = new File(resourceDir, READY_MARKER);
        try {
            // createNewFile does nothing if the marker already exists. It fails, caught and
            // logged, when the resource directory is absent, so this call must follow a successful
            // extraction.
            marker.createNewFile();
        } catch (Exception e) {
            Log.w(TAG, "Failed to create ready marker: " + e.getMessage());
        }
    }

    /**
     * 验证文件 SHA256
     */
    public boolean verifySha256(File file, String expectedSha256) {
        try {
            // The file is streamed in 8192-byte chunks, so large zips are never loaded whole.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] buffer = new byte[BUFFER_SIZE];
            FileInputStream fis = new FileInputStream(file);
            try {
                int read;
                while ((read = fis.read(buffer)) != -1) {
                    digest.update(buffer, 0, read);
                }
            } finally {
                fis.close();
            }
            byte[] digestBytes = digest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : digestBytes) {
                sb.append(String.format("%02x", b));
            }
            String actual = sb.toString();
            // Case-insensitive match, so an upper-case expected hash still passes; a null expected
            // value never matches.
            boolean match = actual.equalsIgnoreCase(expectedSha256);
            if (!match) {
                Log.w(TAG, "SHA256 mismatch: expected=" + expectedSha256 + ", actual=" + actual);
            }
            return match;
        } catch (Exception e) {
            // A missing or unreadable file, like any other error, yields false rather than an
            // exception.
            Log.e(TAG, "SHA256 verification failed", e);
            return false;
        }
    }

    /**
     * 解压 zip 文件到目标目录，失败时重试，最多尝试 3 次
     */
    public boolean extractZip(File zipFile, File targetDir) {
        int initialCnt = 1;
        int maxCount = 3;
        int cnt = initialCnt;
        // cnt runs 1, 2, 3, so there are at most three attempts; a retry happens only after a
        // false result, and each attempt clears the target first.
        while (cnt <= maxCount) {
            if (cnt > initialCnt) {
                Log.w(TAG, "Retrying ZIP extraction, attempt "
                        + cnt + "/" + maxCount);
            }
            boolean result = extractZipOnce(zipFile, targetDir);
            if (result) {
                return true;
            }
            cnt++;
        }

        return false;
    }

    @SuppressWarnings("ThrowFromFinallyBlock")
    private boolean extractZipOnce(File zipFile, File targetDir) {
        try {
            // 清空目标目录
            if (targetDir.exists()) {
                // Emptying the directory first keeps stale files from an older package out of the
                // new extraction.
                deleteRecursively(targetDir);
            }
            targetDir.mkdirs();

            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(fis);
            try {
                ZipEntry entry;
                while ((entry = zis.getNextEntry()) != null) {
                    // Canonical paths resolve .. segments and links, so an entry such as ../x
                    // lands outside targetDir and aborts the attempt. The trailing separator stops
                    // a sibling like res2 from passing as inside res.
                    File destFile = new File(targetDir, entry.getName());
                    // ZipSlip 防护：验证解压路径在目标目录内
                    if (!destFile.getCanonicalPath().startsWith(
                            targetDir.getCanonicalPath() + File.separator)) {
                        Log.e(TAG, "ZipSlip detected: " + entry.getName());
                        // This early false skips the outer catch, so entries already written stay
                        // until the next attempt or extraction clears them.
                        return false;
                    }
                    if (entry.isDirectory()) {
                        // Directory entries only create folders; file entries create their own
                        // parent folders, since an archive need not list directories before their
                        // files.
                        destFile.mkdirs();
                    } else {
                        FileOutputStream fos = null;
                        File parentDir = destFile.getParentFile();
                        if (parentDir != null) {
                            parentDir.mkdirs();
                        }
                        try {
                            fos = new FileOutputStream(destFile);
                            byte[] buffer = new byte[BUFFER_SIZE];
                            int len;
                            // read returns -1 at the end of the current entry, not at the end of
                            // the whole archive.
                            while ((len = zis.read(buffer)) != -1) {
                                fos.write(buffer, 0, len);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "Write failed for entry: " + entry.getName(), e);
                            Map<String, Object> map = new HashMap<>(2);
                            map.put("msg", e.getMessage());
                            map.put("from", "fos.write");
                            EventTracker.trackEvent("spine_download", map);
                            // Rethrown so the outer catch reports it and removes the partial
                            // directory.
                            throw e;
                        } finally {
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (Exception closeEx) {
                                    Log.w(TAG, "Failed to close output stream", closeEx);
                                }
                            }
                        }
                    }
                    zis.closeEntry();
                }
            } finally {
                zis.close();
                fis.close();
            }
        } catch (Exception e) {
            Map<String, Object> map = new HashMap<>(2);
            map.put("msg", e.getMessage());
            map.put("from", "ZIP extraction failed");
            EventTracker.trackEvent("spine_download", map);
            Log.e(TAG, "ZIP extraction failed", e);
            // 解压失败，清理不完整的解压目录
            deleteRecursively(targetDir);
            return false;
        }
        return true;
    }

    /**
     * 清理当前 CDN URL 以外的旧资源和旧下载文件
     */
    @Deprecated
    public void cleanOldResources(String currentCdnUrl) {
        // Keeps only the resource directory and zip whose key matches the current URL.
        String currentKey = toCacheKey(currentCdnUrl);

        // 列出 spine_resources 下所有目录，删除不是当前 key 的
        File resourcesDir = getResourcesDir();
        File[] resourceDirs = resourcesDir.listFiles();
        if (resourceDirs != null) {
            for (File dir : resourceDirs) {
                if (dir.isDirectory() && !dir.getName().equals(currentKey)) {
                    Log.d(TAG, "Cleaning old resource: " + dir.getName());
                    deleteRecursively(dir);
                }
            }
        }

        // 清理旧的下载临时文件
        File downloadDir = getDownloadDir();
        File[] zipFiles = downloadDir.listFiles();
        if (zipFiles != null) {
            for (File zip : zipFiles) {
                // The .zip suffix is stripped before comparing, so abcd1234abcd1234.zip survives
                // when that is the current key; every other entry, file or folder, is deleted.
                if (!zip.getName().replace(".zip", "").equals(currentKey)) {
                    Log.d(TAG, "Cleaning old download: " + zip.getName());
                    deleteRecursively(zip);
                }
            }
        }
    }

    /**
     * 清理下载临时目录
     */
    public void clearDownloadCache() {
        // Built directly rather than through getDownloadDir, so clearing does not first create the
        // folder it is about to delete.
        File downloadDir = new File(context.getCacheDir(), DOWNLOAD_DIR_NAME);
        if (downloadDir.exists()) {
            deleteRecursively(downloadDir);
        }
    }

    private void deleteRecursively(File fileOrDir) {
        // Children are deleted first because File.delete fails on a non-empty directory; every
        // delete result is ignored, so failures pass silently.
        if (fileOrDir.isDirectory()) {
            File[] children = fileOrDir.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        fileOrDir.delete();
    }
}
