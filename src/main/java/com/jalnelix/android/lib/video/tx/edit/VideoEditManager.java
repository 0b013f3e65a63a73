package com.jalnelix.android.lib.video.tx.edit;

import android.graphics.Bitmap;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;

import java.util.ArrayList;
import java.util.List;

/**
 * The edit shared by the video pages (cutter, editor, effects, cover): the one editor, the video's
 * info, the cut range, the thumbnails taken so far and the rotation. It hears the editor's preview
 * end and passes it to every page that listens.
 */
public class VideoEditManager implements TXVideoEditer.TXVideoPreviewListener {

    public interface PreviewListener {
        /** Where the preview is, in ms of the video. */
        default void onProgress(int progress) {
        }

        void onPreviewFinished();

        /** The editor's state changed. */
        default void onStateChanged(int state) {
        }
    }

    private static class Thumbnail {
        final long timeMs;
        final Bitmap bitmap;

        Thumbnail(long timeMs, Bitmap bitmap) {
            this.timeMs = timeMs;
            this.bitmap = bitmap;
        }
    }

    private static VideoEditManager instance;

    private TXVideoEditer videoEditer;
    private TXVideoEditConstants.TXVideoInfo videoInfo;
    private long cutStartTime;
    private long cutEndTime;
    private boolean cutChanging;
    private int rotation;
    private int filterState;
    private int subtitleCount;
    private int animatedPasterCount;
    private final List<Thumbnail> thumbnails = new ArrayList<>();
    private final List<PreviewListener> previewListeners = new ArrayList<>();

    public static synchronized VideoEditManager getInstance() {
        if (instance == null) {
            instance = new VideoEditManager();
        }
        return instance;
    }

    public TXVideoEditer getVideoEditer() {
        return videoEditer;
    }

    public void setVideoEditer(TXVideoEditer videoEditer) {
        this.videoEditer = videoEditer;
        if (videoEditer != null) {
            videoEditer.setTXVideoPreviewListener(this);
        }
    }

    public TXVideoEditConstants.TXVideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(TXVideoEditConstants.TXVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    /** Stores the cut and hands it to the editor, unless the user is still dragging it. */
    public void setCutRange(long startTime, long endTime) {
        cutStartTime = startTime;
        cutEndTime = endTime;
        if (!cutChanging && videoEditer != null) {
            videoEditer.setCutFromTime(startTime, endTime);
        }
    }

    public long getCutStartTime() {
        return cutStartTime;
    }

    public long getCutEndTime() {
        return cutEndTime;
    }

    /** Length of the cut in ms. */
    public long getVideoDuration() {
        return cutEndTime - cutStartTime;
    }

    public void startCutChange() {
        cutChanging = true;
    }

    public void endCutChange() {
        cutChanging = false;
        setCutRange(cutStartTime, cutEndTime);
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getCurrentRotation() {
        return rotation;
    }

    /** Width as shown: a video turned by 90 or 270 degrees shows its height as width. */
    public int getVideoWidth() {
        if (videoInfo == null) {
            return 0;
        }
        return rotation % 180 == 0 ? videoInfo.width : videoInfo.height;
    }

    public int getVideoHeight() {
        if (videoInfo == null) {
            return 0;
        }
        return rotation % 180 == 0 ? videoInfo.height : videoInfo.width;
    }

    /**
     * Video bitrate (kbps) to generate a cut of this many seconds with: shorter videos keep more,
     * and never more than the source has.
     */
    public int getRecommendBitrate(long durationSeconds) {
        int bitrate;
        if (durationSeconds <= 10) {
            bitrate = 5000;
        } else if (durationSeconds <= 30) {
            bitrate = 3600;
        } else if (durationSeconds <= 60) {
            bitrate = 2400;
        } else {
            bitrate = 1800;
        }
        if (videoInfo != null && videoInfo.bitrate > 0) {
            bitrate = Math.min(bitrate, videoInfo.bitrate);
        }
        return bitrate;
    }

    /** Audio bitrate (kbps) of the source: the file's whole bitrate less its video bitrate. */
    public int getAudioBitrate() {
        if (videoInfo == null || videoInfo.duration <= 0) {
            return 0;
        }
        int total = (int) (videoInfo.fileSize * 8 / videoInfo.duration);
        return Math.max(0, total - videoInfo.bitrate);
    }

    /** One thumbnail a second, at least one. */
    public int calcThumbnailCount(int durationSeconds) {
        return Math.max(1, durationSeconds);
    }

    public void addThumbnail(long timeMs, Bitmap bitmap) {
        synchronized (thumbnails) {
            thumbnails.add(new Thumbnail(timeMs, bitmap));
        }
    }

    /** count thumbnails spread evenly over those inside the cut, in time order. */
    public List<Bitmap> getCoverBitmaps(int count) {
        List<Thumbnail> inCut = new ArrayList<>();
        synchronized (thumbnails) {
            for (Thumbnail thumbnail : thumbnails) {
                if (thumbnail.bitmap != null && (cutEndTime <= cutStartTime
                        || (thumbnail.timeMs >= cutStartTime && thumbnail.timeMs <= cutEndTime))) {
                    inCut.add(thumbnail);
                }
            }
        }
        java.util.Collections.sort(inCut, new java.util.Comparator<Thumbnail>() {
            @Override
            public int compare(Thumbnail a, Thumbnail b) {
                return Long.compare(a.timeMs, b.timeMs);
            }
        });
        List<Bitmap> result = new ArrayList<>();
        if (inCut.isEmpty() || count <= 0) {
            return result;
        }
        for (int i = 0; i < count; i++) {
            result.add(inCut.get(i * inCut.size() / count).bitmap);
        }
        return result;
    }

    /** The cover's time in the video: the picked time kept inside the cut. */
    public long getCoverTime(long position) {
        return Math.max(cutStartTime, cutEndTime > cutStartTime ? Math.min(position, cutEndTime) : position);
    }

    public void setFilterState(int filterState) {
        this.filterState = filterState;
    }

    public void setSubtitleCount(int subtitleCount) {
        this.subtitleCount = subtitleCount;
    }

    public void setAnimatedPasterCount(int animatedPasterCount) {
        this.animatedPasterCount = animatedPasterCount;
    }

    public void addPreviewListener(PreviewListener listener) {
        if (listener != null && !previewListeners.contains(listener)) {
            previewListeners.add(listener);
        }
    }

    public void removePreviewListener(PreviewListener listener) {
        previewListeners.remove(listener);
    }

    @Override
    public void onPreviewProgress(int timeMs) {
        for (PreviewListener listener : new ArrayList<>(previewListeners)) {
            listener.onProgress(timeMs);
        }
    }

    @Override
    public void onPreviewFinished() {
        for (PreviewListener listener : new ArrayList<>(previewListeners)) {
            listener.onPreviewFinished();
        }
    }

    /** Forgets the cut, thumbnails and counts of the last edit; the editor stays. */
    public void reset() {
        cutStartTime = 0;
        cutEndTime = 0;
        cutChanging = false;
        rotation = 0;
        filterState = 0;
        subtitleCount = 0;
        animatedPasterCount = 0;
        synchronized (thumbnails) {
            thumbnails.clear();
        }
    }

    /** reset, and the video info and listeners go too. */
    public void clear() {
        reset();
        videoInfo = null;
        previewListeners.clear();
    }

    /** Ends the edit: everything goes, the editor with it. */
    public void release() {
        clear();
        videoEditer = null;
    }
}
