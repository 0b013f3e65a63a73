/*
 * Plays a video file on two handler threads, one decoding video and one decoding audio, each
 * driven by a FrameHandler kept in decodeLoops. pause, resume, seekTo and stop send the same
 * request to every loop. The video decoder paces frames by presentation time and renders each to
 * every PreviewPipeline made by createRenderer. It waits for all of them, then reports progress.
 * The audio decoder writes PCM to an AudioTrack at the current volume. Listeners get media info,
 * progress, errors and completion.
 */
package com.jalnelix.android.lib.media.mediakit;

import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaFormat;
import android.opengl.Matrix;
import android.os.Build;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameBuffer;
import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameHandler;
import com.jalnelix.android.lib.media.mediakit.gpuimage.FrameSize;
import com.jalnelix.android.lib.media.mediakit.gpuimage.GpuSurfaceManager;
import com.jalnelix.android.lib.media.mediakit.gpuimage.RotationType;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import melrelor.decode.AudioFileDecoder;
import melrelor.decode.VideoFileDecoder;
import melrelor.image.ListUtils;
import melrelor.image.MatrixUtils;
import melrelor.image.MediaFormatUtils;
import melrelor.image.MediaLog;

public class WDMediaPlayer extends MediaPipeline {

    private String path;
    private VideoDecoder videoDecoder;
    /**
     * Copy-on-write because the video thread iterates renderers while createRenderer and release
     * listeners change the list.
     */
    private List<PreviewPipeline> renderers = new CopyOnWriteArrayList<>();
    private List<FrameHandler> decodeLoops = new CopyOnWriteArrayList<>();
    /**
     * Set by start and cleared by stop; pause, resume and seekTo do nothing while it is false.
     */
    private boolean started = false;
    private List<PlayerListener> playerListeners = new CopyOnWriteArrayList<>();
    private ExportCallback frameSink;
    /**
     * Also decides whether onReset seeks the loops back to zero after completion.
     */
    private boolean audioEnabled = true;
    private RotationType rotation = RotationType.ROTATION_TYPE_0;
    /**
     * Read by the audio thread on every buffer, so a change applies from the next write.
     */
    private float volume = 1f;

    private GpuSurfaceManager glRendererFactory;

    public WDMediaPlayer(GpuSurfaceManager glRendererFactory) {
        this.glRendererFactory = glRendererFactory;
    }

    public WDMediaPlayer() {
        this(GpuSurfaceManager.getInstance());
    }

    public synchronized void setPath(String path) {
        this.path = path;
    }

    /**
     * Does nothing when already started or when the path is empty. Each decoder gets its own
     * thread, so blocking audio writes never stall video frames.
     */
    public synchronized void start() {
        if (started || TextUtils.isEmpty(path)) {
            MediaLog.warn("media player is need path");
            return;
        }
        started = true;

        HandlerThread video = ShadowHandlerThread.newHandlerThread("VideoDecodeThread", "\u200bcom.jalnelix.android.lib.media.mediakit.WDMediaPlayer");
        HandlerThread audio = ShadowHandlerThread.newHandlerThread("VideoDecodeThread", "\u200bcom.jalnelix.android.lib.media.mediakit.WDMediaPlayer");

        ShadowThread.setThreadName(video, "\u200bcom.jalnelix.android.lib.media.mediakit.WDMediaPlayer").start();
        ShadowThread.setThreadName(audio, "\u200bcom.jalnelix.android.lib.media.mediakit.WDMediaPlayer").start();

        videoDecoder = new VideoDecoder(path);
        AudioPlayer audioPlayer = new AudioPlayer(path);

        decodeLoops.add(new FrameHandler(video.getLooper(), videoDecoder));
        decodeLoops.add(new FrameHandler(audio.getLooper(), audioPlayer));

        for (FrameHandler loop : decodeLoops) {
            loop.requestFeed();
        }
    }

    public synchronized void pause() {
        if (!started) {
            return;
        }
        for (FrameHandler loop : decodeLoops) {
            loop.requestBegin();
        }
    }

    public synchronized String getPath() {
        return path;
    }

    public synchronized void resume() {
        if (!started) {
            return;
        }
        for (FrameHandler loop : decodeLoops) {
            loop.requestResume();
        }
    }

    /**
     * Clears the loops so a later start builds fresh threads and decoders; renderers and listeners
     * stay until release.
     */
    public synchronized void stop() {
        for (FrameHandler loop : decodeLoops) {
            loop.requestQuit();
        }
        decodeLoops.clear();
        started = false;
    }

    public synchronized void seekTo(long us) {
        if (!started) {
            return;
        }
        for (FrameHandler loop : decodeLoops) {
            loop.requestSeek(us);
        }
    }

    /**
     * Unlike stop, also releases every renderer and drops all listeners.
     */
    public synchronized void release() {
        stop();
        for (PreviewPipeline renderer : renderers) {
            renderer.release();
        }
        renderers.clear();
        playerListeners.clear();
        videoDecoder = null;
    }

    @Override
    public PreviewPipeline createRenderer(SurfaceTexture surfaceTexture) {
        if (surfaceTexture == null) {
            return null;
        }
        for (PreviewPipeline renderer : renderers) {
            if (renderer.getOutput() == surfaceTexture) {
                return renderer;
            }
        }
        PreviewPipeline renderer = new PreviewPipeline(glRendererFactory, surfaceTexture);
        ListUtils.addIfAbsent(renderers, renderer);
        renderer.addReleaseListener(this::removeRenderer);
        return renderer;
    }

    private void removeRenderer(PreviewPipeline renderer) {
        ListUtils.removeItem(renderers, renderer);
    }

    public synchronized void setFrameSink(ExportCallback frameSink) {
        this.frameSink = frameSink;
    }

    /**
     * Replaces the list itself; later add and remove calls act on the list passed here.
     */
    public synchronized void setPlayerListeners(List<PlayerListener> playerListeners) {
        this.playerListeners = playerListeners;
    }

    public void addPlayerListener(PlayerListener listener) {
        ListUtils.addIfAbsent(playerListeners, listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        ListUtils.removeItem(playerListeners, listener);
    }

    public synchronized void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public synchronized boolean isAudioEnabled() {
        return audioEnabled;
    }

    /**
     * The video thread applies the rotation on its next frame; refreshRenderers redraws at once
     * only after output has ended.
     */
    public synchronized void setRotation(RotationType rotation) {
        this.rotation = rotation;
        if (videoDecoder != null) {
            videoDecoder.refreshRenderers();
        }
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
    }

    public interface PlayerListener {
        void onCompleted();

        void onProgress(long position);

        void onInfo(MediaInfo info);

        void onError(Exception e);
    }

    /**
     * Filled once by VideoDecoder.onStart; bitrates are bits per second divided by 1024.
     */
    public static class MediaInfo {
        private long durationUs;
        private long fileSize;
        private float frameRate;
        private int width;
        private int height;
        private String videoMime;
        private int videoBitrate;
        private String audioMime;
        private int sampleRate;
        private int audioBitrate;

        public long getDurationUs() {
            return durationUs;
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

    class AudioPlayer extends AudioFileDecoder {

        private AudioTrack audioTrack;

        public AudioPlayer(String path) {
            super(path);
        }

        @Override
        public void onStart() {
            super.onStart();

            MediaFormat audioFormat = getOutputFormat2();

            int channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            int sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            int maxInputSize = audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);

            int bytesPerSample = Short.SIZE / Byte.SIZE;
            int bytesPerFrame = channelCount * bytesPerSample;

            // Any channel count other than one is configured as stereo.
            int channelConfig = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;

            // Example: stereo gives 4 bytes per frame, and a minimum of 3,528 becomes 14,112. If
            // getMinBufferSize reports zero or less, maxInputSize is used instead, so 8,193 rounds
            // down to 8,192.
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);

            // Round the buffer size down to a whole number of frames
            int audioBufferSize = (minBufferSize > 0 ? minBufferSize * 4 : maxInputSize) / bytesPerFrame * bytesPerFrame;

            audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, audioBufferSize, AudioTrack.MODE_STREAM);
            audioTrack.play();
        }

        @Override
        public void onStop() {
            super.onStop();
            if (audioTrack != null) {
                audioTrack.stop();
                audioTrack.release();
                audioTrack = null;
            }
        }

        @Override
        public void onInput(FrameBuffer buffer) {
            super.onInput(buffer);
            if (audioTrack == null) {
                return;
            }
            // Mutes once output has ended; otherwise applies the current volume to both channels.
            if (isOutputEnded()) {
                audioTrack.setStereoVolume(0, 0);
            } else {
                audioTrack.setStereoVolume(volume, volume);
            }
            ByteBuffer chunk = buffer.getBuffer();
            // WRITE_BLOCKING holds the audio thread until the track takes the whole chunk, which
            // paces audio decoding to playback. Before Lollipop the chunk is copied into a byte
            // array for the array-based write.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                audioTrack.write(chunk, buffer.size, AudioTrack.WRITE_BLOCKING, buffer.presentationTimeUs);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                audioTrack.write(chunk, buffer.size, AudioTrack.WRITE_BLOCKING);
            } else {
                final byte[] data = new byte[buffer.size];
                chunk.get(data);
                audioTrack.write(data, 0, buffer.size);
            }
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            for (PlayerListener listener : playerListeners) {
                listener.onError(e);
            }
        }
    }

    class VideoDecoder extends VideoFileDecoder {

        private final GpuSurfaceManager.GpuSurfaceTexture texture;
        private final int textureId;
        /**
         * Kept as a field so refreshRenderers can redraw with the last frame's coordinates.
         */
        float[] transformMatrix = MatrixUtils.newIdentityMatrix();
        /**
         * Wall-clock microseconds of the last paced frame, and the presentation time of the last
         * output frame. A zero lastRenderTime makes the next frame restart the clock.
         */
        private long lastRenderTime, lastTimestamp;

        public VideoDecoder(String path) {
            super(path);
            GpuSurfaceManager.GpuSurfaceTexture surfaceTexture = glRendererFactory.createSurfaceTexture();
            setSurface(surfaceTexture.getSurface());
            this.texture = surfaceTexture;
            this.textureId = texture.getTextureId();
        }

        @Override
        public void onPosition(long mediaPositionUs) {
            super.onPosition(mediaPositionUs);
            lastRenderTime = 0;
        }

        @Override
        public void onStart() {
            super.onStart();
            MediaFormat videoFormat = getExtractor().getVideoFormat();
            MediaFormat audioFormat = getExtractor().getAudioFormat();

            // File.length() is zero for a missing file, which feeds the size-based video estimate
            // below.
            long fileSize = Long.parseLong(String.valueOf(new File(WDMediaPlayer.this.getPath()).length()));
            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.durationUs = getPosition();
            mediaInfo.fileSize = fileSize;
            mediaInfo.width = getWidth();
            mediaInfo.height = getHeight();
            mediaInfo.videoMime = MediaFormatUtils.getString(videoFormat, MediaFormat.KEY_MIME);
            mediaInfo.frameRate = MediaFormatUtils.getInt(videoFormat, MediaFormat.KEY_FRAME_RATE);
            mediaInfo.audioMime = MediaFormatUtils.getString(audioFormat, MediaFormat.KEY_MIME);
            mediaInfo.sampleRate = MediaFormatUtils.getInt(audioFormat, MediaFormat.KEY_SAMPLE_RATE);

            int audioBitrate = MediaFormatUtils.getInt(audioFormat, MediaFormat.KEY_BIT_RATE);
            // Example: 44,100 Hz stereo with no stated rate gives 44,100 × 2 × 16 / 1024 / 11 =
            // 125; a stated 128,000 becomes 125.
            if (audioBitrate <= 0) {
                int channelCount = MediaFormatUtils.getInt(audioFormat, MediaFormat.KEY_CHANNEL_COUNT);
                audioBitrate = mediaInfo.sampleRate * channelCount * 16 / 1024 / 11;
            } else {
                audioBitrate = audioBitrate / 1024;
            }
            mediaInfo.audioBitrate = audioBitrate;

            int videoBitrate = MediaFormatUtils.getInt(videoFormat, MediaFormat.KEY_BIT_RATE);
            // Example: a 10,485,760-byte file lasting 10 s gives 10,240 × 8 / 10 = 8,192, minus an
            // audio rate of 125, which is 8,067. Without a duration, a missing rate stays at or
            // below zero after the division.
            if (videoBitrate <= 0 && mediaInfo.durationUs > 0) {
                // Estimate from the file size when the format carries no bitrate
                float duration = mediaInfo.durationUs * 1f / 1000000;
                videoBitrate = (int) ((fileSize / 1024 * 8 / duration)) - audioBitrate;
            } else {
                videoBitrate = videoBitrate / 1024;
            }
            mediaInfo.videoBitrate = videoBitrate;

            for (PlayerListener listener : playerListeners) {
                listener.onInfo(mediaInfo);
            }
        }

        @Override
        public void onInput(FrameBuffer buffer) {
            super.onInput(buffer);
            // Pace decoding so frames are delivered at their presentation time
            if (lastRenderTime <= 0) {
                lastRenderTime = System.nanoTime() / 1000;
            } else {
                // Example: lastRenderTime 1,000,000, lastTimestamp 33,333 and a frame at 66,666
                // give nextTime 1,033,333. At a clock of 1,010,000 the thread sleeps 23 ms. When
                // already late, it resets to now instead of sleeping, so lateness is not carried
                // forward.
                long nextTime = lastRenderTime + buffer.presentationTimeUs - lastTimestamp;
                long renderOffset = nextTime - System.nanoTime() / 1000;
                if (renderOffset > 0) {
                    try {
                        // Sleep takes milliseconds, so sub-millisecond remainders are dropped.
                        Thread.sleep(renderOffset / 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    lastRenderTime = nextTime;
                } else {
                    lastRenderTime = System.nanoTime() / 1000;
                }
            }
        }

        @Override
        public void onOutput(FrameBuffer buffer) {
            super.onOutput(buffer);
            // Recorded before rendering, because onInput measures the next frame's gap from it.
            lastTimestamp = buffer.presentationTimeUs;

            texture.awaitFrame();
            texture.setRotation(getRotation());

            texture.getTransformMatrix(transformMatrix);

            // Same vertical flip as the thumbnailer: texture y maps to 1 - y.
            Matrix.scaleM(transformMatrix, 0, 1, -1, 1);
            Matrix.translateM(transformMatrix, 0, 0, -1, 0);

            // Starting at 1 - count means acquire succeeds only after count releases. With three
            // renderers the semaphore starts at -2 and reaches 1 after the third callback.
            int count = renderers.size();
            if (count > 0) {
                // This blocks the decode thread until every renderer's preview callback has
                // released a permit.
                Semaphore semaphore = new Semaphore(1 - count);
                for (PreviewPipeline renderer : renderers) {
                    // Size, coordinates, rotation and frame sink are pushed every frame, so
                    // changes to any of them show on the next frame.
                    renderer.onRelease2(new FrameSize(getWidth(), getHeight()));
                    renderer.setTextureCoords(transformMatrix);
                    renderer.setRotation(rotation);
                    renderer.setFrameProcessor(frameSink);
                    renderer.requestPreview(textureId, lastTimestamp, () -> releaseSemaphore(semaphore));
                }
                try {
                    semaphore.acquire();
                } catch (Exception ignored) {
                }
            }

            for (PlayerListener listener : playerListeners) {
                listener.onProgress(lastTimestamp);
            }
        }

        private static void releaseSemaphore(Semaphore semaphore) {
            semaphore.release();
        }

        @Override
        public void onReset() {
            // Completion is reported first. Then, when audio is enabled, every loop, the audio
            // loop included, is sought back to zero.
            super.onReset();
            for (PlayerListener listener : playerListeners) {
                listener.onCompleted();
            }
            if (WDMediaPlayer.this.isAudioEnabled()) {
                for (FrameHandler loop : decodeLoops) {
                    loop.requestSeek(0);
                }
            }
        }

        public void refreshRenderers() {
            // Only redraws once decoding has ended, since otherwise the next frame applies the
            // change. No callback is passed, so the caller does not wait.
            if (!isOutputEnded()) {
                return;
            }
            int count = renderers.size();
            if (count > 0) {
                for (PreviewPipeline renderer : renderers) {
                    renderer.onRelease2(new FrameSize(getWidth(), getHeight()));
                    renderer.setTextureCoords(transformMatrix);
                    renderer.setRotation(rotation);
                    renderer.setFrameProcessor(frameSink);
                    renderer.requestPreview(textureId, lastTimestamp, null);
                }
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            // Releases only this decoder's texture; renderers belong to the player and are
            // released in release().
            texture.release();
        }

        @Override
        public void onPause() {
            super.onPause();
            // Restarting the clock keeps the paused time from being treated as lateness on resume.
            lastRenderTime = 0;
        }

        @Override
        public void onError(Exception e) {
            super.onError(e);
            for (PlayerListener listener : playerListeners) {
                listener.onError(e);
            }
        }
    }
}
