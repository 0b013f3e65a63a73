/*
 * Decodes an HDR video track into a SurfaceTexture and draws the picture for a requested time into
 * the pooled frame. onStart builds the extractor, the surface renderer and a VideoCodec that
 * outputs to that renderer's surface. onShift and onSeekFrame feed samples to the codec until an
 * output reaches the target time, render it and wait for the surface to latch it. drawFrame then
 * copies that texture into the frame at the target size. lastPresentationMs holds the time of the
 * latest decoded output, so a seek to an earlier or equal time skips decoding.
 */
package melrelor.decode2;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.jalnelix.android.lib.media.mediakit.core.codec.BaseCodec;
import com.jalnelix.android.lib.media.mediakit.core.codec.CodecBuffer;
import com.jalnelix.android.lib.media.mediakit.core.codec.VideoCodec;
import com.jalnelix.android.lib.media.mediakit.core.codec.VideoConfig;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import melrelor.image.MediaFormatUtils;
import melrelor.media2.MediaMetadata;

/**
 * HDR 视频解码器
 * 解码视频帧并通过SurfaceRenderer绘制到纹理
 */
public class HdrVideoDecoder extends FrameProcessor2<MediaMetadata>
        implements BaseCodec.OutputFormatListener {
    // 最近一次输出帧的时间戳（毫秒）
    private int lastPresentationMs = -1;
    // 提取器
    private FrameExtractor extractor;
    // Surface渲染器
    private SurfaceRenderer surface;
    private VideoCodec decoder;

    @Override
    protected void drawFrame(PooledFrame outFrame) {
        // The target size goes to the renderer first; the renderer rescales only when the size
        // differs from the last draw.
        surface.setHeight(getTargetHeight());
        surface.setWidth(getTargetWidth());
        surface.drawTo(outFrame.getGlFrame());
    }

    @Override
    protected boolean isEndOfStream() {
        return false;
    }

    @Override
    protected void onScaleChanged(int newWidth, int newHeight) {
    }

    @Override
    protected void onShift(int distance, int destMillis) {
        // 向后跳转或距离过远时重新定位
        if (distance < 0 || distance > 2000) {
            // 定位到目标时间之前的关键帧
            extractor.seekToPrevious(destMillis);
            // Flushing drops what was queued before the seek, and the reset time forces
            // onSeekFrame to decode again. A forward jump of 3000 ms, or any backward jump,
            // reseeks; a forward jump of 500 ms keeps decoding from the current position.
            decoder.flush();
            lastPresentationMs = -1;
        }
        onSeekFrame(destMillis);
    }

    @Override
    protected void onSeekFrame(int destMillis) {
        // 缓存了
        if (lastPresentationMs >= 0 && lastPresentationMs >= destMillis) {
            // lastPresentationMs reaches destMillis only for an output that was rendered, so the
            // surface already holds a picture for this time.
            return;
        }
        // Each pass feeds at most one sample and checks at most one output. The loop ends when an
        // output at or after destMillis is rendered or the codec is no longer active.
        while (decoder.isActive()) {
            // 准备输入
            decoder.fetchInputBuffer();
            CodecBuffer bufferObj = decoder.peekInputBuffer();
            if (bufferObj != null) {
                ByteBuffer buffer = bufferObj.getBuffer();
                MediaCodec.BufferInfo bufferInfo = bufferObj.getBufferInfo();
                // 读取数据、时间戳、flag
                extractor.readSample(buffer, bufferInfo);
                // 提取器进位
                extractor.advance();
                // 提交输入
                decoder.queueInput();
            }
            // 取输出
            decoder.fetchOutputBuffer();
            // The check below uses the time of this output, stored before the check.
            CodecBuffer outputBufferObj = decoder.peekOutputBuffer();
            // 解码后数据
            if (outputBufferObj != null) {
                // Microseconds become whole milliseconds by truncation: 1033366 µs gives 1033 ms.
                lastPresentationMs = (int) (outputBufferObj.getBufferInfo().presentationTimeUs / 1000);
                // 已到达目标时间
                if (lastPresentationMs >= destMillis) {
                    // 更新一下缓存时间
                    lastPresentationMs = (int) (outputBufferObj.getBufferInfo().presentationTimeUs / 1000);
                    // 然后渲染帧
                    decoder.renderOutput(true);
                    // 等待帧到达
                    surface.awaitFrame();
                    break;
                } else {
                    lastPresentationMs = (int) (outputBufferObj.getBufferInfo().presentationTimeUs / 1000);
                    // 释放当前帧
                    decoder.releaseOutput();
                }
            }
        }
    }

    @Override
    protected void onFinish() {
        // The parent's onFinish does nothing. After it, the codec is released before the surface
        // it renders into, and the extractor last.
        super.onFinish();
        // 解码器释放
        decoder.release();
        // 表面纹理渲染器释放
        surface.release();
        // 提取器释放
        extractor.release();
    }

    @Override
    protected void onStart() {
        // 先创建提取器
        MediaMetadata metadata = getSource();
        extractor = new FrameExtractor(metadata);
        // 传递metadata创建表面渲染器
        surface = new SurfaceRenderer(getSource());
        // 创建解码器配置构建者
        VideoConfig.Builder builder = new VideoConfig.Builder();
        builder.setMimeType(metadata.getVideoMimeType());
        builder.setWidth(metadata.getWidth());
        builder.setHeight(metadata.getHeight());
        builder.setRotation(metadata.getRotation());
        // 解码输出到该Surface
        builder.setSurface(surface.getSurface());
        // 灌入csd0/csd1
        builder.setCsd0(metadata.getVideoCsd0());
        builder.setCsd1(metadata.getVideoCsd1());
        // The surface's Surface and the container's CSD buffers configure the codec before any
        // sample is queued; super.onStart is called only after prepare.
        decoder = new VideoCodec(builder.build());
        decoder.setOutputFormatListener(this);
        decoder.prepare();
        super.onStart();
    }

    private static final String CROP_LEFT = "crop-left";
    private static final String CROP_RIGHT = "crop-right";

    private static final String CROP_BOTTOM = "crop-bottom";
    private static final String CROP_TOP = "crop-top";

    @Override
    public void onOutputFormat(MediaFormat format) {
        // 读取HDR静态元数据
        ByteBuffer hdrInfo = MediaFormatUtils.getByteBuffer(format, MediaFormat.KEY_HDR_STATIC_INFO);
        // Formats without HDR static info leave the renderer's alpha unchanged.
        if (hdrInfo != null) {
            // 清空前面
            ((Buffer) hdrInfo).clear();
            ((Buffer) hdrInfo).position(1);
            ((Buffer) hdrInfo).limit(hdrInfo.capacity());
            // 设置顺序
            hdrInfo.order(ByteOrder.LITTLE_ENDIAN);
            // 拿平均Luminance
            ShortBuffer buffer = hdrInfo.asShortBuffer();
            // 获取平均Luminance
            short maxFrameAverageLuminance = buffer.get(11);
            // Little-endian order is set before asShortBuffer, so the view inherits it. Because
            // the view begins at byte 1 and each short takes two bytes, get(11) reads bytes 23 and
            // 24. A zero there is replaced by 200 before it goes to the renderer as alpha.
            if (maxFrameAverageLuminance == 0) {
                maxFrameAverageLuminance = 200;
            }
            // 传递最大帧平均亮度
            surface.setAlpha(maxFrameAverageLuminance);
            Log.v("hdrvideo", "maxFrameAverageLuminance" + maxFrameAverageLuminance);
        }
    }

    public HdrVideoDecoder(MediaMetadata source, FrameRateConfig config) {
        super(source, config);
    }
}
