/*
 * Mutable Quad for a textured rectangle: a texture id (-1 until set), a mode starting at 1, a
 * timestamp, a size and eight corner coordinates.
 */
package framework.frame;

public class BasicQuad implements Quad {
    private int width;
    private int height;
    private int depth;
    private float[] coords;
    private long timestamp = 0;

    private int textureId = -1;
    private int mode = 1;

    @Override
    public void setTextureId(int id) {
        this.textureId = id;
    }

    @Override
    public int getTextureId() {
        return textureId;
    }

    /**
     * Maps a pixel rectangle into the -1 to 1 range: x 0 and width 100 in a 200-wide view give
     * left -1 and right 0. A non-positive size or view size is ignored and leaves the coordinates
     * as they were.
     */
    @Override
    public void setRectInViewport(float x, float y, float width, float height, float viewWidth, float viewHeight) {
        if (width <= 0 || height <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        setRect(2 * x / viewWidth - 1, 2 * (x + width) / viewWidth - 1,
                2 * y / viewHeight - 1, 2 * (y + height) / viewHeight - 1);
    }

    /**
     * Corners are stored as (left, top), (right, top), (left, bottom), (right, bottom); a
     * zero-width or zero-height rectangle is ignored. The array is made once and reused, so an
     * array returned earlier by getCoords sees later updates.
     */
    @Override
    public void setRect(float left, float right, float top, float bottom) {
        if (right == left) return;
        if (top == bottom) return;
        if (coords == null) {
            coords = new float[8];
        }
        coords[0] = left;
        coords[1] = top;
        coords[2] = right;
        coords[3] = top;
        coords[4] = left;
        coords[5] = bottom;
        coords[6] = right;
        coords[7] = bottom;
    }

    @Override
    public void setCoords(float[] coord) {
        // Only an array of exactly eight values is copied in; any other input leaves the
        // coordinates unchanged.
        if (coord == null) return;
        if (coord.length != 8) return;
        if (coords == null) {
            coords = new float[8];
        }
        System.arraycopy(coord, 0, coords, 0, coords.length);
    }

    @Override
    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int getMode() {
        return this.mode;
    }

    /**
     * Returns the internal array, not a copy, and null until setRect or setCoords has stored a
     * rectangle.
     */
    @Override
    public float[] getCoords() {
        return coords;
    }

    @Override
    public void setSize(int height, int depth) {
        this.height = height;
        this.depth = depth;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    @Override
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    public int getDepth() {
        return this.depth;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
