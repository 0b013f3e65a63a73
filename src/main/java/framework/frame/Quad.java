/*
 * Contract for a timestamped textured rectangle: a texture id, a mode, corner coordinates set
 * directly or from a rectangle, and a size.
 */
package framework.frame;

public interface Quad extends Timestamped {
    public int getTextureId();

    /**
     * BasicQuad reads these four arguments as left, right, top and bottom, in that order.
     */
    public void setRect(float x1, float y1, float x2, float y2);

    public void setRectInViewport(float x, float y, float width, float height, float canvasWidth, float canvasHeight);

    public void setTextureId(int id);

    public void setSize(int width, int height);

    public void setCoords(float[] coord);

    public int getMode();

    public void setMode(int mode);

    public float[] getCoords();

    public void setWidth(int width);

    public int getWidth();

    public int getHeight();

    public int getDepth();
}
