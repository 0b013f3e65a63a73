/*
 * Reads one track of a media file through an ExtractorFrame and feeds its samples into a
 * MediaCodecFrame decoder, running as a frame processor. initialize2 checks the path, opens the
 * extractor for this frame type, then builds the decoder from the extractor's mime type and
 * format, wiring the decoder's buffer, format and error events back to this processor. The decoder
 * pulls input by calling onFrame, which fills each buffer from the extractor, while readFrame
 * drives the decoder with pump. extractor and decoder are null before initialize2 succeeds and
 * after onStop, so readFrame, finish2 and onPosition need a successful initialize2 first.
 */
package melrelor.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.view.Surface;

import com.jalnelix.android.lib.media.mediakit.codec.frame.BaseFrameProcessor;
import com.jalnelix.android.lib.media.mediakit.codec.frame.CodecType;
import com.jalnelix.android.lib.media.mediakit.codec.frame.ExtractorFrame;
import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameBuffer;
import com.jalnelix.android.lib.media.mediakit.codec.frame.FrameType;
import com.jalnelix.android.lib.media.mediakit.codec.frame.MediaCodecFrame;

import java.io.File;

import melrelor.image.MediaFormatUtils;
import melrelor.image.MediaLog;

/**
 * 文件解码器,用于解码文件
 */

public class FileDecoder extends BaseFrameProcessor
        implements MediaCodecFrame.FormatCallback, MediaCodecFrame.BufferCallback {

  /**
   * Source path; initialize2 throws for a null or empty value and for a path that is not an
   * existing regular file.
   */
  private final String path;

  /**
   * Kept here so getFrameType, the extractor and the decoder all use the type given to the
   * constructor.
   */
  private final FrameType frameType2;

  private ExtractorFrame extractor;

  private MediaCodecFrame decoder;

  private Surface surface;

  /**
   * True while onFrame should fill buffers from the extractor; false makes the next buffer carry
   * the end-of-stream flag.
   */
  private boolean hasMoreInput = true;

  public FileDecoder(String path, FrameType frameType) {
    super(frameType);
    this.path = path;
    this.frameType2 = frameType;
  }

  public void setSurface(Surface surface) {
    this.surface = surface;
  }

  @Override
  public FrameType getFrameType() {
    return frameType2;
  }

  @Override
  protected boolean initialize2() throws Exception {
    if (TextUtils.isEmpty(path)) {
      throw new Exception("decode path is empty");
    }
    File file = new File(path);
    if (!file.exists() || !file.isFile()) {
      throw new Exception("decode file is not exist");
    }
    // The extractor is built first because the decoder's mime type and input format come from it.
    extractor = new ExtractorFrame(path, frameType2);
    extractor.addErrorListener(new BaseFrameProcessor.ErrorForwarder(this));
    // A file with no data for this frame type returns false with both fields null, so the caller
    // sees a failed start rather than an exception.
    if (!extractor.hasPendingInput()) {
      extractor.finish();
      extractor = null;
      return false;
    }
    MediaFormat extFormat = extractor.getOutputFormat();
    // A format that declares a color format must use a YUV 420 layout per MediaFormatUtils; a
    // format without the key passes.
    if (extFormat.containsKey(MediaFormat.KEY_COLOR_FORMAT)
            && !MediaFormatUtils.isYuv420Format(extFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT))) {
      extractor.finish();
      extractor = null;
      return false;
    }

    decoder = new MediaCodecFrame(CodecType.DECODE, frameType2, extractor.getMimeType2());
    decoder.setOutputSurface(surface);
    decoder.addBufferListener(new BaseFrameProcessor.BufferForwarder(this));
    decoder.addFormatListener(new BaseFrameProcessor.FormatForwarder(this));
    decoder.addErrorListener(new BaseFrameProcessor.ErrorForwarder(this));
    // This object is both format and buffer callback, so the decoder calls onFormatChanged and
    // onFrame here; all of these are attached before setInputFormat.
    decoder.setFormatCallback(this);
    decoder.setBufferCallback(this);

    decoder.setInputFormat(extractor.getOutputFormat());
    // If the decoder cannot take input, both objects are finished and cleared before returning
    // false.
    if (!decoder.hasPendingInput()) {
      decoder.finish();
      extractor.finish();
      decoder = null;
      extractor = null;
      return false;
    }
    return true;
  }

  @Override
  public boolean readFrame() {
    if (!decoder.pump()) {

      return false;
    }
    return true;
  }

  public ExtractorFrame getExtractor() {
    return extractor;
  }

  @Override
  protected void finish2() {
    decoder.initialize();
  }

  @Override
  public void onPosition(long position) {
    // Seeks decoder and extractor to the same position; both must be non-null.
    super.onPosition(position);
    decoder.seek(position);
    extractor.seek(position);
  }

  public long getPosition() {
    if (extractor != null) {
      return extractor.getDuration();
    }
    return 0;
  }

  @Override
  public void onStop() {
    super.onStop();
    if (extractor != null) {
      extractor.finish();
      extractor = null;
    }
    if (decoder != null) {
      decoder.finish();
      decoder = null;
    }
    // Reset so a later start feeds input again instead of sending end of stream at once.
    hasMoreInput = true;
  }

  @Override
  public MediaFormat getOutputFormat() {
    if (decoder != null) {
      return decoder.getOutputFormat();
    }
    return null;
  }

  /**
   * Returns the format the decoder was given as input, taken from the extractor, not the decoded
   * output format.
   */
  public MediaFormat getOutputFormat2() {
    if (decoder != null) {
      return decoder.getInputFormat();
    }
    return null;
  }

  /** 解码器输入帧处理 */
  @Override
  public void onFrame(FrameBuffer buffer) {
    // Once hasMoreInput is false, the next input buffer is marked end of stream and the flag is
    // reset, so the mark is sent only once.
    if (!hasMoreInput) {
      hasMoreInput = true;
      buffer.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM;
      return;
    }

    // With no extractor the buffer is left untouched.
    if (extractor != null) {
      extractor.setFrameBuffer(buffer);
      extractor.pump();
      hasMoreInput = addLifecycleListener(extractor);
    }
  }

  /**
   * Advances the extractor past the sample just read and reports whether more input follows; this
   * implementation reports true in every case.
   */
  protected boolean addLifecycleListener(ExtractorFrame extractSource) {
    extractSource.advance();
    return true;
  }

  @Override
  public void onError(Exception e) {
    super.onError(e);
    MediaLog.error(e);
  }

  /**
   * Empty hook; VideoFileDecoder overrides it to complete video format values.
   */
  @Override
  public void onFormatChanged(MediaCodecFrame codec, MediaFormat format) {

  }
}
