/*
 * Contract for a timestamped frame carrying a ByteBuffer, a width and height and a speed factor,
 * which can be reset for reuse.
 */
package framework.frame;

import java.nio.ByteBuffer;

public interface Frame extends Timestamped {
    void reset();

    void setSpeed(float speed);

    void setWidth(int width);

    void setBuffer(ByteBuffer byteBuffer);

    int getWidth();

    void setHeight(int height);

    int getHeight();

    ByteBuffer getBuffer();

    float getSpeed();
}
