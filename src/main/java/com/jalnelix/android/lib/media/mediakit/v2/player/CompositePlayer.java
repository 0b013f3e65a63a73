/*
 * Couples a VideoPlayer and a WDAudioPlayer so they act as one player. The transport calls
 * (prepare, start, stop, pause, resume, seekTo) go to video first and then to audio, while release
 * goes to audio first. Sources attach to two lazily created mixing track renders: an
 * AudioMixRender on the audio side and a VideoOverlayRender on the video side, each installed into
 * its player on first use. When a file source is added and the video track render's time offset is
 * not positive, a VideoTrackSource probe reads the display size, caps it near 1920x1080 and pushes
 * it to the video track render. Playback events come only from the video player and are fanned out
 * to every registered listener, with a MediaInfo built at prepare time.
 */
package com.jalnelix.android.lib.media.mediakit.v2.player;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.view.Surface;

import com.jalnelix.android.lib.media.mediakit.ExportCallback;
import com.jalnelix.android.lib.media.mediakit.gpuimage.RotationType;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import melrelor.holder.StringHolder;
import melrelor.holder.ValueHolder;
import melrelor.image.MediaFormatUtils;
import melrelor.media4.AspectRatio2;
import melrelor.render3.AudioMixRender;
import melrelor.render3.AudioRender;
import melrelor.render3.AudioSource;
import melrelor.render3.AudioTrackRender;
import melrelor.render3.GlVideoRender;
import melrelor.render3.TrackRender;
import melrelor.render3.VideoDecodeRender;
import melrelor.render3.VideoOverlayRender;
import melrelor.render3.VideoTrackRender;
import melrelor.render3.VideoTransform;

public class CompositePlayer  implements AudioPlayerApi, SurfaceRenderer {
    /**
     * Read-only summary of the first video track and the audio track, filled in by buildMediaInfo.
     * Bitrates are in units of 1024 bits per second, duration is in microseconds as buildMediaInfo
     * treats it, and fields left unset stay 0 or null.
     */
    public static class MediaInfo {

        private long duration;
        private long fileSize;
        private float frameRate;
        private int width;
        private int height;
        private String videoMime;
        private int videoBitrate;
        private String audioMime;
        private int sampleRate;
        private int audioBitrate;

        public long getDuration() {
            return duration;
        }

        public long getFileSize() {
            return fileSize;
        }

        public float getFrameRate() {
            return frameRate;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getVideoMime() {
            return videoMime;
        }

        public int getVideoBitrate() {
            return videoBitrate;
        }

        public String getAudioMime() {
            return audioMime;
        }

        public int getSampleRate() {
            return sampleRate;
        }

        public int getAudioBitrate() {
            return audioBitrate;
        }
    }

    private int state = 0;
    /**
     * Copy-on-write, so the callbacks, which may run on a player thread, iterate a snapshot while
     * addListener adds concurrently.
     */
    private List<BezierPointEvaluator> listeners = new CopyOnWriteArrayList<>();
    /**
     * Probe for the most recent file source's display size. Each new probe releases the previous
     * one, and the last one lives until release().
     */
    private VideoTrackSource probe = null;
    private VideoPlayer videoPlayer;
    private WDAudioPlayer audioPlayer;

    /**
     * Installs a listener on the video player that forwards prepared, end, progress and error
     * events to every entry in listeners. The audio player gets no listener here, so all events
     * reflect video playback.
     */
    public CompositePlayer() {
        videoPlayer = new VideoPlayer();
        audioPlayer = new WDAudioPlayer();
        videoPlayer.setPlayProcessListener(new PlayProcess.Listener() {
            @Override
            public void onPrepared() {
                // buildMediaInfo returns null while the video track render has no tracks, so
                // listeners can receive null here.
                MediaInfo media = buildMediaInfo();
                for (BezierPointEvaluator l : listeners) {
                    l.onPrepared(media);
                }
            }

            @Override
            public void onEnd() {
                for (BezierPointEvaluator l : listeners) {
                    l.onEnd();
                }

            }

            @Override
            public void onProgress(long presentationTimeUs) {
                for (BezierPointEvaluator l : listeners) {
                    l.onProgress(presentationTimeUs);
                }
            }

            @Override
            public void onError(Exception e) {
                for (BezierPointEvaluator l : listeners) {
                    l.onError(e);
                }
            }
        });
    }

    @Override
    public void setRotation(RotationType rotationType) {
        if (videoPlayer != null) {
            videoPlayer.setRotation(rotationType);
        }
    }

    @Override
    public final void prepare() {
        // Video prepares before audio; the same order holds for start, stop, pause, resume and
        // seekTo.
        videoPlayer.prepare();
        audioPlayer.prepare();
    }

    /**
     * Attaches one file to both sides: an AudioTrackRender goes into the audio mix and a
     * VideoDecodeRender goes into the video overlay, each holding the path in a StringHolder.
     * Calling it for several files attaches them all to the same two mixers.
     */
    public void addSource(String fileUrl) {
        AudioSource audioTrackRender = getAudioTrackRender();
        AudioTrackRender audioSrc = new AudioTrackRender();
        audioSrc.attach(new StringHolder(fileUrl));
        audioTrackRender.attach(audioSrc);
        VideoDecodeRender videoSrc = new VideoDecodeRender();
        videoSrc.attach(new StringHolder(fileUrl));
        VideoTrackRender videoTrackRender = getVideoTrackRender();
        videoTrackRender.attach(videoSrc);
        // Display size is probed only while the video track render's time offset is not positive;
        // otherwise the size already set on it is kept.
        if (videoTrackRender.getTimeOffset() <= 0) {
            if (probe != null) {
                probe.release();
            }
            probe = new VideoTrackSource();
            probe.setSource(fileUrl);
            int displayWidth = probe.getDisplayWidth();
            int displayHeight = probe.getDisplayHeight();
            // Frames above 1920*1080 = 2,073,600 pixels are resized by their height/width ratio.
            // Frames taller than 16:9 pin the width to 1080, so 2000x5000 (ratio 2.5) becomes
            // 1080x2700. Portrait frames up to 16:9 pin the height to 1920, so 2400x3000 (ratio
            // 1.25) becomes 1536x1920. Landscape frames pin the width to 1920, so 3840x2400 (ratio
            // 0.625) becomes 1920x1200. Smaller frames pass through unchanged.
            if (displayWidth * displayHeight > 1920 * 1080) {
                float ratio = displayHeight * 1.0f / displayWidth;
                if (ratio > 16 / 9f) {
                    displayWidth = 1080;
                    displayHeight = (int) (displayWidth * ratio);
                }else if (ratio >= 1) {
                    displayHeight = 1920;
                    displayWidth = (int) (displayHeight / ratio);
                } else {
                    displayWidth = 1920;
                    displayHeight = (int) (displayWidth * ratio);
                }
            }
            // The height goes to isUnknownType and the width to setWidth, the same pair of calls
            // setVideoSize makes.
            videoTrackRender.isUnknownType(displayHeight);
            videoTrackRender.setWidth(displayWidth);
        }
    }

    /**
     * Returns the audio player's track render, creating an AudioMixRender and installing it
     * through setTrackRender on first use, so later sources attach to the same mix. The cast
     * requires any render already set on the audio player to be an AudioSource.
     */
    private AudioSource getAudioTrackRender() {
        AudioSource audioTrackRender = (AudioSource) audioPlayer.getTrackRender();
        if (audioTrackRender == null) {
            audioTrackRender = new AudioMixRender();
            this.setTrackRender(audioTrackRender);
        }
        return audioTrackRender;
    }

    /**
     * Returns the video player's track render, creating a VideoOverlayRender and installing it
     * through setTrackSource on first use, so every video source and transform lands on the same
     * overlay.
     */
    private VideoTrackRender getVideoTrackRender() {
        VideoTrackRender videoTrackRender = (VideoTrackRender) videoPlayer.getTrackRender();
        if (videoTrackRender == null) {
            videoTrackRender = new VideoOverlayRender();
            this.setTrackSource(videoTrackRender);
        }
        return videoTrackRender;
    }

    /**
     * Does the same attach and display-size probe as addSource, but the probe runs only when the
     * render's source is a StringHolder with a non-null value; other sources leave the size
     * untouched.
     */
    public void setVideoSource(GlVideoRender videoSrc) {
        VideoTrackRender videoTrackRender = getVideoTrackRender();
        videoTrackRender.attach(videoSrc);
        ValueHolder source = videoSrc.getSource();
        if (videoTrackRender.getTimeOffset() <= 0 && source instanceof StringHolder && source.getValue() != null) {
            if (probe != null) {
                probe.release();
            }
            probe = new VideoTrackSource();
            probe.setSource(((StringHolder) source).getString());
            int displayWidth = probe.getDisplayWidth();
            int displayHeight = probe.getDisplayHeight();
            if (displayWidth * displayHeight > 1920 * 1080) {
                float ratio = displayHeight * 1.0f / displayWidth;
                if (ratio > 16 / 9f) {
                    displayWidth = 1080;
                    displayHeight = (int) (displayWidth * ratio);
                }else if (ratio >= 1) {
                    displayHeight = 1920;
                    displayWidth = (int) (displayHeight / ratio);
                } else {
                    displayWidth = 1920;
                    displayHeight = (int) (displayWidth * ratio);
                }
            }
            videoTrackRender.isUnknownType(displayHeight);
            videoTrackRender.setWidth(displayWidth);
        }

    }

    /**
     * Attaches to the shared audio mix, creating the mix first if none exists.
     */
    public void setAudioSource(AudioRender audioSrc) {
        AudioSource audioTrackRender = getAudioTrackRender();
        audioTrackRender.attach(audioSrc);
    }

    /**
     * Transforms attach to the same overlay render as the video sources.
     */
    public void setVideoTransform(VideoTransform transform) {
        VideoTrackRender videoTrackRender = getVideoTrackRender();
        videoTrackRender.attach(transform);
    }

    /**
     * Sets the size directly, with no probe and no 1920x1080 cap, replacing whatever addSource or
     * setVideoSource computed.
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        VideoTrackRender videoTrackRender = getVideoTrackRender();
        videoTrackRender.isUnknownType(videoHeight);
        videoTrackRender.setWidth(videoWidth);
    }

    /**
     * Adds each path in list order; an empty list changes nothing.
     */
    public void addSources(List<String> collect) {
        for (String fileUrl : collect) {
            addSource(fileUrl);
        }
    }

    /**
     * Builds MediaInfo from the first video track and the audio track. It returns null when there
     * is no video track, and returns early with the audio fields and video bitrate left at 0 when
     * there is no audio track.
     */
    private MediaInfo buildMediaInfo() {
        GlVideoRender track = getTrackInfo();
        if (track == null) {
            return null;
        }
        ValueHolder source = track.getSource();
        long fileSize = 0;
        // File size is read only for a path source that exists on disk; otherwise it stays 0.
        if (source instanceof StringHolder && source.getValue() != null) {
            File file = new File(((StringHolder) source).getString());
            if (file.exists()) {
                fileSize = file.length();
            }
        }
        MediaInfo info = new MediaInfo();
        MediaFormat mediaFormat = track.getMediaFormat();
        info.duration = track.getDuration();
        info.fileSize = fileSize;
        info.width = track.getWidth();
        info.height = track.getHeight();
        info.videoMime = MediaFormatUtils.getString(mediaFormat, "mime");
        // The frame rate is read as an int and widened to float.
        info.frameRate = MediaFormatUtils.getInt(mediaFormat, "frame-rate");

        AudioRender audioTrack = getAudioTrack();
        if (audioTrack == null) {
            return info;
        }
        MediaFormat audioFormat = audioTrack.getMediaFormat();

        info.audioMime = MediaFormatUtils.getString(audioFormat, "mime");
        info.sampleRate = MediaFormatUtils.getInt(audioFormat, "sample-rate");
        int bitrate = MediaFormatUtils.getInt(audioFormat, "bitrate");
        int audioBitrate;
        // Without a bitrate key, the audio bitrate is estimated from channels and sample rate: 2
        // channels at 44100 Hz give 2*44100*16 = 1,411,200, then /1024 = 1378, then /11 = 125.
        // With the key, 128000 /1024 = 125.
        if (bitrate <= 0) {
            int channel = MediaFormatUtils.getInt(audioFormat, "channel-count");
            audioBitrate = channel * info.sampleRate * 16 / 1024 / 11;
        } else {
            audioBitrate = bitrate / 1024;
        }
        info.audioBitrate = audioBitrate;
        int videoBitrate;
        bitrate = MediaFormatUtils.getInt(mediaFormat, "bitrate");
        // Without a video bitrate key and with a positive duration, the whole-file average minus
        // the audio bitrate is used, with duration taken as microseconds. For example, 10,240,000
        // bytes /1024 = 10000, *8 = 80000, over 10 s = 8000, minus 125 for audio = 7875.
        if (bitrate <= 0 && info.duration > 0) {
            float totalSec = info.duration * 1.0f / 1000_000;
            videoBitrate = (int) ((fileSize / 1024 * 8) / totalSec) - audioBitrate;
        } else {
            videoBitrate = bitrate / 1024;
        }
        info.videoBitrate = videoBitrate;
        return info;
    }

    @Override
    public void start() {
        videoPlayer.start();
        audioPlayer.start();
    }

    @Override
    public final void stop() {
        videoPlayer.stop();
        audioPlayer.stop();
    }

    @Override
    public final void pause() {
        videoPlayer.pause();
        audioPlayer.pause();
    }

    @Override
    public final void resume() {
        videoPlayer.resume();
        audioPlayer.resume();
    }

    @Override
    public final void seekTo(long targetTimeUs) {
        videoPlayer.seekTo(targetTimeUs);
        audioPlayer.seekTo(targetTimeUs);
    }

    /**
     * Track info, presentation time and state all come from the video player, so they reflect
     * video playback only.
     */
    @Override
    public GlVideoRender getTrackInfo() {
        return videoPlayer.getTrackInfo();
    }

    @Override
    public AudioRender getAudioTrack() {
        return audioPlayer.getAudioTrack();
    }

    @Override
    public long getPresentationTime() {
        return videoPlayer.getPresentationTime();
    }


    /**
     * Replaces the video player's track render; getVideoTrackRender uses this to install its
     * lazily created overlay.
     */
    @Override
    public void setTrackSource(VideoTrackRender trackSource) {
        videoPlayer.setTrackRender(trackSource);
    }

    /**
     * The AudioSource is cast to TrackRender, so it must also be one or a ClassCastException is
     * thrown.
     */
    @Override
    public void setTrackRender(AudioSource trackSource) {
        audioPlayer.setTrackRender((TrackRender) trackSource);
    }

    /**
     * Passes straight to the video player, where it takes the place of the fan-out listener the
     * constructor installed.
     */
    @Override
    public void setPlayProcessListener(PlayProcess.Listener listener) {
        videoPlayer.setPlayProcessListener(listener);
    }

    @Override
    public PlayProcess.Listener getPlayProcessListener() {
        return videoPlayer.getPlayProcessListener();
    }

    /**
     * Surface binding and drawing calls all go to the video player; bindSurface returns null only
     * when there is no video player.
     */
    @Override
    public RenderSurface bindSurface(Surface surface) {
        return videoPlayer == null ? null : videoPlayer.bindSurface(surface);
    }

    @Override
    public void unbindSurface(Surface surface) {
        if (videoPlayer != null) {
            videoPlayer.unbindSurface(surface);
        }
    }

    @Override
    public void setFrameListener(AspectRatio2 resize) {
        videoPlayer.setFrameListener(resize);
    }

    @Override
    public RenderSurface bindSurfaceTexture(SurfaceTexture surface) {
        return videoPlayer.bindSurfaceTexture(surface);
    }

    @Override
    public void setRenderListener(ExportCallback listener) {
        videoPlayer.setRenderListener(listener);
    }

    @Override
    public void unbindSurfaceTexture(SurfaceTexture surface) {
        videoPlayer.unbindSurfaceTexture(surface);
    }

    @Override
    public void requestDraw() {
        videoPlayer.requestDraw();
    }

    /**
     * Volume affects only the audio player.
     */
    @Override
    public void setVolume(float leftGain) {
        audioPlayer.setVolume(leftGain);
    }

    @Override
    public int getState() {
        return videoPlayer.getState();
    }

    /**
     * Null listeners are ignored, and a listener added twice is called twice per event.
     */
    public void addListener(BezierPointEvaluator listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Audio is released before video, and then the last display-size probe, if one was made.
     */
    @Override
    public void release() {
        audioPlayer.release();
        videoPlayer.release();
        if (probe != null) {
            probe.release();
        }
    }
}
