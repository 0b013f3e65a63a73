/*
 * Feeds shape parameters to a fragment program as uniforms named iDimension, iPosition,
 * iFillColor, iReverse, iOpacity, iRoundness, iRadius and iAngle. onProgramLinked looks the
 * locations up once per linked program, and prepareInput writes the current values into them on
 * each draw, so it relies on the link having happened first.
 */
package com.jalnelix.android.lib.media.mediakit.core.render;

import android.graphics.Color;
import android.opengl.GLES20;

class ShapeRenderer extends FilterRenderer<ShapeParams> {

  public ShapeRenderer() {

  }

  /**
   * Uniform locations, valid only for the program passed to the latest onProgramLinked.
   */
  private int dimensionLoc;
  private int positionLoc;
  private int fillColorLoc;
  private int reverseLoc;
  private int opacityLoc;
  private int roundnessLoc;
  private int radiusLoc;
  private int angleLoc;

  @Override
  protected void prepareInput(ShapeParams params, int x, int y, int width, int height) {
    super.prepareInput(params, x, y, width, height);
    GLES20.glUniform2f(dimensionLoc, params.getDimensionX(), params.getDimensionY());
    GLES20.glUniform3f(positionLoc, params.getPositionX(), params.getPositionY(),
        params.getPositionZ());
    // The packed ARGB colour is split into channels scaled to 0..1, e.g. 0x80FF0000 becomes (1, 0,
    // 0, 0.502).
    int color = params.getFillColor();
    float r = Color.red(color) / 255.f;
    float g = Color.green(color) / 255.f;
    float b = Color.blue(color) / 255.f;
    float a = Color.alpha(color) / 255.f;
    GLES20.glUniform4f(fillColorLoc, r, g, b, a);
    GLES20.glUniform1f(reverseLoc, params.getReverse());
    GLES20.glUniform1f(opacityLoc, params.getOpacity());
    GLES20.glUniform1f(roundnessLoc, params.getRoundness());
    GLES20.glUniform1f(radiusLoc, params.getRadius());
    GLES20.glUniform1f(angleLoc, params.getAngle());
  }

  @Override
  protected void onProgramLinked(int programId) {
    super.onProgramLinked(programId);
    this.dimensionLoc = GLES20.glGetUniformLocation(programId, "iDimension");
    this.positionLoc = GLES20.glGetUniformLocation(programId, "iPosition");
    this.fillColorLoc = GLES20.glGetUniformLocation(programId, "iFillColor");
    this.reverseLoc = GLES20.glGetUniformLocation(programId, "iReverse");
    this.opacityLoc = GLES20.glGetUniformLocation(programId, "iOpacity");
    this.roundnessLoc = GLES20.glGetUniformLocation(programId, "iRoundness");
    this.radiusLoc = GLES20.glGetUniformLocation(programId, "iRadius");
    this.dimensionLoc = GLES20.glGetUniformLocation(programId, "iDimension");
    this.angleLoc = GLES20.glGetUniformLocation(programId, "iAngle");
  }

  @Override
  protected void updateTransform(float startX, float startY, float endX, float endY) {
    //no transform required
  }
}
