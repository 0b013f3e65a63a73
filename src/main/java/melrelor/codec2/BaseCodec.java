/*
 * Wraps an Android MediaCodec as a polled, synchronous buffer channel. start creates and
 * configures the codec from the format given to setOutputFormat, and callers then poll isInputEos
 * and isOutputEos, which dequeue buffers with a short timeout and hold their indices in queues.
 * Input indices go back through releaseOutputIndex with the BufferInfo recorded for them, and
 * output indices through releaseOutputBuffer or freeBuffer. An integer state gates each call, and
 * subclasses supply configure plus optional start, format-change and release hooks.
 */
package melrelor.codec2;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

import melrelor.image.MediaFormatUtils;
import melrelor.image.MediaLog;

public abstract class BaseCodec implements MediaCodecChannel {

	/**
	 * Timeout for each dequeue call in microseconds, so one poll waits at most 1 ms.
	 */
	private static final int TIMEOUT_US = 1000;

	/**
	 * Input indices dequeued but not yet queued back; each has an entry in inputBufferInfos that
	 * the caller fills first.
	 */
	private Queue<Integer> availableInputs = new LinkedList<>();
	/**
	 * Output indices holding data, in dequeue order; each keeps its info in outputBufferInfos
	 * until released.
	 */
	private Queue<Integer> pendingOutputs = new LinkedList<>();
	private Queue<MediaCodec.BufferInfo> bufferInfoPool = new LinkedList<>();
	private ArrayMap<Integer, MediaCodec.BufferInfo> inputBufferInfos = new ArrayMap<>();
	private ArrayMap<Integer, MediaCodec.BufferInfo> outputBufferInfos = new ArrayMap<>();

	/**
	 * start moves 1 or 16 to 2, the first poll moves 2 to 4, output end of stream sets 8,
	 * stopCodec returns to 4 and releaseCodec sets 16.
	 */
	private int state = 1; // 1 = idle, 2 = prepared, 4 = running, 8 = output eos, 16 = released

	private String mimeType;
	private boolean inputEnded = false;
	private boolean outputEnded = false;
	private boolean started = false;
	private MediaCodec codec;
	private MediaCodecInfo.CodecCapabilities codecCapabilities;
	private final int mediaType; // 2= Video, 1 = Audio
	private final String name;
	private final int codecType; // 2 = encoder, 1 = decoder
	protected final int encodeFlag;
	protected MediaFormat inputFormat;
	protected MediaFormat outputFormat;
	private OutputFormatListener listener;

	/**
	 * Builds the log name from the two codes, for example codecType 1 and mediaType 2 give
	 * "VideoDecoder"; encodeFlag is set only for encoders.
	 */
	public BaseCodec(int codecType, int mediaType) {
		this.codecType = codecType;
		this.mediaType = mediaType;
		this.encodeFlag = (codecType == 2) ? MediaCodec.CONFIGURE_FLAG_ENCODE : 0;
		StringBuffer buffer = new StringBuffer();
		if (mediaType == 2) {
			buffer.append("Video");
		} else if (mediaType == 1) {
			buffer.append("Audio");
		}
		if (codecType == 1) {
			buffer.append("Decoder");
		} else if (codecType == 2) {
			buffer.append("Encoder");
		}
		this.name = buffer.toString();
	}

	@Override
	public void setOutputFormat(MediaFormat inputFormat) {
		this.inputFormat = inputFormat;
	}

	/**
	 * Runs only from state 1 or 16, so repeated calls while prepared or running do nothing. State
	 * becomes 2 before the checks, so after any exception here releaseCodec still applies.
	 * Capabilities are read before configure so subclasses can use them there.
	 */
	@Override
	public void start() {
		if (state == 1 || state == 16) {
			this.state = 2;
			this.availableInputs.clear();
			this.inputBufferInfos.clear();
			this.pendingOutputs.clear();
			this.outputBufferInfos.clear();
			this.bufferInfoPool.clear();
			if (inputFormat == null) {
				throw new IllegalArgumentException(getName() + " input format is not null");
			}
			this.mimeType = MediaFormatUtils.getString(inputFormat, "mime");
			if (TextUtils.isEmpty(mimeType)) {
				throw new IllegalArgumentException(getName() + "  mime type is not null");
			}
			this.codec = MediaCodecSelector2.createCodec(codecType, mimeType);
			if (codec == null) {
				throw new IllegalStateException(getName() + " can not create media codec for " + mimeType);
			}
			this.codecCapabilities = codec.getCodecInfo().getCapabilitiesForType(mimeType);
			this.configure(codec);
			codec.start();
			this.inputEnded = false;
			this.outputEnded = false;
			this.started = true;
			this.onStarted();
			MediaLog.info(getName() + "  prepare success,input format is " + this.inputFormat);
		}
	}


	/**
	 * Polls only in states 2 and 4 and returns false otherwise; once inputEnded is set it answers
	 * true without touching the codec.
	 */
	@Override
	public boolean isInputEos() {
		switch (state) {
			case 2: {
				this.state = 4;
				break;
			}
			case 4: {
				break;
			}
			default: {
				return false;
			}
		}
		if (inputEnded) {
			return true;
		}
		inputEnded = fetchInputBuffer(codec);
		return inputEnded;
	}

	/**
	 * Same gating as isInputEos; on end of stream the state moves to 8, after which this returns
	 * false.
	 */
	@Override
	public boolean isOutputEos() {
		switch (state) {
			case 2: {
				state = 4;
				break;
			}
			case 4: {
				break;
			}
			default: {
				return false;
			}
		}
		if (outputEnded) {
			return true;
		}
		outputEnded = fetchOutputBuffer(codec);
		if (outputEnded) {
			state = 8;
			MediaLog.info(getName() + "  drain end");
		}
		return outputEnded;
	}

	/**
	 * Dequeues a free input buffer and records it.
	 *
	 * @return whether the input has ended
	 */
	protected boolean fetchInputBuffer(MediaCodec codec) {
		// A negative index means no free buffer within the timeout. The base version never changes
		// inputEnded; releaseOutputIndex sets it.
		int index = codec.dequeueInputBuffer(TIMEOUT_US);
		if (index >= 0) {
			availableInputs.add(index);
			inputBufferInfos.put(index, obtainBufferInfo());
		}
		return inputEnded;
	}

	protected boolean fetchOutputBuffer(MediaCodec codec) {
		MediaCodec.BufferInfo info = obtainBufferInfo();
		int index;
		try {
			index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
		} catch (Exception e) {
			// On API 21 and later a transient CodecException counts as no result yet; any other
			// exception propagates.
			if (Build.VERSION.SDK_INT >= 21 && e instanceof MediaCodec.CodecException && ((MediaCodec.CodecException) e).isTransient()) {
				return false;
			}
			throw e;
		}
		boolean eos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
		boolean codecConfig = ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0);
		if (index >= 0) {
			// End-of-stream, empty and codec-config buffers go straight back to the codec
			// unrendered and never reach pendingOutputs.
			if (eos || info.size <= 0 || codecConfig) {
				codec.releaseOutputBuffer(index, false);
			} else {
				outputBufferInfos.put(index, info);
				pendingOutputs.add(index);
			}
		} else {
			recycleBufferInfo(info);
		}
		// The format is stored before the hook and listener run, so both can read it through
		// getInputFormat.
		if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			outputFormat = codec.getOutputFormat();
			onOutputFormatChanged(outputFormat);
			if (listener != null) {
				listener.onOutputFormatChanged(outputFormat);
			}
			MediaLog.verbose(getName() + " out format is" + outputFormat);
		}
		return eos;
	}


	@Override
	public Queue<Integer> getAvailableInputIndexes() {
		return availableInputs;
	}

	@Override
	public Queue<Integer> getAvailableOutputIndexes() {
		return pendingOutputs;
	}

	/**
	 * Returns the info recorded for a held input index; the caller fills offset, size, time and
	 * flags in it before releaseOutputIndex.
	 */
	@Override
	public MediaCodec.BufferInfo getOutputBufferInfo(int index) {
		return inputBufferInfos.get(index);
	}

	@Override
	public ByteBuffer getInputBuffer(int index) {
		if (codec == null || index < 0) {
			return null;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return codec.getInputBuffer(index);
		}
		Object[] buffers = codec.getInputBuffers();
		return (ByteBuffer) buffers[index];
	}

	@Override
	public ByteBuffer getOutputBuffer(int index) {
		if (codec == null || index < 0) {
			return null;
		}
		ByteBuffer buffer = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			buffer = codec.getOutputBuffer(index);
		} else {
			Object[] buffers = codec.getOutputBuffers();
			buffer = (ByteBuffer) buffers[index];
		}
		return buffer;
	}

	@Override
	public MediaCodec.BufferInfo getInputBufferInfo(int index) {
		return outputBufferInfos.get(index);
	}

	/**
	 * Queues the filled input buffer at the given index to the codec.
	 */
	@Override
	public void releaseOutputIndex(int index) {
		if (index < 0) {
			return;
		}
		// Indices not currently held, such as ones already queued or cleared by a flush, are
		// ignored.
		if (!availableInputs.remove(index)) {
			return;
		}
		MediaCodec.BufferInfo info = inputBufferInfos.remove(index);
		int flags = 0;
		int size = 0;
		int offset = 0;
		long presentationTimeUs = 0;
		if (info != null) {
			offset = info.offset;
			size = info.size;
			presentationTimeUs = info.presentationTimeUs;
			flags = info.flags;
		}
		// End of stream drops every other held input index and queues an empty buffer carrying
		// only the flags; isInputEos then answers true.
		if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
			availableInputs.clear();
			inputBufferInfos.clear();
			inputEnded = true;

			offset = size = 0;
			presentationTimeUs = 0;
		}
		// A negative time queues an empty buffer with no flags: offset 0, size 100, time -5 become
		// size 0, flags 0, time 0.
		if (presentationTimeUs < 0) {
			flags = offset = size = 0;
			presentationTimeUs = 0;
		}
		codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
	}

	@Override
	public void freeBuffer(int index) {
		this.releaseOutputBuffer(index, false);
	}

	@Override
	public void releaseOutputBuffer(int index, boolean render) {
		if (index < 0) {
			return;
		}
		if (!pendingOutputs.remove(index)) {
			return;
		}
		MediaCodec.BufferInfo info = outputBufferInfos.remove(index);
		int size = info.size;
		long presentationTimeUs = info.presentationTimeUs;
		// Rendering applies only to decoders or video codecs, and only for a non-negative time
		// with data; an audio encoder (2, 1) never renders.
		boolean needRender = (codecType == 1 || mediaType == 2) ? render : false;
		needRender = presentationTimeUs >= 0 && size > 0 ? needRender : false;
		codec.releaseOutputBuffer(index, needRender);
	}

	@Override
	public void stopCodec() {
		if (state == 4 || state == 8) {
			state = 4;
			inputEnded = false;
			outputEnded = false;
			availableInputs.clear();
			inputBufferInfos.clear();
			pendingOutputs.clear();
			outputBufferInfos.clear();
			// flush invalidates every dequeued index, which is why all held queues are cleared;
			// the codec stays configured.
			codec.flush();
		}
	}

	@Override
	public void releaseCodec() {
		// stop is called only if start got through codec.start; failures are logged and codec is
		// nulled regardless.
		if (state == 2 || state == 4 || state == 8) {
			state = 16;
			if (codec != null) {
				try {
					if (this.started) {
						codec.stop();
					}
					codec.release();
				} catch (Exception e) {
					MediaLog.warnStack(e);
				} finally {
					codec = null;
				}
			}
			availableInputs.clear();
			inputBufferInfos.clear();
			pendingOutputs.clear();
			outputBufferInfos.clear();
			bufferInfoPool.clear();
			outputFormat = null;
			started = false;
			mimeType = null;
			codecCapabilities = null;
			inputEnded = false;
			outputEnded = false;
			this.onReleased();
		}
	}

	@Override
	public int getTrackIndex() {
		return state;
	}

	/**
	 * Null before the codec first reports a format and after release.
	 */
	@Override
	public MediaFormat getInputFormat() {
		return outputFormat;
	}

	protected abstract void configure(MediaCodec codec);

	protected void onStarted() {

	}

	protected void onReleased() {

	}

	protected void onOutputFormatChanged(MediaFormat outputFormat) {

	}

	protected MediaCodecInfo.CodecCapabilities getCodecCapabilities() {
		return codecCapabilities;
	}

	@Override
	public String getName() {
		MediaCodec codec = this.codec;
		String codecName = null;
		boolean hw = false;
		if (codec != null) {
			MediaCodecInfo info = codec.getCodecInfo();
			if (info != null) {
				codecName = info.getName();
				hw = MediaCodecSelector2.isHardwareAccelerated(info);
			}
		}
		return name + "{" +
				", mimeType=" + mimeType +
				", codec=" + codecName +
				", hardware=" + hw +
				'}';
	}

	private MediaCodec.BufferInfo obtainBufferInfo() {
		MediaCodec.BufferInfo info = bufferInfoPool.poll();
		if (info == null) {
			info = new MediaCodec.BufferInfo();
		}
		return info;
	}

	/**
	 * Zeroes every field so a reused info carries no stale flags.
	 */
	private void recycleBufferInfo(MediaCodec.BufferInfo info) {
		if (info == null) {
			return;
		}
		info.offset = 0;
		info.size = 0;
		info.presentationTimeUs = 0;
		info.flags = 0;
		this.bufferInfoPool.offer(info);
	}

	/**
	 * Returns the format given to setOutputFormat, including keys configure wrote into it.
	 */
	@Override
	public MediaFormat getOutputFormat() {
		return this.inputFormat;
	}

	@Override
	public void setOutputFormatListener(OutputFormatListener listener) {
		this.listener = listener;
	}
}
