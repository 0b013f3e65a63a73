/*
 * Builds and combines 4x4 column-major float matrices through android.opengl.Matrix: identity, z
 * rotation, orthographic projections, flips and multiplication. A static initializer builds a
 * vertically flipped base matrix and three rotated variants once. copyRotation copies one of these
 * into a caller's array, so the shared constants are not handed out. The validating methods check
 * for non-null 16-element arrays and leave the data unchanged on failure, and multiplyMatrices
 * reports that case by returning false. A multiplication whose result is also an operand goes
 * through a shared scratch matrix held under a lock.
 */
package melrelor.image;

import android.opengl.Matrix;

import com.jalnelix.android.lib.media.mediakit.gpuimage.RotationType;

import java.util.Arrays;

public class MatrixUtils {
    /**
     * Each of the four constants starts as identity, is finished once in the static block, and is
     * only read after that.
     */
    private static final float[] flipMatrix = newIdentityMatrix();
    private static final float[] rotate180Matrix = newIdentityMatrix();
    private static final float[] rotate270Matrix = newIdentityMatrix();
    private static final float[] rotate90Matrix = newIdentityMatrix();
    /**
     * Scratch buffer for multiplyMatrices when the result array is also an operand; its monitor
     * makes those calls run one at a time.
     */
    private static float[] tempMatrix = new float[16];

    static {
        // Each matrix starts with a y scale of -1 and then a translate of -1 in y, which maps y to
        // 1 - y and so flips 0..1 texture space vertically.
        Matrix.scaleM(flipMatrix, 0, 1.0f, -1.0f, 1.0f);
        Matrix.translateM(flipMatrix, 0, 0.0f, -1.0f, 0.0f);
        // The rotated variants then rotate about z and translate back into the 0..1 range; tracing
        // the steps, this 90-degree matrix sends point (x, y) to (1 - y, 1 - x), and the
        // 180-degree one sends it to (1 - x, y).
        Matrix.scaleM(rotate90Matrix, 0, 1.0f, -1.0f, 1.0f);
        Matrix.translateM(rotate90Matrix, 0, 0.0f, -1.0f, 0.0f);
        Matrix.rotateM(rotate90Matrix, 0, 90.0f, 0.0f, 0.0f, 1.0f);
        Matrix.translateM(rotate90Matrix, 0, 0.0f, -1.0f, 0.0f);
        Matrix.scaleM(rotate180Matrix, 0, 1.0f, -1.0f, 1.0f);
        Matrix.translateM(rotate180Matrix, 0, 0.0f, -1.0f, 0.0f);
        Matrix.rotateM(rotate180Matrix, 0, 180.0f, 0.0f, 0.0f, 1.0f);
        Matrix.translateM(rotate180Matrix, 0, -1.0f, -1.0f, 0.0f);
        Matrix.scaleM(rotate270Matrix, 0, 1.0f, -1.0f, 1.0f);
        Matrix.translateM(rotate270Matrix, 0, 0.0f, -1.0f, 0.0f);
        Matrix.rotateM(rotate270Matrix, 0, 270.0f, 0.0f, 0.0f, 1.0f);
        Matrix.translateM(rotate270Matrix, 0, -1.0f, 0.0f, 0.0f);
    }

    public static float[] newIdentityMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    public static void setIdentity(float[] matrix) {
        // Arrays of any other length are left untouched instead of throwing.
        if (matrix != null && matrix.length == 16) {
            Matrix.setIdentityM(matrix, 0);
        }
    }

    public static void copyMatrix(float[] source, float[] dest) {
        // Skips the copy when source and dest already hold equal values, which also covers passing
        // the same array twice.
        if (source != null && source.length == 16 && dest != null && dest.length == 16 && !Arrays.equals(source, dest)) {
            System.arraycopy(source, 0, dest, 0, 16);
        }
    }

    public static float[] rotationMatrix(RotationType rotationType) {
        int degrees;
        float[] matrix = newIdentityMatrix();
        // Any rotation type other than the three listed leaves the angle at 0, which gives an
        // identity matrix.
        switch (rotationType) {
            default:
                degrees = 0;
                break;
            case ROTATION_TYPE_90:
                degrees = 90;
                break;
            case ROTATION_TYPE_180:
                degrees = 180;
                break;
            case ROTATION_TYPE_270:
                degrees = 270;
                break;
        }
        Matrix.rotateM(matrix, 0, (float) degrees, 0.0f, 0.0f, 1.0f);
        return matrix;
    }

    /**
     * Leaves the matrix unchanged when any size is zero or negative. For a 200x100 image in a
     * 100x100 view, aspect 2 exceeds view aspect 1, so the x range becomes -0.5..0.5 while y stays
     * -1..1; otherwise y is the range that narrows.
     */
    public static void orthoFit(float[] matrix, float width, float height, float viewWidth, float viewHeight) {
        if (height > 0.0f && width > 0.0f && viewWidth > 0.0f && viewHeight > 0.0f) {
            float viewAspect = viewWidth / viewHeight;
            float aspect = width / height;
            if (aspect > viewAspect) {
                Matrix.orthoM(matrix, 0, -(viewAspect / aspect), viewAspect / aspect, -1.0f, 1.0f, -1.0f, 1.0f);
            } else {
                Matrix.orthoM(matrix, 0, -1.0f, 1.0f, -(aspect / viewAspect), aspect / viewAspect, -1.0f, 1.0f);
            }
        }
    }

    public static void orthoFill(float[] matrix, float width, float height, float viewWidth, float viewHeight) {
        if (height > 0.0f && width > 0.0f && viewWidth > 0.0f && viewHeight > 0.0f) {
            float viewAspect = viewWidth / viewHeight;
            float aspect = width / height;
            // Uses the opposite branch from orthoFit, so the same 200x100 image in a 100x100 view
            // keeps x at -1..1 and narrows y to -0.5..0.5.
            if (aspect > viewAspect) {
                Matrix.orthoM(matrix, 0, -1.0f, 1.0f, -(aspect / viewAspect), aspect / viewAspect, -1.0f, 1.0f);
            } else {
                Matrix.orthoM(matrix, 0, -(viewAspect / aspect), viewAspect / aspect, -1.0f, 1.0f, -1.0f, 1.0f);
            }
        }
    }

    public static void orthoFitInt(float[] matrix, int width, int height, int viewWidth, int viewHeight) {
        // Has no aspect branch: x always spans -1..1 and only the y range scales, by aspect over
        // view aspect; for example 100x200 in a 100x100 view gives y from -0.5 to 0.5.
        if (height > 0 && width > 0 && viewWidth > 0 && viewHeight > 0) {
            float viewAspect = ((float) viewWidth) / ((float) viewHeight);
            float aspect = ((float) width) / ((float) height);
            Matrix.orthoM(matrix, 0, -1.0f, 1.0f, -(aspect / viewAspect), aspect / viewAspect, -1.0f, 1.0f);
        }
    }

    public static float[] applyFlip(float[] matrix, boolean flipX, boolean flipY) {
        // Scales in place by -1 on each chosen axis and returns the same array for chaining; with
        // neither flag set the matrix is untouched.
        if (flipX || flipY) {
            Matrix.scaleM(matrix, 0, flipX ? -1.0f : 1.0f, flipY ? -1.0f : 1.0f, 1.0f);
        }
        return matrix;
    }

    public static void copyRotation(int degrees, float[] dest) {
        if (dest != null && dest.length == 16) {
            // Any angle other than 90, 180 or 270, including 0, gets the plain flip matrix; the
            // chosen constant is copied, so the caller's array can change without affecting it.
            float[] source = flipMatrix;
            if (degrees == 90) {
                source = rotate90Matrix;
            } else if (degrees == 180) {
                source = rotate180Matrix;
            } else if (degrees == 270) {
                source = rotate270Matrix;
            }
            System.arraycopy(source, 0, dest, 0, dest.length);
        }
    }

    public static boolean isValid(float[] matrix) {
        return matrix != null && matrix.length == 16;
    }

    public static boolean multiplyMatrices(float[] result, float[] left, float[] right) {
        if (!(isValid(left) && isValid(right) && isValid(result))) {
            return false;
        }
        // When the result aliases an operand, multiply into a shared temporary first
        if (result == left || result == right) {
            synchronized (tempMatrix) {
                Matrix.multiplyMM(tempMatrix, 0, left, 0, right, 0);
                // copyMatrix skips the copy when result already holds the product's values, which
                // leaves the same contents either way.
                copyMatrix(tempMatrix, result);
            }
        } else {
            // Distinct arrays are written directly, since multiplyMM expects its result array to
            // be separate from its inputs.
            Matrix.multiplyMM(result, 0, left, 0, right, 0);
        }
        return true;
    }
}
