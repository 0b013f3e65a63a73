/*
 * Records AAC audio into an MPEG-4 file with MediaRecorder, configured entirely in the
 * constructor. Each lifecycle method calls the matching MediaRecorder method, moves the inherited
 * timer to match, reports failures through notifyError with a numeric code, and then calls
 * dispatchFrame. Unlike AudioRecordRecorder, it has no handler thread and posts no messages.
 */
package melrelor.recorder2;

import android.media.MediaRecorder;

import com.jalnelix.android.wdb.webview.plugin.buyer.sing.AbstractAudioEncoder;

import java.io.IOException;

public class MediaRecorderRecorder extends AbstractAudioEncoder {
    MediaRecorder mediaRecorder;

    public MediaRecorderRecorder(boolean isAGC, int sampleRate, int channel, int bitRate, String outFilePath) {
        super(isAGC, sampleRate, channel, bitRate, outFilePath);
        mediaRecorder = new MediaRecorder();
        // audioSource, channels and this.sampleRate come from the superclass, set by the super
        // call.
        mediaRecorder.setAudioSource(audioSource);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioEncodingBitRate(bitRate);
        mediaRecorder.setAudioChannels(channels);
        mediaRecorder.setAudioSamplingRate(this.sampleRate);
        mediaRecorder.setOutputFile(outFilePath);
    }

    @Override
    public boolean prepare() {
        try {
            mediaRecorder.prepare();
            timer.prepare();
        } catch (IOException e) {
            // On a failed prepare the timer is reset, so prepare returns false.
            timer.reset();
            notifyError(300, e.getMessage());
        }
        dispatchFrame();
        return timer.getState() == 100;
    }

    @Override
    public boolean start16() {
        try {
            mediaRecorder.start();
            timer.start();
        } catch (Exception e) {
            notifyError(301, e.getMessage());
            timer.reset();
        }
        dispatchFrame();
        return timer.getState() == 200;
    }

    @Override
    public String finish() {
        try {
            mediaRecorder.stop();
            timer.stop();
        } catch (RuntimeException e) {
            notifyError(400, e.getMessage());
            timer.reset();
        }
        dispatchFrame();
        return timer.getState() == 400 ? outputPath : null;
    }

    @Override
    public void stop() {
        // The path returned by finish is discarded.
        finish();
    }

    @Override
    public void release() {
        try {
            mediaRecorder.release();
        } catch (IllegalStateException e) {
            notifyError(401, e.getMessage());
        } finally {
            // The reset runs whether or not the release succeeded.
            timer.reset();
        }
        dispatchFrame();
    }

}
