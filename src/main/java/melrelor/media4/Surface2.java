/*
 * A timestamped drawable: texture id, pixel size, depth, z-order and an eight-float quad.
 * VideoWorker's encoder receives these as its frames.
 */
package melrelor.media4;

public interface Surface2 extends Timestamped {

    int getTextureId();

    void setQuad(float s, float e, float l, float t);

    void setQuadFromPixels(float x, float y, float width, float height, float viewWidth, float viewHeight);

    void setTextureId(int id);

    void setSize(int width, int height);

    int getZOrder();

    void setZOrder(int zOrder);

    float[] getCoords();

    void setDepth(int depth);

    int getDepth();

    int getWidth();

    int getHeight();

    void setCoords(float[] coords);
}
