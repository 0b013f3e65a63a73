/*
 * Decodes one track of a media file by pairing an extractor, which reads samples from the file,
 * with a hardware codec that decodes them. prepare must run first. It checks the path, starts the
 * extractor and rejects unsupported color formats. It then builds the codec from the extractor's
 * track mime and format, with the optional surface as output. The codec drives input by calling
 * onFrame with an empty buffer, which the extractor fills and then advances; an inputActive flag
 * lets the next buffer be marked end of stream instead. seekTo and release act on both halves, and
 * isFinished, stopCodec and seekTo need a codec built by a successful prepare.
 */
package framework.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.view.Surface;

import com.jalnelix.android.lib.media.mediakit.codec.frame.CodecType;
import com.jalnelix.android.lib.media.mediakit.codec.frame.ExtractorFrame;
import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameBuffer;
import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameStream;
import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameType;
import com.jalnelix.android.lib.media.mediakit.codec.frame.HardwareCodecFrame;

import framework.util2.Logger2;
import framework.util2.MediaFormatUtils;

import java.io.File;

public class BaseDecoder extends FrameStream implements HardwareCodecFrame.FormatChangeListener, HardwareCodecFrame.FrameOutputListener {
    private final String path;
    private final FrameType frameType;

    /**
     * Created in prepare and set back to null when a start step fails or on release; getDuration
     * and onFrame check for null.
     */
    private ExtractorFrame extractor;
    private HardwareCodecFrame codec;

    /**
     * Must be set before prepare, which hands it to the codec as its output target; setting it
     * later does not reach a codec that is already built.
     */
    private Surface surface;
    /**
     * When false, the next buffer the codec asks for gets the end-of-stream flag instead of a
     * sample; it starts true and release restores it.
     */
    private boolean inputActive = true;

    public BaseDecoder(String path, FrameType frameType) {
        super(frameType);
        this.path = path;
        this.frameType = frameType;
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public FrameType getFrameType() {
        return this.frameType;
    }

    /**
     * Throws when the path is empty or does not name an existing regular file. It returns false
     * when a component fails to start or the color format is unsupported, and in those cases it
     * releases what it created so no half-built pair remains.
     */
    @Override
    protected boolean prepare() throws Exception {
        // 检查解码文件
        if (TextUtils.isEmpty(path)) {
            throw new Exception("decode path is empty");
        }
        File inputFile = new File(path);
        if (!inputFile.exists() || !inputFile.isFile()) {
            throw new Exception("decode file is not exist");
        }
        extractor = new ExtractorFrame(path, frameType);
        // The error callback is attached before start so a failure while starting is reported
        // through this stream.
        extractor.setErrorCallback(new ErrorCallback(this));
        // start
        if (!extractor.start()) {
            extractor = null;
            return false;
        }
        MediaFormat format = extractor.getOutputFormat();
        // Only checked when the track format names a color format; a track without that key skips
        // the check.
        if (format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
            int colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
            if (!MediaFormatUtils.isColorFormatSupported(colorFormat)) {
                extractor.release();
                extractor = null;
                return false;
            }
        }

        // The decoder is chosen by the extractor's track mime, so the extractor must already be
        // started.
        codec = new HardwareCodecFrame(CodecType.DECODE, this.frameType, extractor.getTrackMime());
        codec.setOutputSurface(surface);

        codec.setStateCallback(new StateCallback(this));
        codec.setEndCallback(new EndCallback(this));
        codec.setErrorCallback(new ErrorCallback(this));

        codec.setFormatListener(this);
        codec.setFrameListener(this);
        codec.setInputFormat(extractor.getOutputFormat());

        // On failure both codec and extractor are released and cleared, so a later prepare starts
        // from scratch.
        if (!codec.start()) {
            codec.release();
            codec = null;
            extractor.release();
            extractor = null;
            return false;
        }
        return true;
    }

    @Override
    public boolean isFinished() {
        return codec.isFinished();
    }

    public ExtractorFrame getExtractor() {
        return extractor;
    }

    @Override
    protected void stopCodec() {
        codec.stop();
    }

    /**
     * The base stream, the codec and the extractor move in that order, so the next sample read in
     * onFrame comes from the new position.
     */
    @Override
    public void seekTo(long decodeOffsetUs) {
        super.seekTo(decodeOffsetUs);
        codec.seekTo(decodeOffsetUs);
        extractor.seekTo(decodeOffsetUs);
    }

    /**
     * Returns 0 before prepare or after release, since the extractor is null then.
     */
    public long getDuration() {
        if (extractor != null) {
            return extractor.getDurationUs();
        }
        return 0L;
    }

    @Override
    public void release() {
        super.release();
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (codec != null) {
            codec.release();
            codec = null;
        }
        // Resetting the flag keeps a later prepare from marking its first buffer as end of stream.
        inputActive = true;
    }

    @Override
    public MediaFormat getOutputFormat() {
        if (codec != null) {
            return codec.getOutputFormat();
        }
        return null;
    }

    /**
     * Returns the format the codec was configured with, whereas getOutputFormat asks for the
     * codec's output format.
     */
    public MediaFormat getCodecFormat() {
        if (codec != null) {
            return codec.getInputFormat();
        }
        return null;
    }

    /**
     * Empty here; VideoDecoder overrides it to fill in the format.
     */
    @Override
    public void onFormatChanged(HardwareCodecFrame codec, MediaFormat outputFormat) {

    }

    /**
     * Called for each buffer the codec needs filled: the extractor writes the current sample into
     * it and then advances. If the previous call ended input because startExtractor returned
     * false, this buffer gets only the end-of-stream flag and the flag goes back to true.
     */
    @Override
    public void onFrame(FrameBuffer frame) {
        // 输入结束后，给下一帧打上结束标记
        if (!inputActive) {
            inputActive = true;
            frame.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            return;
        }
        if (extractor != null) {
            extractor.setFrameBuffer(frame);
            extractor.readSample();
            inputActive = startExtractor(extractor);
        }
    }

    /**
     * Advances the extractor and returns whether input goes on; here it always returns true, so
     * only a subclass returning false makes onFrame send end of stream.
     */
    protected boolean startExtractor(ExtractorFrame extractor) {
        extractor.advanceTrack();
        return true;
    }

    /**
     * Reports to the base stream first, then logs.
     */
    @Override
    public void onError(Exception exception) {
        super.onError(exception);
        Logger2.error(exception);
    }
}
