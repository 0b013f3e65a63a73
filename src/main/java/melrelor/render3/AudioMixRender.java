/*
 * Mixes the audio frames of several sources into one fixed-size direct buffer and returns it as a
 * single frame for a given position. onPrepare sizes the buffer, wraps it in the output frame and
 * builds a weighted mixer from the weights list. For each call, doMix refills weights from each
 * source frame's alpha. It then copies each source's byte window into a per-source array and
 * passes those arrays to the mixer. A null or empty source list, or an empty mix result, gives a
 * zero-filled frame. One buffer and one output frame are reused, so each call overwrites the last
 * result.
 */
package melrelor.render3;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import melrelor.image.ListUtils;
import melrelor.media4.Frame;
import melrelor.media4.SimpleFrame;
import melrelor.media4.Timestamped;

public class AudioMixRender extends AudioSource {


    private Frame outputFrame;

    private ByteBuffer buffer;

    private int bufferSize;

    private byte[][] sourceBuffers;
    private int sourceCount = 0;

    private AudioMixer mixer;

    private List<Float> weights = new ArrayList<>();

    @Override
    protected Timestamped mixFrames(long position, List list) {
        return doMix(position, list);
    }

    @Override
    protected void onPrepare() {
        // Bytes per output frame; for example, 2 channels at 16 bits with 1024 samples gives
        // 2*16/8*1024 = 4096.
        bufferSize = getChannelCount() * getBitDepth() / 8 * getSamplesPerFrame();
        this.buffer = ByteBuffer.allocateDirect(bufferSize);
        this.outputFrame = new SimpleFrame(); //创建容器
        this.outputFrame.setBuffer(this.buffer);
        // Height carries the buffer's byte capacity, matching the width-offset/height-length
        // window that doMix reads from source frames.
        this.outputFrame.setHeight(this.bufferSize); //输出容量最大值
        this.mixer = AudioMixer.createWeighted(weights);
    }

    @Override
    protected void isPrepared() {
        // After this, doMix has no output frame until onPrepare runs again.
        outputFrame = null;
        weights.clear();
    }

    @Override
    protected void onEnd() {

    }


    protected Frame doMix(long position, List<Frame> readers) {
        ((Buffer) this.buffer).clear();
        this.outputFrame.setTimestamp(position);
        int i;
        // Absolute puts zero the whole capacity without moving the position.
        if (ListUtils.isEmpty(readers)) {
            for (i = 0; i < this.buffer.capacity(); ++i) {
                this.buffer.put(i, (byte) 0);
            }
            return this.outputFrame;
        }
        // Arrays are reallocated only when the source count changes; each one holds exactly
        // bufferSize bytes.
        if (sourceCount != readers.size()) {
            sourceBuffers = new byte[readers.size()][bufferSize];
        }
        sourceCount = readers.size();
        weights.clear();
        for (i = 0; i < readers.size(); ++i) {
            // Width is the start offset of the data in the source buffer, and height is its
            // length.
            Frame source = readers.get(i);
            ((Buffer) source.getBuffer()).position(source.getWidth()); //起点位置
            ((Buffer) source.getBuffer()).limit(source.getWidth() + source.getHeight()); //终点位置，大小

            // Fills the whole bufferSize array, so each window must hold at least bufferSize bytes
            // or ByteBuffer.get throws BufferUnderflowException.
            source.getBuffer().get(sourceBuffers[i]);
            // Weight i lines up with sourceBuffers[i].
            weights.add(source.getAlpha());
        }

        byte[] mixed = mixer.mix(sourceBuffers); //混
        ((Buffer) this.buffer).clear();
        if (mixed != null && mixed.length > 0) {
            this.buffer.put(mixed);
        } else {
            for (i = 0; i < this.buffer.capacity(); ++i) {
                this.buffer.put(i, (byte) 0); //空处理
            }
        }
        ((Buffer) this.buffer).clear();
        // Returned with position 0 and limit at capacity, so readers see the full mixed block.
        return this.outputFrame;
    }
}
