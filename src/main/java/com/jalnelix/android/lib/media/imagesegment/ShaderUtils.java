/*
 * Compiles GLSL vertex and fragment sources and links them into a GLES 2.0 program. Each GL
 * failure becomes a RuntimeException that carries the info log. linkProgram calls compileShader
 * for each stage and then links the results. Both methods issue GL calls, so they must run on a
 * thread with a current GL context.
 */
package com.jalnelix.android.lib.media.imagesegment;

import android.opengl.GLES20;

class ShaderUtils {

  /**
   * 编译shader程序
   */
  public static int compileShader(String shaderCode, int shaderType) {
    int[] compileStatus = new int[1];
    int shader = GLES20.glCreateShader(shaderType);

    GLES20.glShaderSource(shader, shaderCode);
    GLES20.glCompileShader(shader);
    GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
    if (compileStatus[0] == 0) {
      throw new RuntimeException(
          "shader compile fail" + GLES20.glGetShaderInfoLog(shader));
    }
    if (shader == 0) {
      throw new RuntimeException("shaderId is zero");
    }
    return shader;
  }

  /**
   * 链接一个program
   */
  public static int linkProgram(String vertexShaderCode,
                                String fragmentShaderCode) {
    int vertexShader = compileShader(vertexShaderCode, GLES20.GL_VERTEX_SHADER);
    int fragmentShader = compileShader(fragmentShaderCode,
        GLES20.GL_FRAGMENT_SHADER);
    int program = GLES20.glCreateProgram();
    if (program == 0) {
      throw new RuntimeException("shaderId is zero");
    }
    GLES20.glAttachShader(program, vertexShader);
    GLES20.glAttachShader(program, fragmentShader);
    GLES20.glLinkProgram(program);
    int[] linkStatus = new int[1];
    GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
    // GL_LINK_STATUS is GL_TRUE (1) on success and 0 on failure.
    if (linkStatus[0] <= 0) {
      throw new RuntimeException(
          "program compile fail" + GLES20.glGetProgramInfoLog(program));
    }
    // Deleting after a successful link only flags the shaders. They stay attached and are freed
    // together with the program.
    GLES20.glDeleteShader(vertexShader);
    GLES20.glDeleteShader(fragmentShader);
    return program;
  }
}
