package framework.util2;

import android.opengl.Matrix;

/**
 * 4x4 column-major matrices (float[16]) of the GL renderers.
 */
public final class MatrixUtils {

    private MatrixUtils() {
    }

    /**
     * A new identity matrix.
     */
    public static float[] create() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        return m;
    }

    public static float[] createMatrix() {
        return create();
    }

    public static float[] newMatrix() {
        return create();
    }

    public static float[] createIdentity() {
        return create();
    }

    public static float[] newIdentityMatrix() {
        return create();
    }

    public static void setIdentity(float[] m) {
        Matrix.setIdentityM(m, 0);
    }

    /**
     * result = lhs * rhs; result may be one of the operands.
     */
    public static void multiply(float[] result, float[] lhs, float[] rhs) {
        float[] tmp = new float[16];
        Matrix.multiplyMM(tmp, 0, lhs, 0, rhs, 0);
        System.arraycopy(tmp, 0, result, 0, 16);
    }

    public static void copy(float[] from, float[] to) {
        System.arraycopy(from, 0, to, 0, 16);
    }

    /**
     * Rotates m in place by degrees around the z axis.
     */
    public static void rotate(float degrees, float[] m) {
        Matrix.rotateM(m, 0, degrees, 0f, 0f, 1f);
    }

    /**
     * Scales m so content of width x height shows whole inside a target of targetWidth x
     * targetHeight, keeping its aspect ratio.
     */
    public static void fitMatrix(float[] m, int width, int height, int targetWidth, int targetHeight) {
        scaleForAspect(m, width, height, targetWidth, targetHeight, false);
    }

    /**
     * Scales m so content of width x height fills a target of targetWidth x targetHeight, keeping
     * its aspect ratio; what overflows is cut off.
     */
    public static void cropMatrix(float[] m, int width, int height, int targetWidth, int targetHeight) {
        scaleForAspect(m, width, height, targetWidth, targetHeight, true);
    }

    /**
     * Fits a frame of frameWidth x frameHeight inside a view of viewWidth x viewHeight.
     */
    public static void scaleToFit(float[] m, int viewWidth, int viewHeight, int frameWidth, int frameHeight) {
        fitMatrix(m, frameWidth, frameHeight, viewWidth, viewHeight);
    }

    private static void scaleForAspect(float[] m, int width, int height, int targetWidth, int targetHeight, boolean crop) {
        Matrix.setIdentityM(m, 0);
        if (width <= 0 || height <= 0 || targetWidth <= 0 || targetHeight <= 0) {
            return;
        }
        float contentRatio = (float) width / height;
        float targetRatio = (float) targetWidth / targetHeight;
        boolean wider = contentRatio > targetRatio;
        if (wider != crop) {
            Matrix.scaleM(m, 0, 1f, targetRatio / contentRatio, 1f);
        } else {
            Matrix.scaleM(m, 0, contentRatio / targetRatio, 1f, 1f);
        }
    }
}
