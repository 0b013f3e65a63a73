/*
 * Supplies fixed 4x4 column-major transforms that turn unit-square coordinates by a multiple of a
 * quarter turn while keeping them inside that square. The matrices are built once at class load
 * and copied into caller arrays.
 */
package com.jalnelix.android.lib.media.mediakit.core.opengl;

import android.opengl.Matrix;

import melrelor.image.MatrixUtils;

public class RotationMatrix {
    public static final int ROTATION_0 = 0;
    public static final int ROTATION_90 = 90;
    public static final int ROTATION_180 = 180;
    public static final int ROTATION_270 = 270;
    public static final int ROTATION_360 = 360;

    private static final float[] identityMatrix = MatrixUtils.newIdentityMatrix();

    private static final float[] rotation270Matrix = MatrixUtils.newIdentityMatrix();
    private static final float[] rotation180Matrix = MatrixUtils.newIdentityMatrix();
    private static final float[] rotation90Matrix = MatrixUtils.newIdentityMatrix();

    static {
        Matrix.rotateM(rotation270Matrix, 0, 270, 0, 0, 1f);
        Matrix.translateM(rotation270Matrix, 0, -1, 0, 0);
        Matrix.rotateM(rotation180Matrix, 0, 180, 0, 0, 1f);
        Matrix.translateM(rotation180Matrix, 0, -1, -1, 0);
        Matrix.rotateM(rotation90Matrix, 0, 90, 0, 0, 1f);
        Matrix.translateM(rotation90Matrix, 0, 0, -1, 0);
    }

    public static void applyRotation(int rotation, float[] rotationMat) {
        if (rotationMat != null && rotationMat.length == 16) {
            float[] target = identityMatrix;
            // The opposite turn is chosen: 90 gets the 270 matrix and 270 the 90 matrix. Any other
            // value, 0 and 360 included, gets the identity, and a null array or one not 16 long is
            // left unchanged.
            if (rotation == 90) {
                target = rotation270Matrix;
            } else if (rotation == 180) {
                target = rotation180Matrix;
            } else if (rotation == 270) {
                target = rotation90Matrix;
            }
            System.arraycopy(target, 0, rotationMat, 0, rotationMat.length);
        }
    }
}
