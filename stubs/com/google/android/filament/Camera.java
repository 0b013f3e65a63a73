// Stands in for the Filament renderer: keeps entities, transforms and scenes, draws nothing.
package com.google.android.filament;

public class Camera {
    public enum Fov { VERTICAL, HORIZONTAL }

    public enum Projection { PERSPECTIVE, ORTHO }

    private final int entity;
    private final float[] modelMatrix = new float[16];
    private final double[] projection = new double[16];
    private float aperture;
    private float shutterSpeed;
    private float sensitivity;

    Camera(int entity) {
        this.entity = entity;
        android.opengl.Matrix.setIdentityM(modelMatrix, 0);
    }

    public void setExposure(float aperture, float shutterSpeed, float sensitivity) {
        this.aperture = aperture;
        this.shutterSpeed = shutterSpeed;
        this.sensitivity = sensitivity;
    }

    public void setModelMatrix(float[] viewMatrix) {
        System.arraycopy(viewMatrix, 0, modelMatrix, 0, 16);
    }

    public void setCustomProjection(double[] inProjection, double near, double far) {
        System.arraycopy(inProjection, 0, projection, 0, 16);
    }

    public void setProjection(double fovInDegrees, double aspect, double near, double far, Fov direction) {
        double h = Math.tan(Math.toRadians(fovInDegrees) / 2.0) * near;
        double w = h * aspect;
        if (direction == Fov.HORIZONTAL) {
            w = Math.tan(Math.toRadians(fovInDegrees) / 2.0) * near;
            h = w / aspect;
        }
        frustum(-w, w, -h, h, near, far);
    }

    public void setProjection(Projection projection, double left, double right, double bottom, double top,
                              double near, double far) {
        if (projection == Projection.PERSPECTIVE) {
            frustum(left, right, bottom, top, near, far);
            return;
        }
        java.util.Arrays.fill(this.projection, 0);
        this.projection[0] = 2 / (right - left);
        this.projection[5] = 2 / (top - bottom);
        this.projection[10] = -2 / (far - near);
        this.projection[12] = -(right + left) / (right - left);
        this.projection[13] = -(top + bottom) / (top - bottom);
        this.projection[14] = -(far + near) / (far - near);
        this.projection[15] = 1;
    }

    private void frustum(double l, double r, double b, double t, double n, double f) {
        java.util.Arrays.fill(projection, 0);
        projection[0] = 2 * n / (r - l);
        projection[5] = 2 * n / (t - b);
        projection[8] = (r + l) / (r - l);
        projection[9] = (t + b) / (t - b);
        projection[10] = -(f + n) / (f - n);
        projection[11] = -1;
        projection[14] = -2 * f * n / (f - n);
    }
}
