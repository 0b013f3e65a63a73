/*
 * Plain mutable Frame holding a ByteBuffer with width, height, timestamp and a speed that starts
 * at 1.0.
 */
package framework.frame;

import java.nio.ByteBuffer;

public class BasicFrame implements Frame {
    private ByteBuffer buffer;
    private long timestamp;
    private int flags;
    private int width;
    private int height;
    private int reserved;
    private int reserved2;
    private int reserved3;
    private float speed = 1.0f;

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
    public void setBuffer(ByteBuffer byteBuffer) {
        // Stores the reference itself, so later changes to the caller's buffer show through this
        // frame.
        this.buffer = byteBuffer;
    }

    @Override
    public ByteBuffer getBuffer() {
        return buffer;
    }

    @Override
    public float getSpeed() {
        return speed;
    }

    @Override
    public void setSpeed(float speed) {
        this.speed = speed;
    }

    /**
     * Clears size, flags, timestamp and the buffer reference but keeps speed, so a reused frame
     * carries its previous speed.
     */
    public void reset() {
        width = 0;
        height = 0;
        flags = 0;
        timestamp = 0;
        buffer = null;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
