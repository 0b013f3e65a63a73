/*
 * Keeps one current 4x4 column-major float matrix, builds transforms on it with
 * android.opengl.Matrix, and holds a stack of saved copies. Every transform builder except
 * translateAfter writes its transform into tempMatrix and pre-multiplies it (current = T x
 * current), so each call applies to a vector after those made before it. pushMatrix saves a copy
 * and resets to identity, popMatrix restores the last copy, and most methods return this for
 * chaining. The scratch arrays are per-instance fields shared by several methods, so one instance
 * must not be used from several threads at once.
 */
package melrelor.gfx;

import android.opengl.Matrix;

import java.util.Arrays;
import java.util.Stack;

public class MatrixStack implements Cloneable {
    private static final int VEC4_SIZE = 4;
    private static final int MATRIX_SIZE = 16;
    private static final int MAT3_SIZE = 9;
    /**
     * Scratch for multiplyMatrices when the result array is also an operand.
     */
    private final float[] tempProduct = new float[16];
    /**
     * Holds the transform built by lookAt, frustum, perspective, ortho, rotate, translate and
     * scale before it is multiplied in; invert and transpose also use it.
     */
    private final float[] tempMatrix = new float[16];
    /**
     * Receives the nine values of an android.graphics.Matrix in setFromMatrix.
     */
    private final float[] matrix3Values = new float[9];
    /**
     * Scratch for multiplyVector when the result array is also the input.
     */
    private final float[] tempVector = new float[4];
    /**
     * getMatrix hands out this array itself, so writes to it change the current matrix.
     */
    private final float[] matrix = new float[16];
    /**
     * copy and clone do not carry these saved matrices over; the new instance starts with an empty
     * stack.
     */
    private final Stack<float[]> stack = new Stack<>();

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public MatrixStack() {
        Matrix.setIdentityM(this.matrix, 0);
    }

    public MatrixStack(android.graphics.Matrix source) {
        // setFromMatrix writes all 16 entries, so no identity setup is needed first.
        this.setFromMatrix(source);
    }

    public MatrixStack(MatrixStack source) {
        // Copies the values, so later changes to either instance do not affect the other.
        this.setMatrix(source.getMatrix());
    }

    public MatrixStack(float[] values) {
        // Only the first 16 values are copied; a shorter array throws.
        this.setMatrix(values);
    }

    public MatrixStack pushMatrix() {
        this.stack.push(Arrays.copyOf(this.matrix, 16));
        // The new current matrix is identity, not a copy of the saved one, so transforms after a
        // push do not include the earlier ones until popMatrix.
        Matrix.setIdentityM(this.matrix, 0);
        return this;
    }

    public MatrixStack popMatrix() {
        if(this.stack.empty()) {
            // Popping with nothing saved leaves the current matrix unchanged.
            return this;
        } else {
            float[] saved = this.stack.pop();
            System.arraycopy(saved, 0, this.matrix, 0, 16);
            return this;
        }
    }

    public boolean hasSavedMatrix() {
        return !this.stack.empty();
    }

    public MatrixStack lookAt(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ, float upX, float upY, float upZ) {
        Matrix.setLookAtM(this.tempMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
        this.preMultiply(this.tempMatrix);
        return this;
    }

    public MatrixStack lookAt(float[] eye, float[] center, float[] up) {
        // Only the first three elements of each array are read.
        Matrix.setLookAtM(this.tempMatrix, 0, eye[0], eye[1], eye[2], center[0], center[1], center[2], up[0], up[1], up[2]);
        this.preMultiply(this.tempMatrix);
        return this;
    }

    public MatrixStack frustum(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(this.tempMatrix, 0, left, right, bottom, top, near, far);
        this.preMultiply(this.tempMatrix);
        return this;
    }

    public MatrixStack perspective(float fovy, float aspect, float zNear, float zFar) {
        Matrix.perspectiveM(this.tempMatrix, 0, fovy, aspect, zNear, zFar);
        this.preMultiply(this.tempMatrix);
        return this;
    }

    public MatrixStack ortho(float left, float right, float bottom, float top, float near, float far) {
        Matrix.orthoM(this.tempMatrix, 0, left, right, bottom, top, near, far);
        this.preMultiply(this.tempMatrix);
        return this;
    }

    public MatrixStack rotate(float angle, float x, float y, float z) {
        // Angles are in degrees and brought into (-360, 360), so 725 becomes 5 and -400 becomes
        // -40.
        while(angle >= 360.0F) {
            angle -= 360.0F;
        }

        while(angle <= -360.0F) {
            angle += 360.0F;
        }

        Matrix.setRotateM(this.tempMatrix, 0, angle, x, y, z);
        this.preMultiply(this.tempMatrix);
        return this;
    }

    public MatrixStack rotateX(float angle) {
        return this.rotate(angle, 1.0F, 0.0F, 0.0F);
    }

    public MatrixStack rotateY(float angle) {
        return this.rotate(angle, 0.0F, 1.0F, 0.0F);
    }

    public MatrixStack rotateZ(float angle) {
        return this.rotate(angle, 0.0F, 0.0F, 1.0F);
    }

    public MatrixStack translate(float x, float y, float z) {
        Matrix.setIdentityM(this.tempMatrix, 0);
        Matrix.translateM(this.tempMatrix, 0, x, y, z);
        // For example, translate(1,0,0) followed by scale(2,2,2) gives S x T, mapping point
        // (1,0,0) to (2,0,0) and then to (4,0,0).
        this.preMultiply(this.tempMatrix);
        return this;
    }

    public MatrixStack translateAfter(float x, float y, float z) {
        Matrix.setIdentityM(this.tempMatrix, 0);
        Matrix.translateM(this.tempMatrix, 0, x, y, z);
        // Post-multiplies (current x T), so the translation reaches a vector before the existing
        // transforms. With the current matrix at scale 2, translateAfter(1,0,0) maps (1,0,0) to
        // (4,0,0), while translate would give (3,0,0).
        this.multiply(this.tempMatrix);
        return this;
    }

    public MatrixStack translateX(float x) {
        this.translate(x, 0.0F, 0.0F);
        return this;
    }

    public MatrixStack translateY(float y) {
        this.translate(0.0F, y, 0.0F);
        return this;
    }

    public MatrixStack translateZ(float z) {
        this.translate(0.0F, 0.0F, z);
        return this;
    }

    public MatrixStack scaleX(float x) {
        return this.scale(x, 1.0F, 1.0F);
    }

    public MatrixStack scaleY(float y) {
        return this.scale(1.0F, y, 1.0F);
    }

    public MatrixStack scaleZ(float z) {
        return this.scale(1.0F, 1.0F, z);
    }

    public MatrixStack scale(float x, float y, float z) {
        Matrix.setIdentityM(this.tempMatrix, 0);
        Matrix.scaleM(this.tempMatrix, 0, x, y, z);
        this.preMultiply(this.tempMatrix);
        return this;
    }

    public MatrixStack scaleUniform(float factor) {
        return this.scale(factor, factor, factor);
    }

    public MatrixStack flipX() {
        this.scale(-1.0F, 1.0F, 1.0F);
        return this;
    }

    public MatrixStack flipY() {
        this.scale(1.0F, -1.0F, 1.0F);
        return this;
    }

    public MatrixStack flipZ() {
        this.scale(1.0F, 1.0F, -1.0F);
        return this;
    }

    public MatrixStack identity() {
        Matrix.setIdentityM(this.matrix, 0);
        return this;
    }

    public MatrixStack multiply(MatrixStack other) {
        // Computes this = this x other, so other's transform acts on a vector first.
        this.multiplyMatrices(this.matrix, this.matrix, other.getMatrix());
        return this;
    }

    public MatrixStack multiply(float[] other) {
        this.multiplyMatrices(this.matrix, this.matrix, other);
        return this;
    }

    public MatrixStack preMultiply(MatrixStack other) {
        // Computes this = other x this, which is the order the transform builders use.
        this.multiplyMatrices(this.matrix, other.getMatrix(), this.matrix);
        return this;
    }

    public MatrixStack preMultiply(float[] other) {
        this.multiplyMatrices(this.matrix, other, this.matrix);
        return this;
    }

    public float[] getMatrix() {
        return this.matrix;
    }

    public MatrixStack copyTo(float[] destination) {
        System.arraycopy(this.matrix, 0, destination, 0, 16);
        return this;
    }

    public MatrixStack setMatrix(float[] values) {
        System.arraycopy(values, 0, this.matrix, 0, 16);
        return this;
    }

    public MatrixStack loadTransposed(float[] values) {
        System.arraycopy(values, 0, this.matrix, 0, 16);
        // Loads the values and transposes them in place, so input entry 1 ends up at entry 4.
        this.transpose();
        return this;
    }

    // Copies the other stack's current matrix into this one.
    public MatrixStack copyTo(MatrixStack source) {
        System.arraycopy(source.getMatrix(), 0, this.matrix, 0, 16);
        return this;
    }

    // Expands a 3x3 android.graphics.Matrix into a column-major 4x4 matrix.
    public MatrixStack setFromMatrix(android.graphics.Matrix source) {
        float[] values = this.matrix3Values;
        // getValues fills the array in row-major order, so each row is spread across columns here.
        // Entries 2 and 5, the x/y translation, land at 12 and 13; entries 6 to 8 form the bottom
        // row at 3, 7 and 15; and z stays identity. A translation of (10, 20) gives matrix[12] =
        // 10 and matrix[13] = 20.
        source.getValues(values);
        this.matrix[0] = values[0];
        this.matrix[1] = values[3];
        this.matrix[2] = 0.0F;
        this.matrix[3] = values[6];
        this.matrix[4] = values[1];
        this.matrix[5] = values[4];
        this.matrix[6] = 0.0F;
        this.matrix[7] = values[7];
        this.matrix[8] = 0.0F;
        this.matrix[9] = 0.0F;
        this.matrix[10] = 1.0F;
        this.matrix[11] = 0.0F;
        this.matrix[12] = values[2];
        this.matrix[13] = values[5];
        this.matrix[14] = 0.0F;
        this.matrix[15] = values[8];
        return this;
    }

    public void invertTo(MatrixStack destination) {
        // Writes the inverse straight into the destination's live array.
        Matrix.invertM(destination.getMatrix(), 0, this.matrix, 0);
    }

    public void invert() {
        // invertM returns false for a singular matrix, and the current matrix is then left as it
        // was.
        if(Matrix.invertM(this.tempMatrix, 0, this.matrix, 0)) {
            System.arraycopy(this.tempMatrix, 0, this.matrix, 0, 16);
        }
    }

    public void transposeTo(MatrixStack destination) {
        Matrix.transposeM(destination.getMatrix(), 0, this.matrix, 0);
    }

    public void transpose() {
        // Goes through tempMatrix so the source is not overwritten while it is still being read.
        Matrix.transposeM(this.tempMatrix, 0, this.matrix, 0);
        System.arraycopy(this.tempMatrix, 0, this.matrix, 0, 16);
    }

    public void transformVectorInPlace(float[] vector) {
        // Vectors are 4 floats (x, y, z, w); in-place use takes the aliased path in
        // multiplyVector.
        this.multiplyVector(vector, this.matrix, vector);
    }

    public void transformVector(float[] result, float[] vector) {
        this.multiplyVector(result, this.matrix, vector);
    }

    public MatrixStack copy() {
        return new MatrixStack(this.matrix);
    }

    // Uses a scratch buffer when the result aliases one of the operands.
    void multiplyMatrices(float[] result, float[] left, float[] right) {
        // multiplyMM gives undefined results when the result overlaps an input, so aliased calls
        // compute into tempProduct and copy the 16 values back.
        boolean aliased = result == left || result == right;
        if(!aliased) {
            Matrix.multiplyMM(result, 0, left, 0, right, 0);
        } else {
            Matrix.multiplyMM(this.tempProduct, 0, left, 0, right, 0);
            System.arraycopy(this.tempProduct, 0, result, 0, 16);
        }

    }

    void multiplyVector(float[] result, float[] matrix, float[] vector) {
        // Same pattern for vectors: an aliased call computes into tempVector and copies 4 floats
        // back.
        boolean aliased = result == vector;
        if(!aliased) {
            Matrix.multiplyMV(result, 0, matrix, 0, vector, 0);
        } else {
            Matrix.multiplyMV(this.tempVector, 0, matrix, 0, vector, 0);
            System.arraycopy(this.tempVector, 0, result, 0, 4);
        }

    }
}
