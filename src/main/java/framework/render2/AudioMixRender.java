/*
 * Mixes the PCM frames of several input pins into one fixed-size output frame per call. onStart
 * must run first: it sizes the frame, allocates the direct buffer that the single reused output
 * frame wraps, and builds a weighted mixer over the weights list. mixFrames then copies each pin
 * into a row, refills weights and writes mixed bytes or silence into that buffer.
 */
package framework.render2;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import framework.frame.BasicFrame;
import framework.frame.Frame;
import framework.frame.Timestamped;
import framework.util2.ListUtils;

/*
 * the track is a mixer for pinpped tracks.
 */
public class AudioMixRender extends AudioSource {
    private Frame output;
    private byte[][] inputs;
    private ByteBuffer buffer;
    private int inputCount = 0;
    private int frameBytes;

    private AudioMixer mixer;
    private List<Float> weights = new ArrayList<>();

    @Override
    protected void onValidate() {

    }

    @Override
    protected Timestamped getFrame(long baseTimeUs, List pins) {
        return mixFrames(baseTimeUs, (List<Frame>) pins);
    }

    @Override
    protected void onStart() {
        // Bytes per buffer, e.g. 2 channels × 16 bits / 8 × 1024 samples = 4096.
        frameBytes = getChannelCount() * getBitDepth() / 8 * getSamplesPerBuffer();
        buffer = ByteBuffer.allocateDirect(frameBytes);
        output = new BasicFrame();
        output.setBuffer(buffer);
        output.setHeight(frameBytes);
        mixer = AudioMixer.createWeightedMixer(weights);
    }

    @Override
    protected void onStop() {
        output = null;
        weights.clear();
    }

    protected Frame mixFrames(long baseTimeUs, List<Frame> pins) {
        buffer.clear();
        output.setTimestamp(baseTimeUs);
        if (ListUtils.isEmpty(pins)) {
            for (int i = 0; i < buffer.capacity(); i++) {
                buffer.put(i, (byte) 0);
            }
            return output;
        } else {
            // Rows are reallocated only when the pin count changes; each row is frameBytes long,
            // so the get below must find at least that many bytes between width and width plus
            // height.
            if (inputCount != pins.size()) {
                inputs = new byte[pins.size()][frameBytes];
            }
            inputCount = pins.size();

            // The list handed to the mixer in onStart is cleared and refilled in place, one weight
            // per pin taken from its speed.
            weights.clear();
            //获取输入inputCount*frameBytes 的输入
            for (int i = 0; i < pins.size(); i++) {
                Frame pin = pins.get(i);
                pin.getBuffer().position(pin.getWidth());
                pin.getBuffer().limit(pin.getWidth() + pin.getHeight());
                pin.getBuffer().get(inputs[i]);
                weights.add(pin.getSpeed());
            }
            //合并
            byte[] mix = mixer.mix(inputs);
            buffer.clear();
            if (mix != null && mix.length > 0) {
                buffer.put(mix);
            } else {
                for (int i = 0; i < buffer.capacity(); i++) {
                    buffer.put(i, (byte) 0);
                }
            }
            // Rewinds position to 0 and limit to capacity so readers see the whole frame.
            buffer.clear();
            return output;
        }
    }
}
