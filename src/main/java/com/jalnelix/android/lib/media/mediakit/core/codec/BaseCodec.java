/*
 * Drives one Android MediaCodec through a polled, synchronous buffer cycle for subclasses that
 * choose and configure the concrete codec. prepare tries the fallback codec first and the primary
 * one only if that fails, then sets the state to PREPARE. Callers then loop: fetchInputBuffer
 * dequeues an input slot, the caller fills the peeked CodecBuffer's bytes and BufferInfo, and
 * queueInput submits it. fetchOutputBuffer collects decoded buffers that renderOutput or
 * releaseOutput hand back. The state field and the two EOS flags tie these steps together; END is
 * reached only after output EOS has been seen and the output queue has drained.
 */
package com.jalnelix.android.lib.media.mediakit.core.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import melrelor.image.MediaLog;

public abstract class BaseCodec<T extends CodecConfig> {

    /**
     * Built once in the static block: each MIME type maps to the codecs that claim it, in
     * MediaCodecList order, so the create methods below pick the first match in that order.
     */
    private static final Map<String, List<MediaCodecInfo>> decodersByMime;
    private static final Map<String, List<MediaCodecInfo>> encodersByMime;
    /**
     * Microseconds, so each dequeue call waits at most 2 ms and then returns a negative index
     * instead of blocking.
     */
    private static final int TIMEOUT_US = 2000;

    /**
     * Input slots dequeued from the codec but not yet submitted; the head is the one the caller
     * fills next.
     */
    private final Queue<CodecBuffer> inputQueue = new LinkedList<>();
    /**
     * Decoded output buffers still owned by this class, in dequeue order; renderOutput always
     * returns the head first.
     */
    private final Queue<CodecBuffer> outputQueue = new LinkedList<>();

    private final T config;

    /**
     * Lifecycle: NEW until prepare succeeds, PREPARE until the first input slot is dequeued, then
     * RUNNING, END once output EOS is drained, and RELEASE after release; flush moves END back to
     * RUNNING.
     */
    CodecState state = CodecState.NEW;
    /**
     * inputEos stops further input once an EOS buffer has been queued; outputEos records that the
     * codec has emitted its EOS buffer.
     */
    boolean inputEos, outputEos;

    /**
     * Null until the codec reports INFO_OUTPUT_FORMAT_CHANGED in fetchOutputBuffer.
     */
    private MediaFormat outputFormat;
    MediaCodec codec;

    private OutputFormatListener outputFormatListener;

    static {
        // A codec that throws while being inspected is skipped by the empty catch, so one broken
        // entry does not stop the scan or class loading.
        decodersByMime = new HashMap<>();
        encodersByMime = new HashMap<>();

        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            try {
                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (codecInfo == null) continue;

                String[] types = codecInfo.getSupportedTypes();
                // A codec listed under several MIME types is added to the list of each of them.
                for (String type : types) {
                    if (codecInfo.isEncoder()) {
                        List<MediaCodecInfo> infos = encodersByMime.get(type);
                        if (infos == null) {
                            infos = new ArrayList<>();
                            encodersByMime.put(type, infos);
                        }
                        infos.add(codecInfo);
                    } else {
                        List<MediaCodecInfo> infos = decodersByMime.get(type);
                        if (infos == null) {
                            infos = new ArrayList<>();
                            decodersByMime.put(type, infos);
                        }
                        infos.add(codecInfo);
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * TextUtils.isEmpty treats null and "" alike, so both are rejected; a null config fails with a
     * NullPointerException on getMimeType.
     */
    public BaseCodec(T config) {
        if (TextUtils.isEmpty(config.getMimeType()))
            throw new IllegalStateException("mime type is not null");

        this.config = config;
    }

    public MediaFormat getOutputFormat() {
        return outputFormat;
    }

    /**
     * Runs only from NEW, so repeat calls do nothing. Any failure ends up wrapped in a
     * RuntimeException and leaves the state at NEW with no codec stored.
     */
    public final void prepare() {
        if (state != CodecState.NEW) return;

        try {
            // Kept outside the inner try so the catch can release a codec that was created but
            // failed to configure or start.
            MediaCodec codec = null;
            try {
                // A null result is not an error; it only means the primary path below is taken.
                codec = createFallbackCodec(config);
                if (codec != null) {
                    configureCodec(codec, config);
                    codec.start();
                }
            } catch (Exception e) {
                MediaLog.warnStack(e);
                if (codec != null) {
                    try {
                        codec.release();
                        codec = null;
                    } catch (Exception exception) {
                        MediaLog.warnStack(exception);
                    }
                }
            }

            // Reached when the fallback returned null or threw; an exception from here is not
            // caught locally and reaches the outer catch.
            if (codec == null) {
                codec = createPrimaryCodec(config);
                try {
                    configureCodec(codec, config);
                    codec.start();
                } catch (Exception ex) {
                    // Frees the codec before rethrowing so a failed configure or start does not
                    // leak it.
                    codec.release();
                    throw ex;
                }
            }
            // The field is assigned only after start succeeded, so isActive and the buffer methods
            // never see a half-built codec.
            this.codec = codec;
            state = CodecState.PREPARE;
            onStarted();


        } catch (Exception e) {
            // On API 23 and above a CodecException's error code is turned into a name by
            // errorCodeName and used as the message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && e instanceof MediaCodec.CodecException) {
                String error = errorCodeName(((MediaCodec.CodecException) e).getErrorCode());

                throw new RuntimeException(error, e);
            }

            // Falls back to an empty message when the exception carries none.
            String error = e.getMessage() == null ? "" : e.getMessage();
            throw new RuntimeException(error, e);
        }

    }

    /**
     * Works only before input EOS, in PREPARE or RUNNING. Dequeues at most one slot per call and
     * returns quietly when none frees up within the timeout.
     */
    public final void fetchInputBuffer() {
        if ((state != CodecState.PREPARE && state != CodecState.RUNNING) || inputEos) return;

        int idx = codec.dequeueInputBuffer(TIMEOUT_US);
        if (idx >= 0) {
            ByteBuffer buffer;
            // From API 21 the per-index getter is used; older levels index into the buffer array
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                buffer = codec.getInputBuffer(idx);
            } else {
                ByteBuffer[] buffers = codec.getInputBuffers();
                buffer = buffers[idx];
            }

            // The wrapper comes from the pool with a reset BufferInfo, so the caller must set
            // offset, size, time and flags before queueInput.
            CodecBuffer codecBuffer = CodecBuffer.obtain();
            codecBuffer.setIndex(idx);
            codecBuffer.setBuffer(buffer);

            inputQueue.offer(codecBuffer);

            // The first dequeued slot moves PREPARE to RUNNING, which queueInput and
            // fetchOutputBuffer require.
            state = CodecState.RUNNING;
        }

    }

    /**
     * Submits only the head of the input queue, and only once per call; with an empty queue it
     * does nothing.
     */
    public final void queueInput() {
        if (state != CodecState.RUNNING || inputEos) return;

        CodecBuffer codecBuffer = peekInputBuffer();
        if (codecBuffer == null) return;

        // Removed before submitting so the head is not queued twice even if queueInputBuffer
        // throws.
        inputQueue.remove();

        MediaCodec.BufferInfo info = codecBuffer.getBufferInfo();
        int idx = codecBuffer.getIndex();

        int offset = info.offset;
        int size = info.size;
        long pts = info.presentationTimeUs;
        int flags = info.flags;

        // Once EOS is sent, no further input can be submitted, so the other waiting slots are
        // recycled and dropped and inputEos blocks later fetches.
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            for (CodecBuffer waitingBuffer : inputQueue) {
                waitingBuffer.recycle();
            }
            inputQueue.clear();
            inputEos = true;
            // An EOS buffer is queued with no payload: size, offset and time are forced to 0 while
            // the flags keep the EOS bit.
            pts = size = offset = 0;
        }

        final ByteBuffer buffer = codecBuffer.getBuffer();
        // Position and limit mark the filled range, for example offset 0 and size 4096 give the
        // window 0 to 4096.
        buffer.position(offset);
        buffer.limit(offset + size);

        codec.queueInputBuffer(idx, offset, size, pts, flags);

        // The wrapper goes back to the pool only after queueInputBuffer returns, since the index
        // is read from it.
        codecBuffer.recycle();

    }

    /**
     * Needs RUNNING and no earlier output EOS. Each call handles at most one dequeue result: a
     * buffer, a format change, or nothing within the timeout.
     */
    public final void fetchOutputBuffer() {
        if (state != CodecState.RUNNING || outputEos) return;

        // The pooled wrapper's BufferInfo is filled directly by dequeueOutputBuffer; it is kept
        // when a frame is queued and recycled otherwise.
        CodecBuffer codecBuffer = CodecBuffer.obtain();
        MediaCodec.BufferInfo info = codecBuffer.getBufferInfo();
        int idx = codec.dequeueOutputBuffer(info, TIMEOUT_US);

        if (idx >= 0) {
            // An EOS buffer that carries a frame is queued like any other frame; otherwise it is
            // released at once. If frames are still queued, END is set later by renderOutput once
            // the queue drains.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                outputEos = true;
                if (info.size > 0 && info.presentationTimeUs >= 0
                    && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    codecBuffer.setIndex(idx);
                    codecBuffer.setBuffer(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                        ? codec.getOutputBuffer(idx) : codec.getOutputBuffers()[idx]);
                    outputQueue.add(codecBuffer);
                    return;
                }
                // An EOS buffer without a usable frame goes back to the codec unrendered; END is
                // set here only if nothing is still waiting to be rendered.
                codec.releaseOutputBuffer(idx, false);
                if (outputQueue.size() == 0) {
                    state = CodecState.END;
                }
            } else if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0
                || info.size <= 0 || info.presentationTimeUs < 0) {
                // Codec config data, empty buffers and buffers with negative timestamps are handed
                // straight back without rendering, so callers never see them.
                codec.releaseOutputBuffer(idx, false);
            } else {
                ByteBuffer buffer = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    buffer = codec.getOutputBuffer(idx);
                } else {
                    buffer = codec.getOutputBuffers()[idx];
                }

                codecBuffer.setIndex(idx);
                codecBuffer.setBuffer(buffer);
                outputQueue.add(codecBuffer);
                return;
            }
        } else if (idx == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            // The new format is stored before the hook and listener run, so getOutputFormat
            // already returns it inside them.
            outputFormat = codec.getOutputFormat();
            onOutputFormatChanged(outputFormat);

            if (outputFormatListener != null) {
                outputFormatListener.onOutputFormat(outputFormat);
            }
        }

        // Reached for every result that did not queue the wrapper, including the timeout case.
        codecBuffer.recycle();
    }

    /**
     * Hands the oldest output buffer back without drawing it to the surface.
     */
    public final void releaseOutput() {
        renderOutput(false);
    }

    /**
     * Releases the oldest queued output buffer back to the codec.
     *
     * @param render whether the buffer is rendered to the output surface
     */
    public final void renderOutput(boolean render) {
        // From PREPARE or END nothing is released, so buffers queued before END stay with the
        // caller.
        if (state != CodecState.RUNNING) return;

        CodecBuffer codecBuffer = outputQueue.poll();
        if (codecBuffer != null) {
            int idx = codecBuffer.getIndex();

            // With render true and a surface configured, the frame is shown on it; either way the
            // index belongs to the codec again afterwards.
            codec.releaseOutputBuffer(idx, render);

            codecBuffer.recycle();

            // Pairs with fetchOutputBuffer: when the EOS frame was queued as data, END is set here
            // once the last queued buffer has been released.
            if (outputEos && outputQueue.size() == 0) {
                state = CodecState.END;
            }
        }
    }


    public boolean isInputEos() {
        return inputEos;
    }

    /**
     * Allowed only from RUNNING or END. It clears both EOS flags so input and output can start
     * again, for example after a seek.
     */
    public final void flush() {
        if (state != CodecState.END && state != CodecState.RUNNING) return;

        state = CodecState.RUNNING;
        inputEos = false;
        outputEos = false;

        // The queued wrappers are dropped rather than recycled; after codec.flush their indices no
        // longer refer to buffers this class owns.
        inputQueue.clear();
        outputQueue.clear();

        // Called after the local reset so onFlushed sees the state as RUNNING with empty queues.
        codec.flush();

        onFlushed();
    }

    public boolean isActive() {
        return state == CodecState.PREPARE || state == CodecState.RUNNING;
    }

    public boolean isEnded() {
        return state == CodecState.END;
    }

    /**
     * Idempotent. From NEW there is no codec, so only the state changes.
     */
    public final void release() {
        if (state == CodecState.RELEASE) return;

        if (state != CodecState.NEW) {
            // The state is set before the hook and stop, so a failing stop still leaves this
            // object marked released.
            state = CodecState.RELEASE;
            onReleasing();
            // The finally makes sure codec.release runs even when stop throws; the exception from
            // stop is still passed on.
            try {
                codec.stop();
            } finally {
                codec.release();
            }
        } else {
            state = CodecState.RELEASE;
        }
    }

    /**
     * Returns null when no input slot is waiting; the caller fills this buffer in place before
     * calling queueInput.
     */
    public final CodecBuffer peekInputBuffer() {
        return inputQueue.peek();
    }

    /**
     * Returns null when empty; the buffer stays queued until renderOutput or releaseOutput.
     */
    public final CodecBuffer peekOutputBuffer() {
        return outputQueue.peek();
    }

    public final CodecState getState() {
        return state;
    }

    public void setOutputFormatListener(OutputFormatListener listener) {
        this.outputFormatListener = listener;
    }


    /**
     * Tried by prepare only after the fallback returned null or failed; it must not return null,
     * since prepare configures its result without checking it.
     */
    protected abstract MediaCodec createPrimaryCodec(T config) throws IOException;

    /**
     * Called with the codec in its created state, before start; an exception here makes prepare
     * release that codec.
     */
    protected abstract void configureCodec(MediaCodec codec, T config);

    protected void onOutputFormatChanged(MediaFormat mediaFormat) {

    }

    /**
     * Tried first by prepare; returning null skips straight to createPrimaryCodec.
     */
    protected abstract MediaCodec createFallbackCodec(T config) throws IOException;

    protected void onStarted() {

    }

    protected void onReleasing() {

    }

    protected void onFlushed() {

    }


    public interface OutputFormatListener {
        void onOutputFormat(MediaFormat format);
    }


    /**
     * Returns the first hardware decoder listed for the MIME type, or null when the type is
     * unknown or only software decoders exist.
     */
    public static MediaCodec createHardwareDecoder(String type) throws IOException {
        List<MediaCodecInfo> infos = decodersByMime.get(type);
        if (infos != null && infos.size() != 0) {
            for (MediaCodecInfo codecInfo : infos) {
                if (isHardware(codecInfo))
                    return MediaCodec.createByCodecName(codecInfo.getName());
            }
        }

        return null;
    }

    /**
     * Same search as the hardware decoder but picks the first codec that isHardware rejects.
     */
    public static MediaCodec createSoftwareDecoder(String type) throws IOException {
        List<MediaCodecInfo> infos = decodersByMime.get(type);
        if (infos != null && infos.size() != 0) {
            for (MediaCodecInfo codecInfo : infos) {
                if (!isHardware(codecInfo))
                    return MediaCodec.createByCodecName(codecInfo.getName());
            }
        }

        return null;
    }

    /**
     * Encoder counterpart of createHardwareDecoder, searching the encoder map.
     */
    public static MediaCodec createHardwareEncoder(String type) throws IOException {
        List<MediaCodecInfo> infos = encodersByMime.get(type);
        if (infos != null && infos.size() != 0) {
            for (MediaCodecInfo codecInfo : infos) {
                if (isHardware(codecInfo))
                    return MediaCodec.createByCodecName(codecInfo.getName());
            }
        }

        return null;
    }

    /**
     * Encoder counterpart of createSoftwareDecoder.
     */
    public static MediaCodec createSoftwareEncoder(String type) throws IOException {
        List<MediaCodecInfo> infos = encodersByMime.get(type);
        if (infos != null && infos.size() != 0) {
            for (MediaCodecInfo codecInfo : infos) {
                if (!isHardware(codecInfo))
                    return MediaCodec.createByCodecName(codecInfo.getName());
            }
        }

        return null;
    }

    /**
     * From API 29 the platform flag decides; below that, anything not judged software by name
     * counts as hardware.
     */
    private static boolean isHardware(MediaCodecInfo codecInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return codecInfo.isHardwareAccelerated();
        }

        return !isSoftware(codecInfo);
    }

    private static boolean isSoftware(MediaCodecInfo codecInfo) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return codecInfo.isSoftwareOnly();
        }

        // Below API 29 the decision rests on the lowercased codec name alone.
        String name = codecInfo.getName();
        name = name.toLowerCase();

        // Set if the component is known to be a non-software codec.
        final int FLAG_IS_HARDWARE_ACCELERATED = 1 << 0;

        // Set if the component is known to be a software codec.
        final int FLAG_IS_SOFTWARE_ONLY = 1 << 1;

        int flags = 0;
        // Names with this prefix are always treated as not software.
        if (name.startsWith("arc.")) {
            return false;
        } else {
            // Known software prefixes, and any name starting with neither "omx." nor "c2.", get
            // the software flag; the rest get the hardware flag. For example, a name beginning
            // "c2." other than the two listed "c2." prefixes counts as hardware.
            flags = name.startsWith("omx.google.")
                || name.startsWith("omx.ffmpeg.")
                || (name.startsWith("omx.sec.") && name.contains(".sw."))
                || name.equals("omx.qcom.video.decoder.hevcswvdec")
                || name.startsWith("c2.android.")
                || name.startsWith("c2.google.")
                || (!name.startsWith("omx.")
                && !name.startsWith("c2.")) ? FLAG_IS_SOFTWARE_ONLY : FLAG_IS_HARDWARE_ACCELERATED;
        }

        // Only the software bit is tested, so the hardware flag's sole role is to be the
        // non-software result.
        return (flags & FLAG_IS_SOFTWARE_ONLY) != 0;
    }


    // Maps a MediaCodec.CodecException error code to a readable name.
    private static String errorCodeName(int errorCode) {
        String errorName;
        switch (errorCode) {
            case -1000:
                errorName = "CODEC_ERROR_ALREADY_CONNECTED";
                break;
            case -1001:
                errorName = "CODEC_ERROR_NOT_CONNECTED";
                break;
            case -1002:
                errorName = "CODEC_ERROR_UNKNOWN_HOST";
                break;
            case -1003:
                errorName = "CODEC_ERROR_CANNOT_CONNECT";
                break;
            case -1004:
                errorName = "CODEC_ERROR_IO";
                break;
            case -1005:
                errorName = "CODEC_ERROR_CONNECTION_LOST";
                break;
            case -1007:
                errorName = "CODEC_ERROR_MALFORMED";
                break;
            case -1008:
                errorName = "CODEC_ERROR_OUT_OF_RANGE";
                break;
            case -1009:
                errorName = "CODEC_ERROR_BUFFER_TOO_SMALL";
                break;
            case -1010:
                errorName = "CODEC_ERROR_UNSUPPORTED";
                break;
            case -1011:
                errorName = "CODEC_ERROR_END_OF_STREAM";
                break;
            case -1012:
                errorName = "CODEC_ERROR_INFO_FORMAT_CHANGED";
                break;
            case -1013:
                errorName = "CODEC_ERROR_INFO_DISCONTINUITY";
                break;
            case -1014:
                errorName = "CODEC_ERROR_INFO_OUTPUT_BUFFERS_CHANGED";
                break;
            case -2000:
                errorName = "CODEC_ERROR_DRM_UNKNOWN";
                break;
            case -2001:
                errorName = "CODEC_ERROR_DRM_NO_LICENSE";
                break;
            case -2002:
                errorName = "CODEC_ERROR_DRM_LICENSE_EXPIRED";
                break;
            case -2003:
                errorName = "CODEC_ERROR_DRM_SESSION_NOT_OPENED";
                break;
            case -2004:
                errorName = "CODEC_ERROR_DRM_DECRYPT_UNIT_NOT_INITIALIZED";
                break;
            case -2005:
                errorName = "CODEC_ERROR_DRM_DECRYPT";
                break;
            case -2006:
                errorName = "CODEC_ERROR_DRM_CANNOT_HANDLE";
                break;
            case -2007:
                errorName = "CODEC_ERROR_DRM_TAMPER_DETECTED";
                break;
            case -2008:
                errorName = "CODEC_ERROR_DRM_NOT_PROVISIONED";
                break;
            case -2009:
                errorName = "CODEC_ERROR_DRM_DEVICE_REVOKED";
                break;
            case -2010:
                errorName = "CODEC_ERROR_DRM_RESOURCE_BUSY";
                break;
            case -2011:
                errorName = "CODEC_ERROR_DRM_INSUFFICIENT_OUTPUT_PROTECTION";
                break;
            case -2012:
                errorName = "CODEC_ERROR_DRM_INSUFFICIENT_SECURITY";
                break;
            case -2013:
                errorName = "CODEC_ERROR_DRM_FRAME_TOO_LARGE";
                break;
            case -2014:
                errorName = "CODEC_ERROR_DRM_RESOURCE_CONTENTION";
                break;
            case -2015:
                errorName = "CODEC_ERROR_DRM_SESSION_LOST_STATE";
                break;
            case -2016:
                errorName = "CODEC_ERROR_DRM_INVALID_STATE";
                break;
            case -2500:
                errorName = "CODEC_ERROR_DRM_VENDOR_MAX";
                break;
            case -2999:
                errorName = "CODEC_ERROR_DRM_VENDOR_MIN";
                break;
            case -4000:
                errorName = "CODEC_ERROR_CAS_UNKNOWN";
                break;
            case -4001:
                errorName = "CODEC_ERROR_CAS_NO_LICENSE";
                break;
            case -4002:
                errorName = "CODEC_ERROR_CAS_LICENSE_EXPIRED";
                break;
            case -4003:
                errorName = "CODEC_ERROR_CAS_SESSION_NOT_OPENED";
                break;
            case -4004:
                errorName = "CODEC_ERROR_CAS_DECRYPT_UNIT_NOT_INITIALIZED";
                break;
            case -4005:
                errorName = "CODEC_ERROR_CAS_DECRYPT";
                break;
            case -4006:
                errorName = "CODEC_ERROR_CAS_CANNOT_HANDLE";
                break;
            case -4007:
                errorName = "CODEC_ERROR_CAS_TAMPER_DETECTED";
                break;
            case -4008:
                errorName = "CODEC_ERROR_CAS_NOT_PROVISIONED";
                break;
            case -4009:
                errorName = "CODEC_ERROR_CAS_DEVICE_REVOKED";
                break;
            case -4010:
                errorName = "CODEC_ERROR_CAS_RESOURCE_BUSY";
                break;
            case -4011:
                errorName = "CODEC_ERROR_CAS_INSUFFICIENT_OUTPUT_PROTECTION";
                break;
            case -4012:
                errorName = "CODEC_ERROR_CAS_NEED_ACTIVATION";
                break;
            case -4013:
                errorName = "CODEC_ERROR_CAS_NEED_PAIRING";
                break;
            case -4014:
                errorName = "CODEC_ERROR_CAS_NO_CARD";
                break;
            case -4015:
                errorName = "CODEC_ERROR_CAS_CARD_MUTE";
                break;
            case -4016:
                errorName = "CODEC_ERROR_CAS_CARD_INVALID";
                break;
            case -4017:
                errorName = "CODEC_ERROR_CAS_BLACKOUT";
                break;
            case -4018:
                errorName = "CODEC_ERROR_CAS_REBOOTING";
                break;
            case -4500:
                errorName = "CODEC_ERROR_CAS_VENDOR_MAX";
                break;
            case -4999:
                errorName = "CODEC_ERROR_ERROR_CAS_VENDOR_MIN";
                break;
            case -2147483641:
                errorName = "CODEC_ERROR_FDS_NOT_ALLOWED";
                break;
            case -2147483647:
                errorName = "CODEC_ERROR_BAD_TYPE";
                break;
            case -2147483640:
                errorName = "CODEC_ERROR_UNEXPECTED_NULL";
                break;
            case -2147483646:
                errorName = "CODEC_ERROR_FAILED_TRANSACTION";
                break;
            case -1:
                errorName = "CODEC_ERROR_PERMISSION_DENIED";
                break;
            case -22:
                errorName = "CODEC_ERROR_BAD_VALUE";
                break;
            case -32:
                errorName = "CODEC_ERROR_DEAD_OBJECT";
                break;
            case -88:
                errorName = "CODEC_ERROR_INVALID_OPERATION";
                break;
            case -12:
                errorName = "CODEC_ERROR_NO_MEMORY";
                break;
            case -3000:
                errorName = "CODEC_ERROR_HEARTBEAT_TERMINATE_REQUESTED";
                break;
            case -17:
                errorName = "CODEC_ERROR_ALREADY_EXISTS";
                break;
            case -2:
                errorName = "CODEC_ERROR_NAME_NOT_FOUND";
                break;
            case -19:
                errorName = "CODEC_ERROR_NO_INIT";
                break;
            // Codes not listed above all map to the same generic name, so the message never comes
            // out empty.
            default:
                errorName = "CODEC_ERROR_UNKNOWN";
                break;
        }

        return errorName;
    }

}
