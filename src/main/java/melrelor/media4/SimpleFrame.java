/*
 * Plain mutable Frame holding a buffer reference, size, timestamp and alpha, with no copying or
 * validation of what is set.
 */
package melrelor.media4;

import java.nio.ByteBuffer;

public class SimpleFrame implements Frame {

    private ByteBuffer buffer;
    private long timestamp;
    private int flags, width, height, reserved1, reserved2, reserved3;
    /**
     * Frames start fully opaque.
     */
    private float alpha = 1;

    public SimpleFrame() {
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void setBuffer(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public ByteBuffer getBuffer() {
        return buffer;
    }

    @Override
    public float getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Clears size, timestamp and the buffer reference but leaves alpha as last set, so a reused
     * frame keeps its previous opacity.
     */
    @Override
    public void reset() {
        flags = 0;
        width = 0;
        height = 0;
        timestamp = 0;
        buffer = null;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public void setTimestamp(long timeUs) {
        this.timestamp = timeUs;
    }
}
