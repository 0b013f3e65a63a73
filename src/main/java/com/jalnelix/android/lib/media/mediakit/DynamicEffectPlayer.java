/*
 * Plays a video file through one or more GPU effect pipelines, each drawing into its own output
 * SurfaceTexture. start() builds a FrameRenderer, which decodes into a Surface backed by a GPU
 * texture, and attaches it to a FrameHandler on a dedicated HandlerThread; the player's control
 * methods only forward requests to those handlers. On each decoded frame, onInput paces playback
 * against the system clock, and onOutput hands the texture to every registered PreviewPipeline and
 * blocks until all of them signal completion. Rotation, output callback and the effect list are
 * shared fields of the outer player, read by the renderer on the decode thread.
 */
package com.jalnelix.android.lib.media.mediakit;

import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.opengl.Matrix;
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
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import melrelor.decode.VideoFileDecoder;
import melrelor.image.ListUtils;
import melrelor.image.MatrixUtils;
import melrelor.image.MediaFormatUtils;
import melrelor.image.MediaLog;

/**
 * 带动态滤镜的视频播放器<br/>
 */
public class DynamicEffectPlayer
{

    /**
     * Decoder subclass that owns the GPU texture the video is decoded into, and runs both frame
     * pacing and effect dispatch on the decode thread.
     */
    class FrameRenderer extends VideoFileDecoder
    {

        /**
         * Texture transform of the current frame, rewritten in place by every onOutput and reused
         * by refreshEffects.
         */
        float[] transformMatrix = MatrixUtils.newIdentityMatrix();
        private final GpuSurfaceManager.GpuSurfaceTexture texture;
        private final int textureId;

        /**
         * Presentation time of the last output frame; onInput compares the next input buffer
         * against it, and getCurrentPosition reads it from other threads.
         */
        private long framePts;
        /**
         * Wall-clock anchor in microseconds for pacing; zero means the next onInput re-anchors
         * instead of sleeping.
         */
        private long syncTimeUs;

        public FrameRenderer(String path)
        {
            super(path);
            // The decoder renders into this texture's Surface, so it must be created before
            // decoding starts; its texture id is what every effect samples from.
            GpuSurfaceManager.GpuSurfaceTexture texture = DynamicEffectPlayer.this.gpuImage.createSurfaceTexture();
            setSurface(texture.getSurface());
            this.texture = texture;
            this.textureId = this.texture.getTextureId();
        }

        @Override
        public int getWidth() {
            return super.getWidth();
        }

        @Override
        public void seek(long timeUs) {
            // Clearing the anchor after a jump keeps the pts gap across the seek from turning into
            // a long sleep.
            super.seek(timeUs);
            syncTimeUs = 0;
        }

        @Override
        public void onStart()
        {
            super.onStart();
            MediaFormat videoFormat = getExtractor().getVideoFormat();
            MediaFormat audioFormat = getExtractor().getAudioFormat();

            // File length in bytes, used below to estimate the video bitrate when the format gives
            // none.
            long mediaSize = Long.parseLong(String.valueOf(new File(DynamicEffectPlayer.this.getPath()).length()));

            MediaInfo mediaInfo = new MediaInfo();
            mediaInfo.durationUs  = getPosition();
            mediaInfo.fileSize    = mediaSize;
            mediaInfo.width       = getWidth();
            mediaInfo.height      = getHeight();
            mediaInfo.videoMime   = MediaFormatUtils.getString(videoFormat, MediaFormat.KEY_MIME);
            mediaInfo.frameRate   = MediaFormatUtils.getInt(videoFormat, MediaFormat.KEY_FRAME_RATE);
            mediaInfo.audioMime   = MediaFormatUtils.getString(audioFormat, MediaFormat.KEY_MIME);
            mediaInfo.sampleRate  = MediaFormatUtils.getInt(audioFormat, MediaFormat.KEY_SAMPLE_RATE);

            int audioBitrate = MediaFormatUtils.getInt(audioFormat, MediaFormat.KEY_BIT_RATE);
            // When the format has no audio bit rate, it is estimated from sample rate and channel
            // count; for 44100 Hz stereo this gives 44100*2*16/1024/11 = 125.
            if (audioBitrate <= 0)
            {
                // 采样率 * 通道数 * 16(bit) / 1024 / 11
                int channel = MediaFormatUtils.getInt(audioFormat, MediaFormat.KEY_CHANNEL_COUNT);
                audioBitrate = mediaInfo.sampleRate * channel * 16 / 1024 / 11;
                // 按照Kb输出
            }
            else
            {
                audioBitrate /= 1024;
                // 按照Kb输出
            }
            mediaInfo.audioBitrate  = audioBitrate;

            int videoBitrate = MediaFormatUtils.getInt(videoFormat, MediaFormat.KEY_BIT_RATE);
            // Without a stated video bit rate, the whole-file rate minus the audio rate is used.
            // For example, 10240000 bytes over 10 s gives 10000*8/10 - 125 = 7875. A zero duration
            // skips this branch, so that division never runs.
            if (videoBitrate <= 0 && mediaInfo.durationUs > 0)
            {
                // Kb = Byte / 1024 * 8
                // 码率 = 文件大小(Kb) / 时长(秒) - audioBitrate
                videoBitrate = (int) ((mediaSize / 1024 * 8) / (mediaInfo.durationUs * 1f / 1000000)) - audioBitrate;
                // 按照Kb输出
            }
            else
            {
                videoBitrate /= 1024;
                // 按照Kb输出
            }
            mediaInfo.videoBitrate  = videoBitrate;
        }

        @Override
        public void onInput(FrameBuffer buffer)
        {
            super.onInput(buffer);

            // The first frame after start, seek or pause only records the current time as the
            // anchor.
            if (syncTimeUs <= 0)
            {
                syncTimeUs = System.nanoTime() / 1000;
            }
            else
            {
                // 采样到解码的累积时间
                long accumTimeNs = syncTimeUs + buffer.presentationTimeUs - framePts;
                // 当前系统累积的时间
                long systemTimeNs = System.nanoTime() / 1000;
                // 计算时间差
                long waitTimeUs = accumTimeNs - systemTimeNs;
                if (waitTimeUs > 0)
                {
                    // 同步到采样的累积时间
                    try
                    {
                        // Sleep takes milliseconds, so the microsecond wait is divided by 1000 and
                        // sub-millisecond remainders are dropped.
                        Thread.sleep(waitTimeUs / 1000); //sleep接受的是毫秒参数
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }

                    // Advancing the anchor by the ideal time rather than the actual wake-up time
                    // stops sleep overshoot from adding up.
                    syncTimeUs = accumTimeNs;
                }
                else
                {
                    // When decoding runs late, the anchor resets to now and the frame is not
                    // delayed, so no catch-up burst follows.
                    syncTimeUs = System.nanoTime() / 1000;
                }
            }

        }

        @Override
        public void onOutput(FrameBuffer buffer)
        {
            super.onOutput(buffer);

            this.framePts = buffer.presentationTimeUs;

            // Waits for the decoded image to reach the texture before its transform is read.
            texture.awaitFrame();
            texture.setRotation(getRotation());
            texture.getTransformMatrix(transformMatrix);
            // Scaling y by -1 and then translating by -1 maps a texture coordinate y to 1 - y,
            // flipping the image vertically within the 0..1 range.
            Matrix.scaleM(transformMatrix, 0, 1.0f, -1.0f, 1.0f);
            Matrix.translateM(transformMatrix, 0, 0.0f, -1.0f, 0.0f);

            int size = effects.size();
            if (size > 0)
            {
                // Starting at 1 - size permits makes acquire block until every effect has released
                // once. With 3 effects it starts at -2, and three releases bring it to 1.
                Semaphore semaphore = new Semaphore(1 - size);
                for (PreviewPipeline effect : effects)
                {
                    effect.setOutputSize(new FrameSize(getWidth(), getHeight()));
                    effect.setTextureCoords(transformMatrix);
                    effect.setRotation(rotation);
                    effect.setFrameProcessor(callback);
                    effect.requestPreview(textureId, framePts, () -> {
                        semaphore.release();
                    });
                }

                try
                {
                    // Blocking here keeps the decoder from overwriting the shared texture while
                    // any pipeline is still drawing it.
                    semaphore.acquire();
                }
                catch (Exception e)
                {
                }
            }
        }

        @Override
        public void onSizeChanged(int width, int height)
        {
            // 不需要处理
        }

        @Override
        public void onReset()
        {
            super.onReset();
            // After a reset, every handler is asked to seek back to the start.
            for (FrameHandler decoder : decoders)
            {
                decoder.requestSeek(0);
            }
        }

        /**
         * Redraws the last decoded frame with current settings, but only once output has ended,
         * since during playback the next onOutput applies them. The null completion means it does
         * not wait for the pipelines.
         */
        public void refreshEffects()
        {
            if (!isOutputEnded())
            {
                return;
            }
            int size = effects.size();
            if (size > 0)
            {
                for (PreviewPipeline effect : effects)
                {
                    effect.setOutputSize(new FrameSize(getWidth(), getHeight()));
                    effect.setTextureCoords(transformMatrix);
                    effect.setRotation(rotation);
                    effect.setFrameProcessor(callback);
                    effect.requestPreview(textureId, framePts, null);
                }
            }
        }

        @Override
        public void onStop()
        {
            super.onStop();
            // The GPU texture is owned by this renderer and released when decoding stops.
            texture.release();
        }

        @Override
        public void onPause()
        {
            super.onPause();
            // Resets the pacing anchor so time spent paused is not treated as lag on resume.
            syncTimeUs = 0;
        }

        @Override
        public void onError(Exception e)
        {
            super.onError(e);
        }

    }

    private String        path;
    private FrameRenderer renderer;
    /**
     * Copy-on-write lists let the decode thread iterate while the UI thread adds or removes
     * entries.
     */
    private List<PreviewPipeline>    effects  = new CopyOnWriteArrayList<>();
    private List<FrameHandler> decoders = new CopyOnWriteArrayList<>();
    private boolean          playing  = false;
    private ExportCallback callback;
    private GpuSurfaceManager gpuImage;
    private RotationType  rotation = RotationType.ROTATION_TYPE_0;

    /**
     * 构造方法
     */
    public DynamicEffectPlayer(GpuSurfaceManager gpuImage)
    {
        this.gpuImage = gpuImage;
    }

    public DynamicEffectPlayer()
    {
        this(GpuSurfaceManager.getInstance());
    }

    /**
     * 设置播放地址
     */
    public synchronized void setPath(String path)
    {
        this.path = path;
    }

    /**
     * 开始播放滤镜效果视频
     */
    public synchronized void start()
    {
        // start is refused while already playing or with no path; playing is reset only by stop.
        if (playing || TextUtils.isEmpty(path))
        {
            MediaLog.warn("media player is need path");
            return;
        }

        playing = true;

        HandlerThread decodeThread = ShadowHandlerThread.newHandlerThread("VideoDecodeThread", "\u200bcom.jalnelix.android.lib.media.mediakit.WDDynamicEffectPlayer");
        ShadowThread.setThreadName(decodeThread, "\u200bcom.jalnelix.android.lib.media.mediakit.WDDynamicEffectPlayer").start();

        // The renderer is created per start, so every start opens the current path again.
        renderer = new FrameRenderer(path);
        // Handlers run on the looper of the thread started above, so decoding callbacks stay off
        // the caller's thread.
        decoders.add(new FrameHandler(decodeThread.getLooper(), renderer));

        for (FrameHandler decoder : decoders)
        {
            decoder.requestFeed();
        }

    }

    /**
     * 暂停播放
     */
    public synchronized void pause()
    {
        // Control calls are ignored unless start has succeeded.
        if (!playing) return;

        for (FrameHandler decoder : decoders)
        {
            decoder.requestBegin();
        }

    }

    /**
     * 播放地址
     */
    public synchronized String getPath()
    {
        return path;
    }

    /**
     * 恢复播放
     */
    public synchronized void resume()
    {
        if (!playing) return;

        for (FrameHandler decoder : decoders)
        {
            decoder.requestResume();
        }

    }


    /**
     * Not synchronized; copying the field into a local keeps a concurrent release from nulling it
     * between the check and the read.
     */
    public int getCurrentPosition()
    {
        // Milliseconds, from the last decoded frame's presentation time.
        FrameRenderer renderer = this.renderer;
        return renderer == null ? 0 : (int) (renderer.framePts / 1000);
    }


    /**
     * 停止播放
     */
    public synchronized void stop()
    {
        // Asks every handler to quit and forgets them, so a later start begins with a single new
        // handler.
        for (FrameHandler decoder : decoders)
        {
            decoder.requestQuit();
        }
        decoders.clear();
        playing = false;
    }

    /**
     * 定位
     *
     * @param pos 跳转位置
     */
    public synchronized void seek(long pos)
    {
        if (!playing) return;

        for (FrameHandler decoder : decoders)
        {
            decoder.requestSeek(pos);
        }
    }


    /**
     * 释放所有资源
     */
    public synchronized void release()
    {
        // Stops decoding first, then releases every pipeline, so no frame is dispatched to a
        // released effect.
        stop();
        for (PreviewPipeline effect : effects)
        {
            effect.release();
        }
        effects.clear();
        this.renderer = null;
    }

    /**
     * 创建一个动态滤镜
     *
     * @param texture 输出的Surface
     * @return PreviewPipeline对象，texture 为 null 时返回 null
     */
    public PreviewPipeline createEffect(SurfaceTexture texture)
    {
        // Pipelines are keyed by output texture identity; asking again for the same texture
        // returns the existing pipeline instead of creating a second one.
        if (texture == null)
        {
            return null;
        }
        for (PreviewPipeline effect : effects)
        {
            if (effect.getOutput() == texture)
            {
                return effect;
            }
        }

        PreviewPipeline effect = new PreviewPipeline(gpuImage, texture);

        ListUtils.addIfAbsent(effects, effect);
        // When the pipeline is released, the callback removes it from the list, so later frames
        // skip it.
        effect.onRelease2(player -> {
            removeEffect(player);
        });
        return effect;
    }

    /**
     * 删除动态滤镜
     */
    private void removeEffect(PreviewPipeline effect)
    {
        ListUtils.removeItem(effects, effect);
    }

    /**
     * 设置帧处理回调
     *
     * @param callback 回调对象
     */
    public synchronized void setCallback(ExportCallback callback)
    {
        this.callback = callback;
    }

    /**
     * 设置画面旋转角度
     *
     * @param rotation 旋转角度
     */
    public synchronized void setRotation(RotationType rotation)
    {
        // The new rotation reaches effects at the next onOutput; the refresh covers the case where
        // output has already ended and no further frame will arrive.
        this.rotation = rotation;
        FrameRenderer renderer = this.renderer;
        if (renderer != null)
        {
            renderer.refreshEffects();
        }
    }

    /**
     * Media properties gathered in onStart; both bit rates are in units of 1024 bits per second,
     * and the duration is in microseconds.
     */
    public static class MediaInfo
    {
        private long   durationUs;
        private long   fileSize;
        private int    width;
        private int    height;
        private String videoMime;
        private float  frameRate;
        private int    videoBitrate;
        private String audioMime;
        private int    sampleRate;
        private int    audioBitrate;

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

}
