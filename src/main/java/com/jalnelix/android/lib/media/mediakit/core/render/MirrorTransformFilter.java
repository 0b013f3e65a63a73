/*
 * Draws one input texture through a single combined transform. The fragment shader samples at the
 * transformed coordinate, and either folds coordinates outside 0..1 back by mirroring or fades
 * them out at an antialiased edge, then scales alpha by opacity. On each frame prepareInput lets
 * the base class prepare first. updateMatrices then rebuilds textureMatrix from translation, Z
 * rotation, scale and the fit projection, and builds mvpMatrix from any X or Y rotation through a
 * fixed perspective. The mirror type uniform is uploaded last, at the location cached in
 * onProgramLinked, so the program must be linked before prepareInput runs.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import melrelor.image.MatrixUtils;

/**
 * 单次变换渲染器
 * 非{@link RenderNode}
 *
 */
class MirrorTransformFilter extends FilterRenderer<RenderParams> {

    /**
     * Mirror types 1 and 3 fold X, and types 2 and 3 fold Y. A folded axis skips its edge mask.
     * For example, uv.x 1.25 has floor 1, an odd tile, so it samples 1 - 0.25 = 0.75. Any other
     * type keeps the coordinate, and aabound drops alpha to 0 outside 0..1. The edge is softened
     * over about 0.7 of a pixel when derivatives are available, and is a hard step otherwise.
     */
    private static final String FRAGMENT_SHADER2 =
            "#ifdef GL_OES_standard_derivatives\n" +
            "#extension GL_OES_standard_derivatives : enable\n" +
            "#endif\n" +
            "precision highp float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float iOpacity;\n" +
            "uniform vec2 iResolution;\n" +
            "uniform float iMirrorType;\n" +
            "\n" +
            "\n" +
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
     * Holds 0 until onProgramLinked stores the real location of iMirrorType.
     */
    private int mirrorTypeLocation;
    // 用于累积变换计算，但绘制阶段仅生成最终矩阵状态
    private final float[] transformMatrix;

    // 顶点坐标矩阵：正交矩阵，将顶点变为-1~1
    // 为什么要求逆？因为我们在做滤镜时，传递的是纹理坐标，而不是顶点坐标
    // 我们需要在无论什么投影中，都要求纹理坐标是0~1
    // 而如果我们顶点坐标是0~1, 在完整的变换矩阵中，应该得到-1~1的坐标
    // 我们尝试计算的其实是，当顶点坐标在-1~1时，r如果要找到正确的纹理坐标，应该得到的变换矩阵
    // 这个矩阵M(正交投影矩阵)，当乘上M的逆，与传递的纹理坐标（范围在01）相乘时，得到正确的M(变换矩阵)逆(M(正交投影矩阵)逆) = M(M(变换矩阵)逆)这样的综合矩阵S后，
    // S * 纹理坐标 = M(M(变换矩阵)逆) * M(正交投影矩阵)逆 * M(正交投影矩阵) = M(M(变换矩阵)逆)，就可以得到想要的M(变换矩阵)逆
    private final float[] projectionMatrix;
    /**
     * Rebuilt on every call from the doubled translate values, and applied last, after the fit
     * projection.
     */
    private final float[] translationMatrix;
    private final float[] modelViewMatrix;
    // 把视野空间中的点，投影到近平面(或者远平面？）得到坐标，这个坐标也就是在GPU中的坐标
    private final float[] orthoProjection;

    /**
     * Fixed in the constructor as perspective times view, and used only when there is a rotation
     * around X or Y.
     */
    private final float[] perspectiveMatrix;

    public MirrorTransformFilter() {
        setDefaultFragmentName(FRAGMENT_SHADER2);

        transformMatrix = MatrixUtils.newIdentityMatrix();
        projectionMatrix = MatrixUtils.newIdentityMatrix();
        translationMatrix = MatrixUtils.newIdentityMatrix();
        modelViewMatrix = MatrixUtils.newIdentityMatrix();
        orthoProjection = MatrixUtils.newIdentityMatrix();
        perspectiveMatrix = MatrixUtils.newIdentityMatrix();

        // Maps 0..1 on X and Y to -1..1, so a coordinate of 0.5 lands at 0.
        Matrix.orthoM(orthoProjection, 0, 0,1,0,1,-1,1);

        final float[] viewMatrix = MatrixUtils.newIdentityMatrix();
        float near = 1;
        float z = 100;
        // With near = 1 this gives 2 * atan(0.5) ≈ 53.13 degrees. The eye sits at z = 2, so the
        // visible half-height at z = 0 is 2 * 0.5 = 1, and an unrotated -1..1 quad exactly fills
        // the view.
        float fov = (float) (Math.toDegrees( 2 *Math.atan(1/(2 * (near)))));
        Matrix.perspectiveM(perspectiveMatrix, 0, fov, 1, near, z);
        Matrix.setLookAtM(viewMatrix, 0, 0, 0, 2, 0, 0, 0, 0, 1, 0);
        MatrixUtils.multiplyMatrices(perspectiveMatrix, perspectiveMatrix, viewMatrix);

    }

    @Override
    protected void prepareInput(RenderParams params, int frameWidth,
                               int frameHeight, int viewWidth, int viewHeight) {
        super.prepareInput(params, frameWidth, frameHeight, viewWidth, viewHeight);
        updateMatrices(params, frameWidth, frameHeight, viewWidth, viewHeight);
        GLES20.glUniform1f(mirrorTypeLocation, params.getMirrorType());
    }

    @Override
    protected void onProgramLinked(int program) {
        super.onProgramLinked(program);
        mirrorTypeLocation = GLES20.glGetUniformLocation(program, "iMirrorType");
    }

    /**
     * Left empty so the fit scale and offset passed in have no effect here; fitting is done by the
     * ortho projection in updateMatrices.
     */
    @Override
    protected void updateTransform(float fitScaleW, float fitScaleH, float fitOffsetX, float fitOffsetY) {
        // update in updateMatrices
    }

    private void updateMatrices(RenderParams params, float frameWidth,
                                float frameHeight, float viewWidth, float viewHeight) {
        float rotationX = params.getRotationX();
        float rotationY = params.getRotationY();
        float rotationZ = params.getRotationZ();

        // X and Y are doubled and Y is negated, so a translate of (0.5, 0.5) becomes (1, -1) in
        // the -1..1 space.
        float translateX = params.getTranslateX() * 2;
        float translateY = -params.getTranslateY() * 2;
        float translateZ = params.getTranslateZ() * 2;
        float scaleX = params.getScaleX();
        float scaleY = params.getScaleY();
        float scaleZ = params.getScaleZ();

        // All three matrices are reset because translateM, scaleM and rotateM multiply into
        // whatever the matrix already holds.
        MatrixUtils.setIdentity(transformMatrix);
        MatrixUtils.setIdentity(projectionMatrix);
        MatrixUtils.setIdentity(translationMatrix);

        Matrix.translateM(translationMatrix, 0, translateX, translateY, translateZ);

        float frameAspect = 0f;
        // Negative sizes, or a zero height, leave the aspect at 0. deltaAspect stays 0 unless both
        // aspects are positive, and aspect then falls back to frameAspect, or to 1.
        if (frameHeight > 0 && frameWidth >= 0) {
            frameAspect = frameWidth / frameHeight;
        }
        float viewAspect = 0f;
        if (viewHeight > 0 && viewWidth >= 0) {
            viewAspect = viewWidth / viewHeight;
        }
        float deltaAspect = 0f;
        if (viewAspect > 0 && frameAspect > 0) {
            deltaAspect = viewAspect / frameAspect;
        }

        // Example: a 1920x1080 frame in a 1080x1920 view gives frameAspect ≈ 1.778 and viewAspect
        // = 0.5625. deltaAspect is then ≈ 0.316, and aspect stays 0.5625.
        float aspect = viewAspect;
        if (!(deltaAspect > 0)) {
            aspect = frameAspect > 0 ? frameAspect : 1;
        }

        // Apply scaling to compensate for aspect ratio, otherwise we get scaling on rotation
        Matrix.scaleM(transformMatrix, 0, 1 / aspect, 1, 1);
        Matrix.rotateM(transformMatrix, 0, rotationZ, 0, 0, 1);
        Matrix.scaleM(transformMatrix, 0, aspect, 1, 1);

        // Multiplied on the right of the rotation, so the scale acts on coordinates before they
        // are rotated.
        Matrix.scaleM(transformMatrix, 0, scaleX, scaleY, scaleZ);

        if (deltaAspect > 0) {
            // Fit mode 0 is treated as 2. Any mode other than 2 or 3 leaves projectionMatrix as
            // identity, as does a deltaAspect of 0.
            int fitType = params.getFitMode();
            if (fitType == 0) { // fitType未配置时按fit处理
                fitType = 2; // fit
            }

            if (fitType == 2) {
                // fit

                if (deltaAspect > 1) {
                    Matrix.orthoM(projectionMatrix, 0, -1.0f, 1.0f, -deltaAspect, deltaAspect, -1.0f, 1.0f);
                } else {
                    // Continuing the example, a deltaAspect of 0.316 widens X to about ±3.16 here,
                    // while fill below narrows Y to ±0.316.
                    Matrix.orthoM(projectionMatrix, 0, -1.0f / deltaAspect, 1.0f / deltaAspect, -1.0f, 1.0f, -1.0f, 1.0f);
                }

            } else if (fitType == 3) {
                // fill
                if (deltaAspect > 1) {
                    Matrix.orthoM(projectionMatrix, 0, -1.0f / deltaAspect, 1.0f / deltaAspect, -1.0f, 1.0f, -1.0f, 1.0f);
                } else {
                    Matrix.orthoM(projectionMatrix, 0, -1.0f, 1.0f, -deltaAspect, deltaAspect, -1.0f, 1.0f);
                }

            }
        }

        // The result is translation * projection * transform * orthoProjection. Coordinates in
        // 0..1 are taken to -1..1 first, and translation acts last.
        MatrixUtils.multiplyMatrices(modelViewMatrix, transformMatrix, orthoProjection);
        MatrixUtils.multiplyMatrices(modelViewMatrix, projectionMatrix, modelViewMatrix);
        MatrixUtils.multiplyMatrices(modelViewMatrix, translationMatrix, modelViewMatrix);

        // 不可逆时直接使用原矩阵
        if (!Matrix.invertM(textureMatrix, 0, modelViewMatrix, 0)) {
            MatrixUtils.copyMatrix(modelViewMatrix, textureMatrix);
        }

        // Cancel out orthoProjection
        MatrixUtils.multiplyMatrices(textureMatrix, textureMatrix, orthoProjection);

        // textureMatrix and mvpMatrix are inherited fields, and both are fully overwritten on each
        // call. mvpMatrix stays identity when X and Y rotation are both 0.
        MatrixUtils.setIdentity(mvpMatrix);

        // X/Y轴旋转通过透视矩阵作用在顶点上
        if (rotationX != 0 || rotationY != 0) {
            // Angles are negated, and mvp becomes perspective * Rx * Ry, so the Y rotation is
            // applied to a vertex before the X rotation.
            Matrix.rotateM(mvpMatrix, 0, -rotationX, 1, 0, 0);
            Matrix.rotateM(mvpMatrix, 0, -rotationY, 0, 1, 0);
            MatrixUtils.multiplyMatrices(mvpMatrix, perspectiveMatrix, mvpMatrix);
        }
    }
}
