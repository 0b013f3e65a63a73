/*
 * Reads a media file's properties lazily. The constructor records only the path, whether the file
 * exists and its byte length, and each metadata getter first calls the synchronized loadMetadata,
 * which parses the file once and fills the shared fields. Parsing first tries a bounds-only bitmap
 * decode; GIFs go through GifDrawable for duration and frame rate, and any recognized still or
 * animated image returns early. Otherwise MediaExtractor scans the tracks to fill the audio and
 * video fields, then derives the overall duration, the total bitrate and a fallback video bitrate.
 * getFile, getPath, getSize, getSource, equals and hashCode never trigger parsing.
 */
package melrelor.media2;

import android.graphics.BitmapFactory;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Objects;

import pl.droidsonroids.gif.GifDrawable;
import melrelor.image.BitmapUtils;
import melrelor.image.BufferUtils;
import melrelor.image.ExtractorUtils;
import melrelor.image.FileUtils2;
import melrelor.image.MediaFormatUtils;

public class MediaFile implements
        AudioInfo, AnimatedImageInfo, ImageFileInfo, MediaMetadata {

    /**
     * Compared against the lowercased track MIME with startsWith, so any type beginning with these
     * letters, such as audio/mp4a-latm, classifies the track.
     */
    private static String audioMimePrefix = "audio";
    private static String videoMimePrefix = "video";

    /**
     * Stay -1 when no track of that kind is found; otherwise they hold the index of the last
     * matching track in extractor order.
     */
    private int audioTrackIndex = -1;
    private int videoTrackIndex = -1;

    private boolean image = false;//判断是否图片
    private boolean animated = false;//判断是否 是动画
    private String path;
    private File file;
    /**
     * Set to true before parsing starts, so a failed parse is not retried; it stays false only
     * when the file is missing, and later getters then re-check existence.
     */
    private boolean parsed;
    /**
     * Starts as file existence from the constructor; loadMetadata may overwrite it according to
     * whether the content was recognized as an image, a GIF, or a file with audio or video tracks.
     */
    private boolean valid;
    /**
     * Captured once in the constructor, 0 when the file did not exist then, and used as the
     * numerator of totalBitrate.
     */
    private long size;
    // 以下字段由loadMetadata()填充
    private int width;
    private int height;
    private int rotation; // 旋转角度（0/90/180/270）
    /**
     * For GIFs this is the animation length; for track-based files it is the longer of the audio
     * and video durations.
     */
    private int durationMs;
    private int totalBitrate;

    private boolean hasAudio;
    private String audioMimeType;
    private int audioDurationMs;
    private int audioBitrate;
    private int sampleRate;
    private int bitsPerSample;
    private int channelCount;
    private int aacProfile;
    private int pcmEncoding;
    private int samplesPerFrame;  // 每帧采样数
    private int frameDurationMs;  // 帧时长（ms）
    /**
     * Copied from the track's csd-0 and csd-1 buffers; null when the track has none.
     */
    private byte[] audioCsd0;
    private byte[] audioCsd1;

    private boolean hasVideo;
    private String videoMimeType;
    private int videoDurationMs;
    private int videoFrameRate;
    private int videoBitrate;
    private int videoProfile;
    /**
     * Copied from the video track's csd-0 and csd-1 buffers; null when the track has none.
     */
    private byte[] videoCsd0;
    private byte[] videoCsd1;

    private int colorStandard;
    private int colorRange;     // COLOR_RANGE_FULL = 1
    private int colorTransfer;  // COLOR_TRANSFER_HLG=7

    /**
     * Set only from the video track's color transfer: HLG sets hlg and hdr, ST2084 sets pq and
     * hdr, and any other value leaves all three false.
     */
    private boolean hdr;
    private boolean pq;
    private boolean hlg;


    private String imageMimeType;

    /**
     * Filled only on the GIF path; null or 0 for any other file.
     */
    private String gifMimeType;
    private int gifDurationMs;
    private int gifFrameRate;


    /***
     *
     * @param path 文件路径
     */
    public MediaFile(String path) {
        this.path = path;
        // A null path makes new File throw NullPointerException. No parsing happens here, so
        // construction costs only one existence check and one length read.
        file = new File(path);
        valid = file.exists();
        size = valid ? file.length() : 0;
    }

    @Override
    public Object getSource() {
        return getPath();
    }

    /***
     * 获取 媒体 时长 单位毫秒
     * @return 时长
     */
    @Override
    public int getDuration() {
        // This and every other metadata getter trigger parsing, so the first call to any of them
        // pays the full cost.
        loadMetadata();
        return durationMs;
    }

    /***
     * 获取媒体 内容高度
     * @return 高度
     */
    @Override
    public int getHeight() {
        loadMetadata();
        return height;
    }
    /***
     * 获取媒体 内容宽度
     * @return 宽度
     */
    @Override
    public int getWidth() {
        loadMetadata();
        return width;
    }

    /***
     * 获取画面的旋转角度 0 90 180 270
     * @return 角度
     */
    @Override
    public int getRotation() {
        loadMetadata();
        return rotation;
    }

    @Override
    public int getDisplayWidth() {
        loadMetadata();
        return displayWidth;
    }
    /**
     * Equal to width and height for images; for video they are swapped when rotation is 90 or 270.
     */
    private int displayWidth;

    @Override
    public int getDisplayHeight() {
        loadMetadata();
        return displayHeight;
    }
    private int displayHeight;

    /***
     * 判断是否存在视频画面轨道
     * @return 是否存在
     */
    @Override
    public boolean hasVideo() {
        loadMetadata();
        return hasVideo;
    }
    
    @Override
    public boolean hasAudio() {
        loadMetadata();
        return hasAudio;
    }

    /***
     * 获取媒体的总码率（单位：kbps）
     * 估算值 = (文件大小 * 8) / 时长
     * 注意：该值包含容器开销和其他非音视频数据
     *
     * @return 总码率
     */
    @Override
    public int getTotalBitrate() {
        loadMetadata();
        return totalBitrate;
    }
    
    @Override
    public String getAudioMimeType() {
        loadMetadata();
        return audioMimeType;
    }

    @Override
    public int getAudioDurationMs() {
        loadMetadata();
        return audioDurationMs;
    }

    @Override
    public int getAudioBitrate() {
        loadMetadata();
        return audioBitrate;
    }

    @Override
    public int getSampleRate() {
        loadMetadata();
        return sampleRate;
    }

    @Override
    public int getBitsPerSample() {
        loadMetadata();
        return bitsPerSample;
    }

    @Override
    public int getSamplesPerFrame() {
        loadMetadata();
        return samplesPerFrame;
    }

    @Override
    public int getFrameDurationMs() {
        loadMetadata();
        return frameDurationMs;
    }

    @Override
    public int getChannelCount() {
        loadMetadata();
        return channelCount;
    }
   
    
    /***
     * 获取视频画面的轨道的 mimetype
     * @return mimetype
     */
    @Override
    public String getVideoMimeType() {
        loadMetadata();
        return videoMimeType;
    }

    /***
     * 获取视频画面的 时长 单位毫秒
     *
     * @return 时长
     */
    @Override
    public int getVideoDurationMs() {
        loadMetadata();
        return videoDurationMs;
    }

    /**
     * 获取视频帧率
     *
     * @return 帧率
     */
    @Override
    public  int getVideoFrameRate() {
        loadMetadata();
        return videoFrameRate;
    }

    /***
     * 获取视频画面的 比特率
     *
     * @return 比特率
     */
    @Override
    public int getVideoBitrate(){
        loadMetadata();
        return videoBitrate;
    }
    /***
     * 获取音频轨道 index
     * @return index
     */
    @Override
    public int getAudioTrackIndex() {
        loadMetadata();
        return audioTrackIndex;
    }

    /***
     * 获取视频轨道 index
     * @return index
     */
    @Override
    public int getVideoTrackIndex() {
        loadMetadata();
        return videoTrackIndex;
    }
    @Override
    public boolean isValid(){
        // Because loadMetadata runs first, the answer can change on the first call from plain
        // existence to content recognition.
        loadMetadata();
        return valid;
    }


    /***
     * 获取视频画面的 csd0
     * @return csd0
     */
    @Override
    public byte[] getVideoCsd0() {
        loadMetadata();
        return videoCsd0;
    }

    /***
     * 获取视频画面的 csd1
     * @return csd1
     */
    @Override
    public byte[] getVideoCsd1() {
        loadMetadata();
        return videoCsd1;
    }

    @Override
    public int getAacProfile() {
        loadMetadata();
        return aacProfile;
    }
//pcmEncoding
@Override
public int getPcmEncoding() {
    loadMetadata();
    return pcmEncoding;
}
    /**
     * 获取视频轨道 色彩配置文件
     *
     * @return 色彩配置文件
     */
    @Override
    public int getVideoProfile() {
        loadMetadata();
        return videoProfile;
    }

    /***
     * 获取视频轨道 色彩标准
     * @return 色彩标准
     */
    @Override
    public int getColorStandard() {
        loadMetadata();
        return colorStandard;
    }

    /***
     * 获取视频轨道 色彩范围
     * @return 色彩范围
     */
    @Override
    public int getColorRange() {
        loadMetadata();
        return colorRange;
    }

    /***
     * 获取视频轨道 ，色彩转换
     * @return 色彩转换
     */
    @Override
    public int getColorTransfer() {
        loadMetadata();
        return colorTransfer;
    }
    // 判断是否hdr
    @Override
    public boolean isHdr() {
        loadMetadata();
        return hdr;
    }

    @Override
    public boolean isPq() {
        loadMetadata();
        return pq;
    }

    @Override
    public boolean isHlg() {
        loadMetadata();
        return hlg;
    }

    // 判断是否图片
    @Override
    public boolean isImage() {
        loadMetadata();
        return image;
    }

    /***
     * 获取图片的 mimetype
     * @return mimetype
     */
    @Override
    public  String getImageMimeType(){
        loadMetadata();
        return imageMimeType;
    }

    /***
     * 获取GIF动画的 mimetype
     * @return mimetype
     */
    @Override
    public  String getGifMimeType() {
        loadMetadata();
        return gifMimeType;
    }

    /***
     * 获取GIF动画的时长。单位毫秒
     * @return 动画听过时长
     */
    @Override
    public  int getGifDurationMs() {
        loadMetadata();
        return gifDurationMs;
    }

    /***
     * 获取动画帧率
     * @return 帧率
     */
    @Override
    public  int getGifFrameRate() {
        loadMetadata();
        return gifFrameRate;
    }
    // 判断是否动画
    @Override
    public  boolean isAnimated() {
        loadMetadata();
        return animated;
    }

    /***
     * 获取音频轨道的 csd0
     * @return csd0
     */
    @Override
    public  byte[] getAudioCsd0() {
        loadMetadata();
        return audioCsd0;
    }

    /***
     * 获取音频轨道的 csd1
     * @return csd1
     */
    @Override
    public byte[] getAudioCsd1() {
        loadMetadata();
        return audioCsd1;
    }
    /***
     * 解析媒体文件的元数据。只在第一次调用时执行。
     */
    private synchronized void loadMetadata() {
        // Once parsed, every getter returns the cached fields; synchronized makes concurrent first
        // callers wait for a single parse.
        if (parsed) {
            return;
        }
        // A missing file leaves parsed false, so each later getter checks existence again and
        // parses if the file has appeared.
        if (!file.exists()) {
            parsed = false;
            valid = false;
            return;
        }
        // Marked before any work so that exceptions below do not cause re-parsing on the next
        // getter call.
        parsed = true;
        // 只判断文件是无信息，不获取 文件信息  这个比较快
        try {
            // 第一步：尝试用BitmapFactory解析（静态图片）
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Bounds-only decode: BitmapFactory reports outWidth, outHeight and outMimeType
            // without allocating pixels, which keeps this first probe cheap.
            options.inJustDecodeBounds = true;
            BitmapUtils.decodeFile(getPath(), options);
            width = options.outWidth;
            height = options.outHeight;
            // Both dimensions positive means the bitmap decoder recognized the file; anything else
            // falls through to the track scan below.
            if (width > 0 && height > 0) {
                // Only a MIME containing gif, such as image/gif, takes the animated path; every
                // other decodable format is treated as a still image.
                if (!TextUtils.isEmpty(options.outMimeType) && options.outMimeType.contains("gif")) {
                    // 检查是否GIF图片
                    ParcelFileDescriptor   fd = null;
                    try{
                        // GifDrawable reads duration and frame count from this descriptor, and the
                        // finally block closes it whether or not decoding succeeds.
                        fd= FileUtils2.openFileDescriptor2(getPath());
                        GifDrawable decoder = new GifDrawable(fd.getFileDescriptor());
                        gifDurationMs = decoder.getDuration();
                        // The guard avoids dividing by zero. Example: 20 frames over 2000 ms gives
                        // 10.
                        gifFrameRate = gifDurationMs <= 0 ? 0 : decoder.getNumberOfFrames() * 1000 / gifDurationMs;
                        durationMs = gifDurationMs;
                        // Frees the decoder once the two numbers are read, since only the metadata
                        // is kept.
                        decoder.recycle();
                        animated = true;
                        gifMimeType = options.outMimeType;
                        valid = true;
                    }catch (Exception ex){
                        // On failure animated stays false, so control continues to the
                        // MediaExtractor scan with the bitmap width and height still set.
                        valid = false;
                    }finally {
                        if(fd!=null){
                            try{
                                // Close errors are ignored because the GIF values are already
                                // stored.
                                fd.close();
                            }catch (Exception ex){ }
                        }
                    }
                } else {
                    // 检查是否静态图片
                    imageMimeType = options.outMimeType;
                    image = true;
                    valid = true;
                }
            } else {
                // Zeroed so a failed probe leaves no partial dimensions; a video track, if any,
                // sets them again.
                width = 0;
                height = 0;
                image = false;
                valid = false;
            }
        } catch (Exception ex) {
            // 不是图片格式，继续尝试视频解析
        }
        // Images have no rotation, so display size equals content size; returning here skips
        // MediaExtractor entirely.
        if (image || animated) {
            displayWidth = width;
            displayHeight = height;
            return; // 已识别为图片，直接返回
        }
        // 第二步：尝试用MediaExtractor解析
        MediaExtractor extractor = null;
        try {
            // 扫描所有轨道
            extractor = new MediaExtractor();
            ExtractorUtils.setDataSourcePath(extractor, getPath());
            int trackCount = extractor.getTrackCount();
            // Each track of a kind overwrites that kind's fields, so with several audio or video
            // tracks the last one in index order wins, except that csd arrays are replaced only
            // when the newer track has them.
            for (int i = 0; i < trackCount; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = MediaFormatUtils.getString(format, MediaFormat.KEY_MIME);
                // Tracks without a MIME type cannot be classified and are skipped.
                if (TextUtils.isEmpty(mime)) {
                    continue;
                }
                
                if (mime.toLowerCase().startsWith(audioMimePrefix)) {
                    hasAudio = true;
                    audioTrackIndex = i;
                    audioMimeType = mime;
                    // KEY_DURATION is in microseconds; dividing by 1000 gives milliseconds, so
                    // 5,000,000 us becomes 5000 ms.
                    audioDurationMs = (int) ( MediaFormatUtils.getLong(format,  MediaFormat.KEY_DURATION)/1000);
                    sampleRate = MediaFormatUtils.getInt(format, MediaFormat.KEY_SAMPLE_RATE);
                    channelCount = MediaFormatUtils.getInt(format, MediaFormat.KEY_CHANNEL_COUNT);
                    // Converted from bits per second to kbps, so 128000 becomes 128.
                    audioBitrate = MediaFormatUtils.getInt(format, MediaFormat.KEY_BIT_RATE) / 1000;
                    bitsPerSample = MediaFormatUtils.getPcmBitDepth(format);
                    aacProfile = MediaFormatUtils.getInt(format, MediaFormat.KEY_AAC_PROFILE,2);
                    pcmEncoding = MediaFormatUtils.getInt(format, MediaFormat.KEY_PCM_ENCODING,2);
                    // 如果KEY_BIT_RATE不存在，计算估算值
                    // 公式：码率 = 采样率 × 声道数 × 采样深度(bit)
                    if (audioBitrate <= 0) {
                        // For 44100 Hz stereo at 16 bits this gives 44100*2*16/1000 = 1411 kbps.
                        audioBitrate = (sampleRate * channelCount * bitsPerSample) / 1000;
                    }
                    // AAC格式：每帧1024个采样 MP3：每帧1152个采样(采样率≥32kHz) / 576个采样(采样率<32kHz)
                    if ("audio/mp4a-latm".equals(audioMimeType)) {
                        samplesPerFrame = 1024; // AAC
                    } else {
                        // Integer division in the frame duration below gives, for example,
                        // 1152*1000/48000 = 24 ms, or 1024*1000/44100 = 23 ms for AAC.
                        samplesPerFrame = sampleRate >= 32000 ? 1152 : 576; // MP3
                    }
                    // 帧时长（ms） = 采样数 / 采样率 * 1000
                    frameDurationMs = (samplesPerFrame * 1000) / sampleRate;
                    ByteBuffer csd0 = MediaFormatUtils.getByteBuffer(format, "csd-0");
                    // The csd arrays are assigned only when the format carries the buffer, so a
                    // track without one keeps the earlier value, null by default.
                    if(csd0!=null) {
                        audioCsd0 = BufferUtils.toByteArray(csd0);
                    }
                    ByteBuffer  csd1 = MediaFormatUtils.getByteBuffer(format, "csd-1");
                    if(csd1!=null) {
                        audioCsd1 = BufferUtils.toByteArray(csd1);
                    }
                } else if (mime.toLowerCase().startsWith(videoMimePrefix)) {
                    videoTrackIndex = i;
                    videoMimeType = mime;
                    videoDurationMs = (int) ( MediaFormatUtils.getLong(format,  MediaFormat.KEY_DURATION)/1000);
                    // Cropped dimensions replace any size left over from the bitmap probe.
                    width = MediaFormatUtils.getCroppedWidth(format);
                    height = MediaFormatUtils.getCroppedHeight(format);
                    rotation = MediaFormatUtils.getInt(format, MediaFormat.KEY_ROTATION);;
                    videoFrameRate = MediaFormatUtils.getInt(format, MediaFormat.KEY_FRAME_RATE);
                    videoBitrate = MediaFormatUtils.getInt(format, MediaFormat.KEY_BIT_RATE);
                    hasVideo =true;
                    // A rotation of 90 or 270 swaps the axes, so a 1920x1080 track rotated 90
                    // displays as 1080x1920.
                    displayWidth = rotation % 180 == 0 ? width : height;
                    displayHeight = rotation % 180 == 0 ? height : width;
                    ByteBuffer  csd0 = MediaFormatUtils.getByteBuffer(format, "csd-0");
                    if(csd0!=null) {
                        videoCsd0 = BufferUtils.toByteArray(csd0);
                    }
                    ByteBuffer   csd1 = MediaFormatUtils.getByteBuffer(format, "csd-1");
                    if(csd1!=null) {
                        videoCsd1 = BufferUtils.toByteArray(csd1);
                    }
                    colorStandard = MediaFormatUtils.getInt(format, MediaFormat.KEY_COLOR_STANDARD,1);
                    colorRange = MediaFormatUtils.getInt(format, MediaFormat.KEY_COLOR_RANGE,2);
                    colorTransfer = MediaFormatUtils.getInt(format, MediaFormat.KEY_COLOR_TRANSFER,3);
                    videoProfile = MediaFormatUtils.getInt(format, MediaFormat.KEY_PROFILE,0);
                    // Only the HLG and ST2084 (PQ) transfer functions mark the video as HDR; every
                    // other value leaves the three flags false.
                    if (colorTransfer == MediaFormat.COLOR_TRANSFER_HLG) {
                        hlg = true;
                        hdr = true;
                        Log.v("hdrvideo", "hlg");
                    } else if (colorTransfer == MediaFormat.COLOR_TRANSFER_ST2084) {
                        pq = true;
                        hdr = true;
                        Log.v("hdrvideo", "pq");
                    }
                }
            }
            // The overall duration is that of the longer track. totalBitrate below divides bytes
            // by milliseconds and multiplies by 8, which yields kbps, so 1,000,000 bytes over
            // 10000 ms gives 800.
            durationMs = Math.max(audioDurationMs,videoDurationMs);
            // 计算总码率（kbps）
            // 公式：总码率 = (文件大小 * 8) / 时长(ms) = bps → kbps
            // 注意：这种计算方式包含容器开销，实际音视频码率可能略低
            totalBitrate = durationMs > 0 ? (int) ((1.0 * getSize() / durationMs) * 8) : 0;
            // Fallback when the track lacks KEY_BIT_RATE: total minus audio kbps, clamped at 0,
            // then times 1000 to convert to bits per second, the unit the track value uses, so
            // (800 - 128) * 1000 = 672000.
            if(videoBitrate<=0){
                videoBitrate = Math.max(totalBitrate-audioBitrate,0) * 1000;
            }
            // On this path a found track is the only thing that sets valid to true; nothing here
            // sets it false, so an earlier value stays when no track is found.
            if (hasAudio || hasVideo) {
                valid =true;
            }
        } catch (Exception ex) {
            // Extractor failures are logged and swallowed, and fields already set from earlier
            // tracks remain.
            ex.printStackTrace();
        } finally {
            // ✅ 释放 MediaExtractor
            if (extractor != null) {
                // Released in finally so the extractor's native resources are freed even after an
                // exception.
                extractor.release();
            }
        }
    }
    /***
     * 获取媒体对应的 文件
     * @return file
     */
    @Override
    public File getFile() {
        return file;
    }
    /****
     * 返回图片媒体的路径
     * @return 路径
     */
    @Override
    public  String getPath(){
        return path;
    }
    /**
     * 返回媒体文件的大小
     *
     * @return 媒体文件的大小
     */
    @Override
    public long getSize(){
        return size;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MediaFile)) {
            return false;
        }

        MediaFile mediaFile = (MediaFile) obj;
        // Identity is the path string alone, so two instances for the same path are equal whatever
        // their parse state; hashCode hashes the same field to stay consistent with this.
        return Objects.equals(path, mediaFile.path); // 通过路径判断是否相等
    }

    @Override
    public int hashCode() {
        return Objects.hash(path);
    }


}
