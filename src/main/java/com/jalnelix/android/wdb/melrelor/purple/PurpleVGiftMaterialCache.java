/*
 * Keeps downloaded gift video material per gift id, downloading on a miss and evicting old entries
 * to stay within entry and byte limits. ensure and storeDownload first take a per-gift monitor
 * from getGiftLock and then the instance monitor. Work on one gift is therefore serialized, while
 * downloads for different gifts can run at once, and any new path that takes both monitors must
 * keep that order. Memory entries are aged by a rising access tick, and files on disk by their
 * last-modified time, which touchMaterial refreshes on each memory hit. With a cache directory,
 * trimming works on the .mp4 files in it; without one, entries are trimmed in memory by tick.
 */
package com.jalnelix.android.wdb.melrelor.purple;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurpleVGiftMaterialCache {

    public static final long ON_DEMAND_TIMEOUT_MS = 8 * 1000L;
    public static final long PRELOAD_TIMEOUT_MS = 30 * 1000L;
    public static final int DEFAULT_MAX_ENTRIES = 60;
    /**
     * 300 MiB, that is 314572800 bytes.
     */
    public static final long DEFAULT_MAX_BYTES = 300L * 1024L * 1024L;

    /**
     * Picks the download policy in download: PRELOAD gets two attempts with the longer timeout,
     * ON_DEMAND gets one attempt with the shorter one.
     */
    public enum Mode {
        PRELOAD,
        ON_DEMAND
    }

    /**
     * Gift id to its current material; every read and write happens while holding the instance
     * monitor.
     */
    private final Map<String, GiftMaterial> memoryEntries = new HashMap<String, GiftMaterial>();
    /**
     * One monitor per gift id, created on first use and kept for the life of the cache, so the
     * same id always maps to the same object.
     */
    private final Map<String, Object> giftLocks = new HashMap<String, Object>();
    private final MaterialDownloader downloader;
    /**
     * A limit of zero or less turns that check off in both trim paths; maxEntries follows the same
     * rule.
     */
    private final long maxBytes;
    private final int maxEntries;
    /**
     * Null selects memory-only trimming by access tick.
     */
    private final File cacheDir;
    private long accessTick;

    public PurpleVGiftMaterialCache(MaterialDownloader downloader, long maxBytes, int maxEntries) {
        this(downloader, maxBytes, maxEntries, null);
    }

    /**
     * The disk cache is trimmed at once, so files already in cacheDir are brought within limits
     * before any lookup; with a null or non-directory cacheDir this does nothing.
     */
    public PurpleVGiftMaterialCache(MaterialDownloader downloader, long maxBytes, int maxEntries, File cacheDir) {
        this.downloader = downloader;
        this.maxBytes = maxBytes;
        this.maxEntries = maxEntries;
        this.cacheDir = cacheDir;
        trimDiskCache();
    }

    /**
     * Returns the material for the gift's current video URL, from memory or by downloading. It
     * returns null when the gift is invalid or every download attempt fails. Calls for the same
     * gift id block each other through the whole lookup and download, so a second caller waits and
     * then gets the first caller's result as a memory hit.
     */
    public GiftMaterial ensure(PurpleVGift gift, Mode mode) {
        if (gift == null || isBlank(gift.getGiftId()) || isBlank(gift.getGiftVideoUrl())) {
            PurpleVNativeBridge.safeStop("[PurpleVGiftMaterial] ensure rejected: invalid gift or video url, mode="
                    + mode);
            return null;
        }
        synchronized (getGiftLock(gift.getGiftId())) {
            return ensureCached(gift, mode);
        }
    }

    /**
     * Expects the gift's lock to be held. The instance monitor is held only around map access and
     * not during the download, so a slow download does not block lookups or downloads of other
     * gifts.
     */
    private GiftMaterial ensureCached(PurpleVGift gift, Mode mode) {
        PurpleVNativeBridge.safeStart("[PurpleVGiftMaterial] ensure start: giftId=" + gift.getGiftId()
                + ", mode=" + mode);
        GiftMaterial oldMaterial;
        synchronized (this) {
            oldMaterial = memoryEntries.get(gift.getGiftId());
            // A hit requires the stored video URL to equal the gift's current one; an entry with a
            // changed URL stays in oldMaterial and is replaced below.
            if (oldMaterial != null && sameUrl(oldMaterial.getVideoUrl(), gift.getGiftVideoUrl())) {
                oldMaterial.setLastAccessTick(nextTick());
                // Refreshing the file time keeps a file that was just served from being picked
                // first by trimDiskCache.
                touchMaterial(oldMaterial);
                PurpleVNativeBridge.safeStart("[PurpleVGiftMaterial] memory cache hit: giftId="
                        + gift.getGiftId() + ", bytes=" + oldMaterial.getSize()
                        + ", path=" + oldMaterial.getLocalPath());
                return oldMaterial;
            }
        }

        if (oldMaterial != null) {
            PurpleVNativeBridge.safeStart("[PurpleVGiftMaterial] video url changed, refresh material: giftId="
                    + gift.getGiftId());
        }

        GiftMaterial downloaded = download(gift, mode);
        if (downloaded == null) {
            PurpleVNativeBridge.safeStop("[PurpleVGiftMaterial] ensure failed: giftId="
                    + gift.getGiftId() + ", mode=" + mode);
            return null;
        }

        synchronized (this) {
            // The old file is deleted only when the new download lives at a different path; if the
            // downloader reused the same path, deleting it would remove the new file.
            if (oldMaterial != null && !sameUrl(oldMaterial.getLocalPath(), downloaded.getLocalPath())) {
                deleteMaterialFile(oldMaterial, "url-replaced");
            }
            memoryEntries.put(gift.getGiftId(), downloaded);
            PurpleVNativeBridge.safeStart("[PurpleVGiftMaterial] cache stored: giftId="
                    + gift.getGiftId() + ", bytes=" + downloaded.getSize()
                    + ", path=" + downloaded.getLocalPath());
            trimMemoryCache();
            // Reads back from the map instead of returning downloaded, because trimming may have
            // evicted the new entry itself, and then null is returned.
            return memoryEntries.get(gift.getGiftId());
        }
    }

    /**
     * Fetches material for every gift with a video URL in PRELOAD mode, one after another on the
     * calling thread. Sub-gifts are handled by a recursive call before their parent. Each
     * recursive call logs its own counts, so availableCount covers only the gifts in this list.
     */
    public void predownload(List<PurpleVGift> gifts) {
        if (gifts == null) {
            PurpleVNativeBridge.safeStop("[PurpleVGiftMaterial] predownload skipped: gift list is null");
            return;
        }
        PurpleVNativeBridge.safeStart("[PurpleVGiftMaterial] predownload start: giftCount="
                + gifts.size());
        int availableCount = 0;
        for (PurpleVGift gift : gifts) {
            if (gift != null && !gift.getSubGifts().isEmpty()) {
                predownload(gift.getSubGifts());
            }
            // Gifts that have a URL but a blank id still reach ensure, which rejects them, so they
            // are not counted as available.
            if (gift == null || isBlank(gift.getGiftVideoUrl())) {
                PurpleVNativeBridge.safeStart("[PurpleVGiftMaterial] predownload gift skipped: giftId="
                        + (gift == null ? "null" : gift.getGiftId())
                        + ", reason=no-video-url");
                continue;
            }
            GiftMaterial material = ensure(gift, Mode.PRELOAD);
            if (material != null) {
                availableCount++;
            }
        }
        PurpleVNativeBridge.safeStart("[PurpleVGiftMaterial] predownload finished: available="
                + availableCount + ", requested=" + gifts.size()
                + ", cacheCount=" + getCacheCount()
                + ", cacheBytes=" + getCacheBytes());
    }

    /**
     * Records a download finished elsewhere as the gift's material without calling the downloader.
     * It takes the gift lock before the instance monitor, in the same order as ensure, so the two
     * cannot deadlock. Any previous entry is replaced even when its URL matches, and its file is
     * deleted unless it shares the new path. Returns null on invalid input or when trimming evicts
     * the new entry.
     */
    public GiftMaterial storeDownload(PurpleVGift gift, PurpleVDownloadResult downloadResult) {
        if (gift == null || downloadResult == null
                || isBlank(gift.getGiftId())
                || isBlank(gift.getGiftVideoUrl())
                || isBlank(downloadResult.getLocalPath())) {
            PurpleVNativeBridge.safeStop("[PurpleVGiftMaterial] completed download rejected: invalid gift or download");
            return null;
        }

        synchronized (getGiftLock(gift.getGiftId())) {
            synchronized (this) {
                GiftMaterial oldMaterial = memoryEntries.get(gift.getGiftId());
                if (oldMaterial != null && !sameUrl(oldMaterial.getLocalPath(), downloadResult.getLocalPath())) {
                    deleteMaterialFile(oldMaterial, "completed-download-replaced");
                }
                long now = nextTick();
                GiftMaterial material = new GiftMaterial(gift.getGiftId(), gift.getGiftVideoUrl(),
                        downloadResult.getLocalPath(), downloadResult.getSize(), now, now);
                memoryEntries.put(gift.getGiftId(), material);
                PurpleVNativeBridge.safeStart("[PurpleVGiftMaterial] completed download stored: giftId="
                        + gift.getGiftId() + ", bytes=" + downloadResult.getSize()
                        + ", path=" + downloadResult.getLocalPath());
                trimMemoryCache();
                return memoryEntries.get(gift.getGiftId());
            }
        }
    }

    /**
     * Compares only the stored video URL; it does not check that the local file still exists.
     */
    public synchronized boolean isCachedFor(String giftId, String videoUrl) {
        GiftMaterial material = memoryEntries.get(giftId);
        return material != null && sameUrl(material.getVideoUrl(), videoUrl);
    }

    public synchronized int getCacheCount() {
        return memoryEntries.size();
    }

    /**
     * Sums the sizes recorded in memory entries, not the lengths of the files on disk.
     */
    public synchronized long getCacheBytes() {
        long bytes = 0L;
        for (GiftMaterial material : memoryEntries.values()) {
            bytes += material.getSize();
        }
        return bytes;
    }

    /**
     * Returns a new material from the first attempt that gives a non-blank local path, or null
     * after all attempts. An empty result or a PurpleVGiftMaterialDownloadException moves straight
     * on to the next attempt with no delay. Any other exception reaches the caller. With a null
     * downloader every attempt counts as empty, so the result is null.
     */
    private GiftMaterial download(PurpleVGift gift, Mode mode) {
        int maxAttempts = mode == Mode.PRELOAD ? 2 : 1;
        long timeoutMs = mode == Mode.PRELOAD ? PRELOAD_TIMEOUT_MS : ON_DEMAND_TIMEOUT_MS;
        for (int attempt = 1; attempt <= maxAttempts; attempt++) {
            long startMs = System.currentTimeMillis();
            PurpleVNativeBridge.safeStart("[PurpleVGiftMaterial] download attempt: giftId="
                    + gift.getGiftId() + ", mode=" + mode + ", attempt="
                    + attempt + "/" + maxAttempts + ", timeoutMs=" + timeoutMs);
            try {
                PurpleVDownloadResult download = downloader == null
                        ? null
                        : downloader.downloadMaterial(gift.getGiftId(), gift.getGiftVideoUrl(), timeoutMs);
                if (download == null || isBlank(download.getLocalPath())) {
                    PurpleVNativeBridge.safeStop("[PurpleVGiftMaterial] download returned empty result: giftId="
                            + gift.getGiftId() + ", attempt=" + attempt
                            + ", elapsedMs=" + (System.currentTimeMillis() - startMs));
                    continue;
                }
                PurpleVNativeBridge.safeStart("[PurpleVGiftMaterial] download succeeded: giftId="
                        + gift.getGiftId() + ", attempt=" + attempt
                        + ", elapsedMs=" + (System.currentTimeMillis() - startMs)
                        + ", bytes=" + download.getSize());
                long now = nextTick();
                return new GiftMaterial(gift.getGiftId(), gift.getGiftVideoUrl(),
                        download.getLocalPath(), download.getSize(), now, now);
            } catch (PurpleVGiftMaterialDownloadException error) {
                PurpleVNativeBridge.safeStop("[PurpleVGiftMaterial] download failed: giftId="
                        + gift.getGiftId() + ", mode=" + mode
                        + ", attempt=" + attempt + "/" + maxAttempts
                        + ", elapsedMs=" + (System.currentTimeMillis() - startMs)
                        + ", error=" + error.getMessage());
            }
        }
        return null;
    }

    /**
     * Called with the instance monitor held. With a cache directory the limits are enforced on
     * files instead, and memory entries go only when their file is deleted.
     */
    private void trimMemoryCache() {
        if (cacheDir != null) {
            trimDiskCache();
            return;
        }
        // Evicts the entry with the lowest access tick until both limits hold. For example, with
        // maxEntries 2 and ticks 5, 9 and 12, the entry at tick 5 is removed and its file deleted.
        while ((maxEntries > 0 && memoryEntries.size() > maxEntries)
                || (maxBytes > 0 && getCacheBytes() > maxBytes)) {
            String oldestKey = findOldestKey();
            if (oldestKey == null) {
                return;
            }
            GiftMaterial removed = memoryEntries.remove(oldestKey);
            PurpleVNativeBridge.safeStart("[PurpleVGiftMaterial] cache evict: giftId="
                    + oldestKey + ", bytes=" + (removed == null ? 0L : removed.getSize())
                    + ", cacheCount=" + memoryEntries.size()
                    + ", cacheBytes=" + getCacheBytes());
            deleteMaterialFile(removed, "lru-evicted");
        }
    }

    /**
     * Deletes the oldest .mp4 files in cacheDir until the file count and total length are within
     * limits. Files are ordered by last-modified time, with the name breaking ties. For example,
     * with maxEntries 60 and 62 files under the byte limit, the two oldest are deleted. A file
     * that cannot be deleted leaves the counters unchanged, so the loop goes on to newer files.
     */
    private synchronized void trimDiskCache() {
        File[] files = listCachedFiles();
        if (files.length == 0) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File left, File right) {
                int timeCompare = Long.compare(left.lastModified(), right.lastModified());
                if (timeCompare != 0) {
                    return timeCompare;
                }
                return left.getName().compareTo(right.getName());
            }
        });
        long bytes = sumFileLength(files);
        int entries = files.length;
        for (File file : files) {
            if ((maxEntries <= 0 || entries <= maxEntries)
                    && (maxBytes <= 0 || bytes <= maxBytes)) {
                break;
            }
            // The length is read before deletion because a deleted file reports zero.
            long length = file.length();
            if (file.delete()) {
                entries--;
                bytes -= length;
                // Drops the memory entry that points at this file, so it is not served after its
                // file is gone.
                evictByPath(file.getAbsolutePath());
                PurpleVNativeBridge.safeStart("[PurpleVGiftMaterial] disk cache evict: bytes="
                        + length + ", cacheCount=" + entries + ", cacheBytes=" + bytes
                        + ", path=" + file.getAbsolutePath());
            } else {
                PurpleVNativeBridge.safeStop("[PurpleVGiftMaterial] disk cache evict failed: path="
                        + file.getAbsolutePath());
            }
        }
    }

    /**
     * Only regular files directly inside cacheDir whose names end in .mp4 count; a missing
     * directory or a failed listing gives an empty array.
     */
    private File[] listCachedFiles() {
        if (cacheDir == null || !cacheDir.isDirectory()) {
            return new File[0];
        }
        File[] files = cacheDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                return isMp4File(file);
            }
        });
        return files == null ? new File[0] : files;
    }

    private static boolean isMp4File(File file) {
        return file.isFile() && file.getName().endsWith(".mp4");
    }

    private long sumFileLength(File[] files) {
        long bytes = 0L;
        for (File file : files) {
            bytes += file.length();
        }
        return bytes;
    }

    /**
     * Removes at most one entry, the first whose local path equals the given path.
     */
    private void evictByPath(String localPath) {
        String servedKey = null;
        for (Map.Entry<String, GiftMaterial> entry : memoryEntries.entrySet()) {
            if (sameUrl(localPath, entry.getValue().getLocalPath())) {
                servedKey = entry.getKey();
                break;
            }
        }
        if (servedKey != null) {
            memoryEntries.remove(servedKey);
        }
    }

    private void touchMaterial(GiftMaterial material) {
        if (material == null || isBlank(material.getLocalPath())) {
            return;
        }
        File file = new File(material.getLocalPath());
        if (file.exists()) {
            file.setLastModified(System.currentTimeMillis());
        }
    }

    /**
     * Does nothing for a null material or a blank path, and only logs when the file is already
     * gone; the reason string is used only in the log.
     */
    private void deleteMaterialFile(GiftMaterial material, String reason) {
        if (material == null || isBlank(material.getLocalPath())) {
            return;
        }
        File file = new File(material.getLocalPath());
        if (!file.exists()) {
            PurpleVNativeBridge.safeStart("[PurpleVGiftMaterial] file delete skipped: giftId="
                    + material.getGiftId() + ", reason=" + reason
                    + ", file missing=" + material.getLocalPath());
            return;
        }
        boolean deleted = file.delete();
        PurpleVNativeBridge.safeStart("[PurpleVGiftMaterial] file delete "
                + (deleted ? "succeeded" : "failed") + ": giftId="
                + material.getGiftId() + ", reason=" + reason
                + ", path=" + material.getLocalPath());
    }

    /**
     * Uses a strict comparison, so among equal ticks the first in HashMap iteration order wins;
     * returns null for an empty map.
     */
    private String findOldestKey() {
        long oldestTick = Long.MAX_VALUE;
        String oldestKey = null;
        for (Map.Entry<String, GiftMaterial> entry : memoryEntries.entrySet()) {
            if (entry.getValue().getLastAccessTick() < oldestTick) {
                oldestTick = entry.getValue().getLastAccessTick();
                oldestKey = entry.getKey();
            }
        }
        return oldestKey;
    }

    /**
     * Synchronized on the instance so that two threads asking for a new id get the same lock
     * object.
     */
    private synchronized Object getGiftLock(String giftId) {
        Object lock = giftLocks.get(giftId);
        if (lock == null) {
            lock = new Object();
            giftLocks.put(giftId, lock);
        }
        return lock;
    }

    private synchronized long nextTick() {
        accessTick++;
        return accessTick;
    }

    /**
     * Only null and the empty string count as blank; whitespace does not.
     */
    private boolean isBlank(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Null-safe equality, used for both URLs and local paths.
     */
    private boolean sameUrl(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }

}
