/*
 * Records mono 16-bit PCM with AudioRecord and encodes it to MP3 with LAME on a dedicated handler
 * thread, writing the result to the output path. Each lifecycle method moves the inherited timer
 * to a new state, calls dispatchFrame, then posts a message whose what is that state. The handler
 * reacts to the state: 100 opens the output file and enables the available audio effects on the
 * record session, 200 runs a blocking encode loop, and 400 or 500 ends the loop and releases the
 * effects. Calls must go prepare, start16, then finish or stop, then release, because the encode
 * loop writes to the stream that the 100 message opens.
 */
package melrelor.recorder2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.naman14.androidlame.AndroidLame;
import com.naman14.androidlame.LameBuilder;
import com.jalnelix.android.lib.instrument.thread.ShadowHandlerThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.wdb.webview.plugin.buyer.sing.AbstractAudioEncoder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioRecordRecorder extends AbstractAudioEncoder {

    /**
     * Created once in the constructor; after release it cannot be started again, so each recording
     * needs a new instance.
     */
    private AudioRecord audioRecord;
    /**
     * A size in bytes from getMinBufferSize; encodeLoop passes it to read as the number of shorts
     * to read.
     */
    private int bufferSize = 0;
    private RecordingThread recordingThread;
    private AutomaticGainControl autoGainControl;
    private NoiseSuppressor noiseSuppressor;
    /**
     * These effects are created on the handler thread when it handles 100 and released by
     * releaseEffects.
     */
    private AcousticEchoCanceler echoCanceler;

    public AudioRecordRecorder(boolean isNoiseSuppressor, boolean isAGC, int sampleRate,
                               int channel, int bitRate, String outFilePath) {
        super(isAGC, sampleRate, channel, bitRate, outFilePath);
        // 最小缓冲区
        bufferSize = AudioRecord.getMinBufferSize(sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // When isNoiseSuppressor is set, the capture source becomes CAMCORDER; otherwise the
        // audioSource value from the superclass is used.
        if (isNoiseSuppressor) {
            audioSource = MediaRecorder.AudioSource.CAMCORDER;
        }
        // 创建AudioRecorder对象
        audioRecord = new AudioRecord(audioSource, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

        // The handler thread starts here, so it is already running when prepare posts its first
        // message.
        recordingThread = new RecordingThread(this);
    }

    public AudioRecord getAudioRecord() {
        return audioRecord;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    @Override
    public int getState() {
        return timer.getState();
    }

    /**
     * The payload gives the handler the file path and this AudioRecord's session id, so it can
     * open the file and attach effects to the same session. Returns true only when the timer
     * reached state 100.
     */
    public boolean prepare() {
        timer.prepare();
        dispatchFrame();
        int audioSessionId = audioRecord.getAudioSessionId();
        HashMap<Object, Object> map = new HashMap<>();
        map.put("path", outputPath);
        map.put("audioSessionId", audioSessionId);
        postMessage(map);
        return timer.getState() == 100;
    }

    /**
     * On IllegalStateException it reports error 301 and resets the timer. The message is still
     * posted, carrying whatever state the reset leaves, so a failed start does not reach case 200.
     * Returns true only at state 200.
     */
    @Override
    public boolean start16() {
        try {
            audioRecord.startRecording();
            timer.start();
        } catch (IllegalStateException e) {
            notifyError(301, e.getMessage());
            timer.reset();
        }
        dispatchFrame();
        postMessage(null);
        return timer.getState() == 200;
    }

    /**
     * Posting state 400 clears the recording flag at once, so encodeLoop leaves its loop, flushes
     * LAME and closes the file. This method returns without waiting for that to finish. It returns
     * the path only when the timer reached 400, and null otherwise.
     */
    @Override
    public String finish() {
        try {
            audioRecord.stop();
            timer.stop();
        } catch (IllegalStateException e) {
            notifyError(400, e.getMessage());
            timer.reset();
        }
        dispatchFrame();
        postMessage(null);
        return timer.getState() == 400 ?
                outputPath : null;
    }

    /**
     * Same steps as finish, without returning the path.
     */
    @Override
    public void stop() {
        try {
            audioRecord.stop();
            timer.stop();
        } catch (IllegalStateException e) {
            notifyError(400, e.getMessage());
            timer.reset();
        }
        dispatchFrame();
        postMessage(null);
    }

    /**
     * Any IllegalStateException from releasing the AudioRecord or the timer is reported as 401 and
     * followed by a timer reset.
     */
    @Override
    public void release() {
        try {
            audioRecord.release();
            timer.release();
        } catch (IllegalStateException e) {
            notifyError(401, e.getMessage());
            timer.reset();
        }
        dispatchFrame();
        postMessage(null);

    }

    @Override
    public int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
        return audioRecord.read(audioData, offsetInShorts, sizeInShorts);
    }

    private void postMessage(Object payload) {
        postMessageDelayed(payload,  0);
    }

    /**
     * The message's what is the timer state at the moment of posting, so the handler acts on the
     * state that the caller has just set.
     */
    private void postMessageDelayed(Object payload, long time) {
        Message msg = new Message();
        msg.what = timer.getState();
        if (payload != null) {
            msg.obj = payload;
        }
        // 编码循环占用 handler 线程，停止标志需在此处直接设置
        if (msg.what == 400 || msg.what == 500) {
            // The handler also clears this flag when it handles 400 or 500, but that message is
            // only processed after encodeLoop has returned.
            recordingThread.handler.recording.set(false);
        }
        recordingThread.handler.sendMessageDelayed(msg, time);
    }

    /**
     * Owns the handler thread, the LAME encoder and the PCM and MP3 buffers for one recorder; the
     * encoder is closed at the end of encodeLoop, so each instance encodes one recording.
     */
    public class RecordingThread {
        EncodingHandler handler;
        HandlerThread handlerThread;
        AndroidLame encoder;
        byte[] mp3Buffer;
        short[] pcmBuffer;

        public RecordingThread(AudioRecordRecorder recorder) {
            handlerThread = ShadowHandlerThread.newHandlerThread("RecorderHandler", "\u200bcom.jalnelix.android.wdb.webview.plugin.buyer.sing.recorder.SingAudioRecorder$RecorderHandler");
            ShadowThread.setThreadName(handlerThread, "\u200bcom.jalnelix.android.wdb.webview.plugin.buyer.sing.recorder.SingAudioRecorder$RecorderHandler").start();
            // getLooper waits until the started thread has its looper, so the handler is bound to
            // that thread.
            handler = new EncodingHandler(handlerThread.getLooper(), recorder);
            // Sized to sampleRate shorts, which is one second of mono audio.
            pcmBuffer = new short[recorder.getSampleRate()];
            // For a sample rate of 44100: 44100 × 2 × 1.25 + 7200 = 117450 bytes.
            int mp3BuffSize = (int) (pcmBuffer.length * 2 * 1.25 + 7200);
            mp3Buffer = new byte[mp3BuffSize];
            encoder = new LameBuilder().a(0).b(
                    recorder.getSampleRate()).e(2).d(128).c(
                    recorder.getSampleRate()).a();
        }

        /**
         * Returns true only when every sample is exactly zero, and also for an empty buffer.
         */
        private boolean isSilent(short[] buffer) {
            for (short s : buffer) {
                if (s != 0) {
                    return false;
                }
            }
            return true;
        }

        public EncodingHandler getHandler() {
            return handler;
        }

        /**
         * Runs on the handler thread; the recording flag is shared with the thread that calls
         * postMessageDelayed, so it is an AtomicBoolean.
         */
        class EncodingHandler extends Handler {
            AtomicBoolean recording = new AtomicBoolean(false);
            /**
             * Opened when the handler handles 100; it stays null if that message was never handled
             * or the open failed.
             */
            FileOutputStream outputStream = null;
            AudioRecordRecorder recorder;

            public EncodingHandler(Looper looper, AudioRecordRecorder recorder) {
                super(looper);
                this.recorder = recorder;
            }

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 100:
                        Map<String, Object> map = (Map<String, Object>) msg.obj;
                        String filePath = (String) map.get("path");
                        int audioSessionId = (int) map.get("audioSessionId");
                        // Any exception here, including a failure to open the file, is only
                        // printed; each effect is enabled only when the device reports it
                        // available and create returns non-null.
                        try {
                            outputStream = new FileOutputStream(filePath);
                            if (AutomaticGainControl.isAvailable()) {
                                autoGainControl = AutomaticGainControl.create(audioSessionId);
                                if (autoGainControl != null) {
                                    autoGainControl.setEnabled(true);
                                }
                            }
                            if (NoiseSuppressor.isAvailable()) {
                                noiseSuppressor = NoiseSuppressor.create(audioSessionId);
                                if (noiseSuppressor != null) {
                                    noiseSuppressor.setEnabled(true);
                                }
                            }
                            if (AcousticEchoCanceler.isAvailable()) {
                                echoCanceler = AcousticEchoCanceler.create(audioSessionId);
                                if (echoCanceler != null) {
                                    echoCanceler.setEnabled(true);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 200:
                        // The flag is set before the loop starts; the loop then holds this thread,
                        // and later messages wait in the queue until it returns.
                        recording.set(true);
                        encodeLoop();
                        break;
                    case 400:
                    case 500:
                        // By the time this runs, the loop has already ended, because
                        // postMessageDelayed cleared the flag before queuing the message.
                        recording.set(false);
                        releaseEffects();
                        break;
                    default:
                }
            }

            private void releaseEffects() {
                if (autoGainControl != null) {
                    autoGainControl.release();
                    autoGainControl = null;
                }
                if (noiseSuppressor != null) {
                    noiseSuppressor.release();
                    noiseSuppressor = null;
                }
                if (echoCanceler != null) {
                    echoCanceler.release();
                    echoCanceler = null;
                }
            }

            /**
             * 音频增益算法，对音频数据整体乘以 factor，放大音量
             */
            private short[] applyGain(short[] audioData, float factor) {
                // Returns a new array and leaves the input unchanged. For example, with a factor
                // of 1.5, 30000 becomes 45000 and is clamped to 32767, while -100 becomes -150.
                short[] amplifiedData = new short[audioData.length];
                for (int i = 0; i < audioData.length; i++) {
                    int amplifiedSample = Math.round(audioData[i] * factor);
                    // 限制在short范围内，防止溢出
                    if (amplifiedSample > Short.MAX_VALUE) {
                        amplifiedData[i] = Short.MAX_VALUE;
                    } else if (amplifiedSample < Short.MIN_VALUE) {
                        amplifiedData[i] = Short.MIN_VALUE;
                    } else {
                        amplifiedData[i] = (short) amplifiedSample;
                    }
                }
                return amplifiedData;
            }

            /**
             * Reads up to bufferSize samples per pass, encodes the readSize samples read, and
             * appends the MP3 bytes to the file until the flag clears; it then flushes the
             * encoder's remaining output and closes the encoder.
             */
            void encodeLoop() {
                int encodedSize = 0;
                boolean hasAutoGainControl = false;
                try {
                    // Checked once per loop. When the device reports automatic gain control, raw
                    // samples are encoded; otherwise the software gain is applied.
                    hasAutoGainControl = AutomaticGainControl.isAvailable();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                int readSize = 0;
                short[] amplifiedPcm = null;
                while (recording.get()) {
                    readSize = recorder.read(
                            pcmBuffer, 0, recorder.getBufferSize());
                    // Reads that return zero or an error code are skipped, and the loop keeps
                    // polling.
                    if (readSize > 0) {
                        if (pcmBuffer[0] == 0) {
                            Log.e("<><>", " -- " + Arrays.toString(pcmBuffer));
                        }
                        // 在lame编码前调用，修改原始音频输入（PCM buffer）的数据内容或者参数：手动增益提升
                        if (hasAutoGainControl) {
                            encodedSize = encoder.a(pcmBuffer, pcmBuffer, readSize,
                                    mp3Buffer);
                        } else {
                            // The whole of pcmBuffer is amplified, including entries past
                            // readSize, but only readSize samples are encoded.
                            amplifiedPcm = applyGain(pcmBuffer, 1.5f);
                            encodedSize = encoder.a(amplifiedPcm, amplifiedPcm, readSize,
                                    mp3Buffer);
                        }

                        if (encodedSize > 0) {
                            try {
                                outputStream.write(mp3Buffer, 0, encodedSize);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // 获取后面的数据
                encodedSize = encoder.a(mp3Buffer);
                if (encodedSize > 0) {
                    try {
                        outputStream.write(mp3Buffer, 0, encodedSize);
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Once the encoder is nulled, this RecordingThread cannot encode another
                // recording.
                encoder.close();
                encoder = null;
            }
        }
    }
}
