/*
 * Draws a layer through a fragment shader that can mirror-tile its texture coordinates, and
 * rebuilds the inherited textureMatrix and vertexMatrix for each draw from the layer's rotate,
 * translate, scale and fill-mode values. The constructor installs the shader and precomputes two
 * fixed matrices: a unit orthographic matrix and a perspective-times-view projection.
 * onProgramLinked caches the iMirrorType location. onDraw runs the base draw, then updateMatrices,
 * then uploads the mirror type. The inherited updateMatrix hook is left empty, so updateMatrices
 * is the only place here that writes the two inherited matrices.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import framework.util2.MatrixUtils;

class MirrorShaderFilter extends LayerRenderer<ShapeParams> {

    /**
     * aabound is about 1 for coordinates inside [0,1] and 0 outside, with smoothed edges when the
     * derivatives extension exists. Mirror type 1 folds x, type 2 folds y and type 3 folds both.
     * Even tiles keep fract and odd tiles flip it, so x = 1.3 has floor 1, which is odd, and
     * samples 0.7. A folded axis forces its bound to 1, while an unfolded axis outside [0,1]
     * becomes transparent.
     */
    private static final String FRAGMENT_SHADER = "#ifdef GL_OES_standard_derivatives\n" +
            "#extension GL_OES_standard_derivatives : enable\n" +
            "#endif\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float iOpacity;\n" +
            "uniform vec2 iResolution;\n" +
            "uniform float iMirrorType;\n" +
            "\n\n" +
            "float aastep(float threshold, float value) {\n" +
            "    #ifdef GL_OES_standard_derivatives\n" +
            "    float afwidth = 0.7 * fwidth(value);\n" +
            "    return smoothstep(threshold-afwidth, threshold+afwidth, value);\n" +
            "    #else\n" +
            "    return step(threshold, value);\n" +
            "    #endif\n" +
            "}\n" +
            "float aabound(float p){\n" +
            "    return (aastep(0.0, p) - aastep(1.0, p));\n" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    vec2 uv = textureCoordinate;\n" +
            "    vec2 bound = vec2(aabound(uv.x),aabound(uv.y));\n" +
            "     if (iMirrorType == 3.0 || iMirrorType == 1.0) {\n" +
            "        uv.x = mod(floor(uv.x), 2.0) == 0.0 ? fract(uv.x) : (1.0 - fract(uv.x));\n" +
            "        bound.x = 1.0;\n" +
            "    }\n" +
            "    if (iMirrorType == 3.0 || iMirrorType == 2.0) {\n" +
            "        uv.y = mod(floor(uv.y), 2.0) == 0.0 ? fract(uv.y) : (1.0 - fract(uv.y));\n" +
            "        bound.y = 1.0;\n" +
            "    }\n" +
            "    vec4 outColor = texture2D(inputImageTexture, uv) ;\n" +
            "    gl_FragColor = vec4(outColor.rgb, outColor.a * iOpacity*bound.x*bound.y);\n" +
            "}\n";
    /**
     * Scratch matrices reused on every draw; updateMatrices resets the first three to identity and
     * overwrites mvpMatrix each time.
     */
    private final float[] scaleMatrix = MatrixUtils.create();
    private final float[] orthoMatrix = MatrixUtils.create();
    private final float[] translateMatrix = MatrixUtils.create();
    private final float[] mvpMatrix = MatrixUtils.create();
    /**
     * Fixed after the constructor: unitOrthoMatrix maps [0,1] to clip [-1,1], and projectionMatrix
     * holds perspective times view.
     */
    private final float[] unitOrthoMatrix = MatrixUtils.create();
    private final float[] projectionMatrix = MatrixUtils.create();
    private int mirrorTypeLocation;

    public MirrorShaderFilter() {
        super();
        setFragmentShader(FRAGMENT_SHADER);
        Matrix.orthoM(unitOrthoMatrix, 0,
                0, 1, 0, 1, -1, 1);
        float[] viewMatrix = MatrixUtils.create();
        float aspect = 1.0f;
        // fov = 2·atan(0.5), about 53.13°. With the eye at z = 2, the half-height seen at z = 0 is
        // 2·tan(fov/2) = 1, so the z = 0 plane spans exactly [-1,1], as clip space does.
        float fov = (float) Math.toDegrees(2 * Math.atan(0.5));
        Matrix.perspectiveM(projectionMatrix, 0, fov, aspect, 1, 100);
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 2, 0, 0, 0, 0, 1, 0);
        MatrixUtils.multiply(projectionMatrix, projectionMatrix, viewMatrix);
    }

    @Override
    protected void onDraw(ShapeParams shape, int frameWidth, int frameHeight, int width, int height) {
        super.onDraw(shape, frameWidth, frameHeight, width, height);
        updateMatrices(shape, width, height, frameWidth, frameHeight);
        float mirrorType = shape.getMirrorType();
        // The shader compares this value with == against 1.0, 2.0 and 3.0, so only those exact
        // values fold any axis.
        GLES20.glUniform1f(mirrorTypeLocation, mirrorType);
    }

    @Override
    protected void onProgramLinked(int program) {
        super.onProgramLinked(program);
        mirrorTypeLocation = GLES20.glGetUniformLocation(program, "iMirrorType");
    }

    @Override
    protected void updateMatrix(float width, float height, float frameWidth, float frameHeight) {
        // matrices are computed per layer in updateMatrices
    }

    private void updateMatrices(ShapeParams layer, float width, float height, float frameWidth, float frameHeight) {
        float rotateX = layer.getRotateX();
        float rotateY = layer.getRotateY();
        float rotateZ = layer.getRotateZ();
        // Translation is applied leftmost, in clip space, which spans 2 units, so a value of 0.5
        // moves by one clip unit, which is half the frame.
        float translateX = layer.getTranslateX() * 2;
        float translateY = layer.getTranslateY() * 2;
        float translateZ = layer.getTranslateZ() * 2;
        float scaleX = layer.getScaleX();
        float scaleY = layer.getScaleY();
        float scaleZ = layer.getScaleZ();
        MatrixUtils.setIdentity(scaleMatrix);
        MatrixUtils.setIdentity(orthoMatrix);
        MatrixUtils.setIdentity(translateMatrix);

        // Y is negated because clip-space y points up.
        Matrix.translateM(translateMatrix, 0, translateX, -translateY, translateZ);

        // A zero or negative height gives an aspect of 0. For example, a 1920×1080 texture (1.778)
        // on a 1080×1920 frame (0.5625) gives a delta of about 3.16.
        float frameAspectRatio = (frameHeight > 0f && frameWidth >= 0f) ? frameWidth / frameHeight : 0f;
        float textureAspectRatio = (height > 0f && width >= 0f) ? width / height : 0f;
        float aspectRatioDelta = (textureAspectRatio > 0 && frameAspectRatio > 0) ? textureAspectRatio / frameAspectRatio : 0;
        boolean hasTexture = aspectRatioDelta > 0;
        // Uses the texture aspect when both aspects are known, falls back to the frame aspect, and
        // uses 1 when neither is known.
        float scaleBaseAspectRatio = aspectRatioDelta > 0 ? textureAspectRatio : (frameAspectRatio > 0 ? frameAspectRatio : 1);

        // The combined matrix is S(1/a)·R·S(a)·S(scale). A vector is stretched by a in x, rotated,
        // then shrunk back, so Z rotation happens in aspect-correct space and non-square content
        // is not sheared.
        Matrix.scaleM(scaleMatrix, 0, 1 / scaleBaseAspectRatio, 1, 1);
        Matrix.rotateM(scaleMatrix, 0, rotateZ, 0, 0, 1);
        Matrix.scaleM(scaleMatrix, 0, scaleBaseAspectRatio, 1, 1);
        Matrix.scaleM(scaleMatrix, 0, scaleX, scaleY, scaleZ);

        if (hasTexture) {
            // Fill mode 0 behaves like 2. Modes other than 2 and 3 leave orthoMatrix at identity.
            int fillMode = layer.getFillMode();
            if (fillMode == 0) {
                fillMode = 2;
            }
            if (fillMode == 2) {
                // Mode 2 shrinks the longer relative axis, so the whole texture stays visible.
                // With a delta of 2, y is scaled by 1/2. Mode 3 swaps the branches and enlarges
                // instead, which crops.
                if (aspectRatioDelta > 1.0f) {
                    Matrix.orthoM(orthoMatrix, 0,
                            -1, 1, -aspectRatioDelta, aspectRatioDelta, -1, 1);
                } else {
                    Matrix.orthoM(orthoMatrix, 0,
                            -1 / aspectRatioDelta, 1 / aspectRatioDelta, -1, 1, -1, 1);
                }
            } else if (fillMode == 3) {
                if (aspectRatioDelta > 1.0f) {
                    Matrix.orthoM(orthoMatrix, 0,
                            -1 / aspectRatioDelta, 1 / aspectRatioDelta, -1, 1, -1, 1);
                } else {
                    Matrix.orthoM(orthoMatrix, 0,
                            -1, 1, -aspectRatioDelta, aspectRatioDelta, -1, 1);
                }
            }
        }

        MatrixUtils.multiply(mvpMatrix, scaleMatrix, unitOrthoMatrix);
        MatrixUtils.multiply(mvpMatrix, orthoMatrix, mvpMatrix);

        MatrixUtils.multiply(mvpMatrix, translateMatrix, mvpMatrix);

        // The texture matrix is the inverse of the geometry transform, so the layer is placed by
        // remapping sample coordinates. Coordinates that land outside [0,1] reach the shader's
        // fold and bound logic. If mvpMatrix is singular, for example with a scale of 0, the
        // un-inverted matrix is used instead.
        if (!Matrix.invertM(textureMatrix, 0, mvpMatrix, 0)) {
            MatrixUtils.copy(mvpMatrix, textureMatrix);
        }

        MatrixUtils.multiply(textureMatrix, textureMatrix, unitOrthoMatrix);

        MatrixUtils.setIdentity(vertexMatrix);
        // The vertex matrix stays identity unless X or Y rotation is set; only then are the
        // negated rotations and the perspective projection applied.
        if (rotateX != 0 || rotateY != 0) {
            Matrix.rotateM(vertexMatrix, 0, -rotateX, 1, 0, 0);
            Matrix.rotateM(vertexMatrix, 0, -rotateY, 0, 1, 0);
            MatrixUtils.multiply(vertexMatrix, projectionMatrix, vertexMatrix);
        }
    }
}
