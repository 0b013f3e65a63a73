package melrelor.render;

import melrelor.gfx.MatrixStack;

/**
 * The frame drawn around the current model on screen. It keeps the model's bounding box and
 * transform with the tracking pose and projection, and works out the box's screen rectangle.
 */
public class ModelOverlay {
    private final MatrixStack transform = new MatrixStack();
    private final MatrixStack pose = new MatrixStack();
    private final MatrixStack projection = new MatrixStack();
    private final MatrixStack mvp = new MatrixStack();
    private float[] center;
    private float[] halfExtent;
    private boolean visible;

    public void setTransform(MatrixStack transform) {
        this.transform.setMatrix(transform.getMatrix());
    }

    public void setPose(MatrixStack pose) {
        this.pose.setMatrix(pose.getMatrix());
    }

    public void setProjection(MatrixStack projection) {
        this.projection.setMatrix(projection.getMatrix());
    }

    /** New bounds make the overlay visible again. */
    public void setBounds(float[] center, float[] halfExtent) {
        this.center = center.clone();
        this.halfExtent = halfExtent.clone();
        visible = true;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible && center != null;
    }

    /**
     * The box's rectangle in normalized device coordinates as {left, bottom, right, top}, or null
     * when it is hidden or any corner lies behind the camera.
     */
    float[] getScreenRect() {
        if (!isVisible()) {
            return null;
        }
        mvp.identity().multiply(projection).multiply(pose).multiply(transform);
        float[] rect = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        float[] corner = new float[4];
        for (int i = 0; i < 8; i++) {
            corner[0] = center[0] + ((i & 1) == 0 ? -halfExtent[0] : halfExtent[0]);
            corner[1] = center[1] + ((i & 2) == 0 ? -halfExtent[1] : halfExtent[1]);
            corner[2] = center[2] + ((i & 4) == 0 ? -halfExtent[2] : halfExtent[2]);
            corner[3] = 1f;
            mvp.transformVectorInPlace(corner);
            if (corner[3] <= 0f) {
                return null;
            }
            float x = corner[0] / corner[3];
            float y = corner[1] / corner[3];
            rect[0] = Math.min(rect[0], x);
            rect[1] = Math.min(rect[1], y);
            rect[2] = Math.max(rect[2], x);
            rect[3] = Math.max(rect[3], y);
        }
        return rect;
    }
}
