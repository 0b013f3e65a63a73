package melrelor.decode2;

import android.media.AudioFormat;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Audio mixer: collects the clips' frames of one step with their gains, then sums them into a
 * target frame, clamping each sample.
 */
public class BezierPointEvaluator {
    private final List<AudioFrame> frames = new ArrayList<>();
    private final List<Float> gains = new ArrayList<>();

    /** Adds a frame to the next mix; null frames add nothing. */
    public void mix(float gain, AudioFrame frame) {
        if (frame == null || frame.getBuffer() == null) {
            return;
        }
        frames.add(frame);
        gains.add(gain);
    }

    /**
     * Fills the target's whole room with the sum of the collected frames (silence when there are
     * none) and forgets them.
     */
    public void mix(AudioFrame target, AudioFormat format) {
        ByteBuffer out = target.getBuffer();
        int encoding = format.getEncoding();
        int sampleBytes = AudioFrame.bytesPerSample(encoding);
        int size = target.getCapacity() / sampleBytes * sampleBytes;
        int base = target.getOffset();
        for (int i = 0; i < size; i += sampleBytes) {
            float sum = 0;
            for (int f = 0; f < frames.size(); f++) {
                AudioFrame src = frames.get(f);
                if (i + sampleBytes <= src.getLength()) {
                    sum += gains.get(f) * AudioFrame.readSample(src.getBuffer(), src.getOffset() + i, encoding);
                }
            }
            AudioFrame.writeSample(out, base + i, encoding, sum);
        }
        target.setLength(size);
        frames.clear();
        gains.clear();
    }
}
