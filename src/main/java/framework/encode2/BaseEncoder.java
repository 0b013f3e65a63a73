/*
 * Wraps a hardware encoder as a frame stream whose settings are supplied before it starts.
 * setFormat and setListener must be called before prepare. prepare builds the codec from the
 * stream type and mime, gives it the format and the listener for encoded output, and registers
 * this object for format changes so subclasses can fill in defaults. After prepare succeeds the
 * codec can expose an input surface. isFinished, stopCodec and seekTo need the codec to exist,
 * while getInputSurface and getOutputFormat return null without it.
 */
package framework.encode2;

import android.media.MediaFormat;
import android.view.Surface;

import com.jalnelix.android.lib.media.mediakit.codec.frame.CodecType;
import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameStream;
import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameType;
import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameWorker;
import com.jalnelix.android.lib.media.mediakit.codec.frame.HardwareCodecFrame;

import framework.util2.Logger2;

public abstract class BaseEncoder extends FrameStream
        implements HardwareCodecFrame.FormatChangeListener, FrameWorker.StateListener, FrameWorker.EndListener {
    /**
     * mimeType is read when prepare builds the codec; bitRate is read by subclasses when they fill
     * in the format.
     */
    protected String mimeType;
    protected int bitRate;
    /**
     * Passed to the codec in prepare; null if setFormat was never called.
     */
    private MediaFormat format;
    private HardwareCodecFrame codec;
    /**
     * Receives encoded frames; it reaches the codec only in prepare.
     */
    private HardwareCodecFrame.FrameOutputListener listener;

    public BaseEncoder(FrameType frameType, String mimeType, int bitRate) {
        super(frameType);
        this.mimeType = mimeType;
        this.bitRate = bitRate;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public String getMimeType() {
        return mimeType;
    }

    public int getBitRate() {
        return bitRate;
    }

    public MediaFormat getFormat() {
        return format;
    }

    public void setFormat(MediaFormat format) {
        this.format = format;
    }

    public void setListener(HardwareCodecFrame.FrameOutputListener listener) {
        this.listener = listener;
    }

    /**
     * Returns false and leaves codec null when start fails.
     */
    @Override
    protected boolean prepare() {
        codec = new HardwareCodecFrame(CodecType.ENCODE, type, mimeType);

        codec.setEndCallback(new EndCallback(this));
        codec.setStateCallback(new StateCallback(this));
        codec.setErrorCallback(new ErrorCallback(this));

        codec.setInputFormat(format);
        codec.setFrameListener(listener);
        codec.setFormatListener(this);

        if (codec.start()) {
            return true;
        }
        codec = null;
        return false;
    }

    /**
     * Returns null until prepare has created the codec.
     */
    public Surface getInputSurface() {
        if (codec == null) {
            return null;
        }
        return codec.getInputSurface();
    }

    @Override
    public boolean isFinished() {
        return codec.isFinished();
    }

    @Override
    protected void stopCodec() {
        codec.stop();
    }

    @Override
    public MediaFormat getOutputFormat() {
        if (codec != null) {
            return codec.getOutputFormat();
        }
        return null;
    }

    /**
     * Moves the base stream first, then the codec; needs a prepared codec.
     */
    @Override
    public void seekTo(long timestamp) {
        super.seekTo(timestamp);
        codec.seekTo(timestamp);
    }

    /**
     * Repeated calls skip the codec once it has been cleared.
     */
    @Override
    public void release() {
        super.release();
        if (codec != null) {
            codec.release();
            codec = null;
        }
    }


    @Override
    public void onError(Exception exception) {
        super.onError(exception);
        Logger2.error(exception);
    }
}
