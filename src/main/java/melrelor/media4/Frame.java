/*
 * A timestamped frame carrying a byte buffer, pixel size and alpha; AudioWorker feeds these to its
 * encoder.
 */
package melrelor.media4;

import java.nio.ByteBuffer;

public interface Frame extends Timestamped {

    void reset();

    void setBuffer(ByteBuffer buffer);

    void setAlpha(float alpha);

    void setWidth(int width);

    int getWidth();

    void setHeight(int height);

    int getHeight();

    ByteBuffer getBuffer();

    float getAlpha();
}
