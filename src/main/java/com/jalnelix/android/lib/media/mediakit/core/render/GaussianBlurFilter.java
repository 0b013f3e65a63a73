/*
 * Blurs the input texture along one direction with a Gaussian kernel of up to 100 taps on each
 * side of the centre pixel. prepareInput clamps the requested radius, recomputes the normalized
 * weights only when the radius changes, and uploads the first radius+1 weights, the radius and a
 * per-texel direction step to uniform locations that onProgramLinked caches. The shader sums the
 * centre sample and mirrored pairs of samples, keeps the centre alpha and scales it by iOpacity.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import melrelor.image.MathUtils2;

class GaussianBlurFilter extends FilterRenderer<DrawArgs> {

  private static final String SHADER_SOURCE =
      "precision highp float;\n"
          + "varying  vec2 textureCoordinate;\n"
          + "uniform sampler2D inputImageTexture;\n"
          + "uniform  float weights[101];\n"
          + "uniform  vec2 directionOffset;\n"
          + "uniform  int blurRadius;\n"
          + "uniform vec2 inputTextureSize;\n"
          + "uniform vec2 iResolution;\n"
          + "uniform float iTime;\n"
          + "uniform float iDuration;\n"
          + "uniform float iOpacity;\n"
          + "\n"
          + "\n"
          + "\n"
          + "bool bound(vec2 uv){\n"
          + "    return all(greaterThanEqual(uv, vec2(0.0))) && all(lessThanEqual(uv, vec2(1.0)));\n"
          + "}\n"
          + "\n"
          + "bool validSize(vec2 uv){\n"
          + "    return all(greaterThan(inputTextureSize, vec2(0.0)));\n"
          + "}\n"
          + "void main() {\n"
          + "    if (!validSize(inputTextureSize) || !bound(textureCoordinate)){\n"
          + "        gl_FragColor  = vec4(0.0);\n"
          + "        return;\n"
          + "    }\n"
          + "    vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
          + "    if (blurRadius == 0){\n"
          + "        gl_FragColor = color;\n"
          + "    } else {\n"
          + "        vec3 sum = color.rgb*weights[0];\n"
          + "        for (int i = 1; i <= blurRadius; i++) {\n"
          + "            sum += texture2D(inputImageTexture, textureCoordinate+directionOffset*vec2(i, i)).rgb*weights[i];\n"
          + "            sum += texture2D(inputImageTexture, textureCoordinate-directionOffset*vec2(i, i)).rgb*weights[i];\n"
          + "        }\n"
          + "        gl_FragColor = vec4(sum, color.a);\n"
          + "    }\n"
          + "    gl_FragColor.a =gl_FragColor.a* iOpacity;\n"
          + "}";

  /**
   * Radius whose weights weightBuffer currently holds; it starts at 0, so a first draw at radius 0
   * computes nothing, and the shader reads no weights at that radius.
   */
  private int lastRadius;
  private int directionOffsetLoc, weightsLoc, blurRadiusLoc;

  /**
   * Matches the shader's weights[101]: index 0 is the centre tap, so radii run from 0 to 100.
   */
  private final int weightCount = 101;
  private final double[] gaussianWeights = new double[weightCount];
  private final float[] normalizedWeights = new float[weightCount];
  private final FloatBuffer weightBuffer = ByteBuffer.allocateDirect(weightCount *
      Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();

  public GaussianBlurFilter() {
    setDefaultFragmentName(SHADER_SOURCE);
  }

  @Override
  protected void prepareInput(DrawArgs params, int x, int y, int width, int height) {
    super.prepareInput(params, x, y, width, height);
    int r = MathUtils2.clamp(params.getRadius(), 0, weightCount - 1);
    if (r != lastRadius) {
      // Whenever the radius parameter changes, we need to update the weights.
      lastRadius = r;
      computeWeights(r);
    }
    // put in computeWeights leaves the position at the end, so rewinding and limiting to r+1 makes
    // glUniform1fv read exactly weights 0 to r.
    weightBuffer.position(0);
    weightBuffer.limit(r + 1);
    GLES20.glUniform1fv(weightsLoc, r + 1, weightBuffer);
    GLES20.glUniform1i(blurRadiusLoc, r);
    // Dividing by the target size turns a pixel direction into texture coordinates, e.g. direction
    // (1, 0) at width 1080 steps 1/1080 per tap.
    GLES20.glUniform2f(directionOffsetLoc, params.getDirectionX() * 1.f / width,
        params.getDirectionY() * 1.f / height);
  }

  private void computeWeights(int radius) {
    if (radius == 0) {
      return;
    }
    // Standard deviation of the Gaussian function, derived from the given radius.
    double a = 0.8f + 0.3f * (radius - 1);
    double sum = 0.f;
    for (int i = 0; i <= radius; i++) {
      double x = i;
      gaussianWeights[i] = 1.0 / Math.sqrt(2 * Math.PI) / a
          * Math.exp(-Math.pow(x, 2.0) / (Math.pow(a, 2.0) * 2.0));
      sum += gaussianWeights[i];
    }
    // The shader applies every weight but the centre twice, so the total counts side taps twice;
    // e.g. radius 1 gives sigma 0.8, raw weights 0.4987 and 0.2283, total 0.9553, normalized 0.522
    // and 0.239, summing to 1 over three taps.
    sum = sum * 2 - gaussianWeights[0];
    for (int i = 0; i <= radius; i++) {
      normalizedWeights[i] = (float) (gaussianWeights[i] / sum);
    }

    // Slots above the radius keep stale values, which the limit set in prepareInput keeps out of
    // the upload.
    weightBuffer.clear();
    weightBuffer.put(normalizedWeights);
  }

  @Override
  protected void onProgramLinked(int programId) {
    super.onProgramLinked(programId);
    directionOffsetLoc = GLES20.glGetUniformLocation(programId, "directionOffset");
    weightsLoc = GLES20.glGetUniformLocation(programId, "weights");
    blurRadiusLoc = GLES20.glGetUniformLocation(programId, "blurRadius");
  }

  @Override
  protected void updateTransform(float startX, float startY, float endX, float endY) {}
}
