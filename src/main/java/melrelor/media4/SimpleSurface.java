/*
 * Mutable Surface2 describing a texture to draw: its id, pixel size, depth, z-order and eight quad
 * coordinates. setQuadFromPixels converts a pixel rectangle into normalized device coordinates and
 * passes them to setQuad, which fills the coordinate array.
 */
package melrelor.media4;

public class SimpleSurface implements Surface2 {

    private int depth, width, height, textureId, zOrder;
    private float[] coords;
    private long timestamp = 0;
    {
        // The texture id starts at -1 rather than 0, and the z-order at Stage.FIRST.
        textureId = -1;
        zOrder = Stage.FIRST;
    }

    @Override
    public void setTextureId(int id) {
        textureId = id;
    }

    @Override
    public int getTextureId() {
        return textureId;
    }

    @Override
    public void setQuadFromPixels(float x, float y, float width, float height, float viewWidth, float viewHeight) {
        // Empty or negative sizes leave the current quad untouched.
        if (width <= 0 || height <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float l = x;
        float t = y;
        float s = l + width;
        float e = t + height;
        // Maps pixels to the -1..1 range: with viewWidth 1080, x = 0 and width 540 give l = -1 and
        // s = 0. The y axis is mapped the same way, with no flip.
        l = l / viewWidth * 2 - 1;
        s = s / viewWidth * 2 - 1;
        t = t / viewHeight * 2 - 1;
        e = e / viewHeight * 2 - 1;
        setQuad(l, s, t, e);
    }

    @Override
    public void setQuad(float s, float e, float l, float t) {
        // A quad with zero width or zero height is rejected, keeping the previous coordinates.
        if (e == s || t == l) {
            return;
        }
        // Coordinates are allocated on first use, so getCoords returns null until a quad is set.
        if (coords == null) {
            coords = new float[8];
        }
        // Vertices are stored as (s,l), (e,l), (s,t), (e,t): the first two arguments are the x
        // bounds and the last two the y bounds.
        coords[0] = s;
        coords[1] = l;
        coords[2] = e;
        coords[3] = l;
        coords[4] = s;
        coords[5] = t;
        coords[6] = e;
        coords[7] = t;
    }

    @Override
    public void setCoords(float[] newcoords) {
        // Only eight-element arrays are accepted, and they are copied, so the caller may reuse its
        // array.
        if (newcoords == null || newcoords.length != 8) {
            return;
        }
        if (coords == null) {
            coords = new float[8];
        }
        System.arraycopy(newcoords, 0, coords, 0, coords.length);
    }

    @Override
    public void setZOrder(int zOrder) {
        this.zOrder = zOrder;
    }

    @Override
    public int getZOrder() {
        return zOrder;
    }

    @Override
    public float[] getCoords() {
        // Returns the internal array itself, so writing into it changes the stored quad.
        return coords;
    }

    @Override
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public int getDepth() {
        return depth;
    }

    @Override
    public void setDepth(int depth) {
        this.depth = depth;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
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
