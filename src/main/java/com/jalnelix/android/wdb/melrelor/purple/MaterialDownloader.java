/*
 * Fetches a gift's effect material into a cache directory and returns its absolute path and size.
 * The cache file name is built from the gift id and the hash of the effect URI, so a non-empty
 * file already in place is returned at once with its modification time refreshed. Otherwise the
 * content is streamed into a temp file in the same directory and then renamed into place. The
 * source is either a bundled asset (asset scheme, only when an AssetOpener was given) or a URL
 * connection. Every failure is logged and surfaced as a PurpleVGiftMaterialDownloadException after
 * the temp file is removed.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

public class MaterialDownloader implements PurpleVMaterialDownloader {
    private static final String TAG = "[PurpleVGiftMaterial] ";
    
    /**
     * This directory holds both the final .mp4 files and the in-progress temp files.
     */
    private final File cacheDir;
    /**
     * Optional; when it is null, asset-scheme URIs fail.
     */
    private final AssetOpener assetOpener;
    
    public MaterialDownloader(File cacheDir) {
        this(cacheDir, null);
    }
    
    public MaterialDownloader(File cacheDir, AssetOpener assetOpener) {
        this.cacheDir = cacheDir;
        this.assetOpener = assetOpener;
    }
    
    @Override
    public PurpleVDownloadResult downloadMaterial(
            String giftId, String effectId, long timeoutMs)
            throws PurpleVGiftMaterialDownloadException {
        // Empty ids or a missing cache dir reject the request before any file access.
        if (isBlank(giftId) || isBlank(effectId) || cacheDir == null) {
            PurpleVNativeBridge.safeStop(
                    TAG + "disk download rejected: giftId=" + giftId
                    + ", cacheDir=" + cacheDir);
            throw new PurpleVGiftMaterialDownloadException(
                    "invalid gift material request");
        }
        // Creates the cache directory on demand; if it is missing and cannot be created, the call
        // fails before any download.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            PurpleVNativeBridge.safeStop(
                    TAG + "cache directory create failed: giftId="
                    + giftId + ", dir=" + cacheDir.getAbsolutePath());
            throw new PurpleVGiftMaterialDownloadException(
                    "cannot create material cache dir");
        }
        // Example: giftId g:1 with an effectId whose hashCode is -42 gives g_1_-42.mp4, because
        // the colon is replaced and the hyphen is kept.
        File finalFile = new File(cacheDir,
                sanitizeFileName(giftId + "_" + effectId.hashCode())
                        + ".mp4");
        // A zero-length file counts as a miss and is downloaded again.
        if (finalFile.exists() && finalFile.length() > 0) {
            finalFile.setLastModified(System.currentTimeMillis());
            PurpleVNativeBridge.safeStart(
                    TAG + "disk cache hit: giftId=" + giftId
                    + ", bytes=" + finalFile.length()
                    + ", path=" + finalFile.getAbsolutePath());
            return new PurpleVDownloadResult(
                    finalFile.getAbsolutePath(), finalFile.length());
        }
        long start = System.currentTimeMillis();
        File temp = null;
        InputStream in = null;
        FileOutputStream out = null;
        try {
            // The temp file is created inside the cache dir itself, so the later renameTo moves it
            // within one directory.
            temp = File.createTempFile(
                    finalFile.getName() + ".", ".tmp", cacheDir);
            PurpleVNativeBridge.safeStart(
                    TAG + "network download start: giftId=" + giftId
                    + ", timeoutMs=" + timeoutMs
                    + ", target=" + finalFile.getAbsolutePath());
            URI uri = URI.create(effectId);
            // For asset URIs, the asset name is the path without its leading slash; with no
            // opener, the IOException lands in the catch below.
            if ("asset".equals(uri.getScheme())) {
                if (assetOpener == null) {
                    throw new IOException("Mock assets are disabled");
                }
                in = assetOpener.openAsset(
                        uri.getPath().substring(1));
            } else {
                URLConnection conn = new URL(effectId).openConnection();
                // Clamps the timeout to between 1 and Integer.MAX_VALUE ms, so zero or negative
                // input becomes 1 ms instead of URLConnection's no-timeout meaning of 0.
                int timeout = (int) Math.min(Integer.MAX_VALUE,
                        Math.max(1L, timeoutMs));
                conn.setConnectTimeout(timeout);
                conn.setReadTimeout(timeout);
                in = conn.getInputStream();
            }
            out = new FileOutputStream(temp);
            byte[] buffer = new byte[16 * 1024];
            int size;
            while ((size = in.read(buffer)) != -1) {
                out.write(buffer, 0, size);
            }
            // The streams are closed and nulled before the file checks, so the written data is
            // complete and the finally block has nothing left to close.
            closeQuietly(out);
            out = null;
            closeQuietly(in);
            in = null;
            // The final file may have been filled while this copy was downloading; that copy is
            // kept and the temp file is dropped.
            if (finalFile.exists() && finalFile.length() > 0) {
                deleteTempFile(temp);
                return new PurpleVDownloadResult(
                        finalFile.getAbsolutePath(), finalFile.length());
            }
            // An existing empty file is deleted first so the rename can take its place.
            if (finalFile.exists() && !finalFile.delete()) {
                throw new PurpleVGiftMaterialDownloadException(
                        "cannot replace empty material");
            }
            // If the rename fails but a non-empty final file now exists, that file is returned;
            // otherwise the call fails.
            if (!temp.renameTo(finalFile)) {
                if (finalFile.exists() && finalFile.length() > 0) {
                    deleteTempFile(temp);
                    return new PurpleVDownloadResult(
                            finalFile.getAbsolutePath(), finalFile.length());
                }
                throw new PurpleVGiftMaterialDownloadException(
                        "cannot move material into cache");
            }
            finalFile.setLastModified(System.currentTimeMillis());
            PurpleVNativeBridge.safeStart(
                    TAG + "network download finished: giftId=" + giftId
                    + ", elapsedMs="
                    + (System.currentTimeMillis() - start)
                    + ", bytes=" + finalFile.length()
                    + ", path=" + finalFile.getAbsolutePath());
            return new PurpleVDownloadResult(
                    finalFile.getAbsolutePath(), finalFile.length());
        } catch (Exception e) {
            // Checked and runtime exceptions both end here; the temp file is deleted and the
            // outcome is logged.
            boolean deleted = deleteTempFile(temp);
            PurpleVNativeBridge.safeStop(
                    TAG + "network download failed: giftId=" + giftId
                    + ", elapsedMs="
                    + (System.currentTimeMillis() - start)
                    + ", tempDeleted=" + deleted
                    + ", error=" + e.getMessage());
            // Download exceptions are rethrown unchanged, and any other exception is wrapped using
            // only its message.
            if (e instanceof PurpleVGiftMaterialDownloadException) {
                throw (PurpleVGiftMaterialDownloadException) e;
            }
            throw new PurpleVGiftMaterialDownloadException(e.getMessage());
        } finally {
            // Runs on every path, so streams left open by an exception during the copy are still
            // closed.
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    private void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // Ignore close failures.
        }
    }

    private boolean deleteTempFile(File file) {
        // Returns true when there is nothing to delete or the deletion succeeded.
        return file == null || !file.exists() || file.delete();
    }

    private String sanitizeFileName(String value) {
        // Any character outside letters, digits, dot, underscore and hyphen becomes an underscore.
        return value == null ? "" : value.replaceAll(
                "[^a-zA-Z0-9._-]", "_");
    }

    private boolean isBlank(String value) {
        // Only null and zero length count as blank, so whitespace-only ids pass.
        return value == null || value.length() == 0;
    }

    public interface AssetOpener {
        InputStream openAsset(String assetName) throws IOException;
    }
}
