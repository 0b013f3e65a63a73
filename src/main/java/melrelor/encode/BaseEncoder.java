/*
 * Wraps a MediaCodecFrame encoder in a frame processor and leaves format details to subclasses
 * through onFormatChanged. Callers set the format to encode from with setOutputFormat, and a
 * buffer callback if needed, before initialize2, which creates the encoder for the configured mime
 * type, forwards its format, buffer and error events to this processor, and applies that format.
 * The encoder field is null before a successful initialize2 and after onStop, and readFrame,
 * finish2 and onPosition use it without a null check.
 */
package melrelor.encode;

import android.media.MediaFormat;
import android.view.Surface;

import com.jalnelix.android.lib.media.mediakit.codec.frame.BaseFrameProcessor;
import com.jalnelix.android.lib.media.mediakit.codec.frame.CodecType;
import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameSource;
import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameType;
import com.jalnelix.android.lib.media.mediakit.codec.frame.MediaCodecFrame;

import melrelor.image.MediaLog;

public abstract class BaseEncoder extends BaseFrameProcessor
        implements MediaCodecFrame.FormatCallback, FrameSource.BufferListener, FrameSource.FormatListener {

  private MediaCodecFrame encoder;

  protected String mime;

  protected int bitrate;

  /**
   * Handed to the encoder as its input format; getOutputFormat instead asks the encoder for its
   * own output format.
   */
  private MediaFormat outputFormat;

  private MediaCodecFrame.BufferCallback callback;

  public BaseEncoder(FrameType frameType, String mime, int bitrate) {
    super(frameType);
    this.mime = mime;
    this.bitrate = bitrate;
  }

  public void setMime(String mime) {
    this.mime = mime;
  }

  public void setBitrate(int bitrate) {
    this.bitrate = bitrate;
  }

  public String getMime() {
    return mime;
  }

  public int getBitrate() {
    return bitrate;
  }

  public MediaFormat getOutputFormat3() {
    return outputFormat;
  }

  public void setOutputFormat(MediaFormat format) {
    this.outputFormat = format;
  }

  public void setCallback(MediaCodecFrame.BufferCallback callback) {
    this.callback = callback;
  }

  @Override
  protected boolean initialize2() {
    {
      encoder = new MediaCodecFrame(CodecType.ENCODE, frameType, mime);
      encoder.addFormatListener(new BaseFrameProcessor.FormatForwarder(this));
      encoder.addBufferListener(new BaseFrameProcessor.BufferForwarder(this));
      encoder.addErrorListener(new BaseFrameProcessor.ErrorForwarder(this));

      // mime and this format are read here, so setters called after initialize2 do not change the
      // running encoder.
      encoder.setInputFormat(outputFormat);
      encoder.setBufferCallback(callback);
      encoder.setFormatCallback(this);

      // On failure the field is cleared and false is returned, so getInputSurface and
      // getOutputFormat then return null.
      if (!encoder.hasPendingInput()) {
        encoder = null;
        return false;
      }
    }

    return true;
  }

  public Surface getInputSurface() {
    if (encoder == null) {
      return null;
    }
    return encoder.getInputSurface();
  }

  @Override
  public boolean readFrame() {
    if (!encoder.pump()) {

      return false;
    }
    return true;
  }

  @Override
  protected void finish2() {
    encoder.initialize();
  }

  @Override
  public MediaFormat getOutputFormat() {
    return encoder != null ? encoder.getOutputFormat() : null;
  }

  @Override
  public void onPosition(long position) {
    super.onPosition(position);
    encoder.seek(position);
  }

  @Override
  public void onStop() {
    super.onStop();
    if (encoder != null) {
      encoder.finish();
      encoder = null;
    }
  }

  @Override
  public void onError(Exception e) {
    super.onError(e);
    MediaLog.error(e);
  }
}
