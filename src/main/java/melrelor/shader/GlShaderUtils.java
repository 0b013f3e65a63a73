/*
 * Compiles and links OpenGL ES 3.0 shader programs and loads their GLSL text from raw resources or
 * assets. compileShader turns one source into a shader handle. createProgram and
 * createDefaultProgram compile a vertex and a fragment shader with it, link them, and return a
 * program handle, where 0 means some step failed. The static sources are a default pair: the
 * vertex shader copies af_Position into v_texPo, and the fragment shader samples sTexture at
 * v_texPo. The GLES calls need a GL context current on the calling thread.
 */
package melrelor.shader;

import android.content.Context;
import android.content.res.Resources;
import android.opengl.GLES30;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GlShaderUtils {

  public static String fragmentShaderSource = "" +
          "precision mediump float;\n" +
          "varying vec2 v_texPo;\n" +
          "uniform sampler2D sTexture;\n" +
          "void main() {\n" +
          "    gl_FragColor=texture2D(sTexture, v_texPo);\n" +
          "}";

  public static String vertexShaderSource = "" +
          "attribute vec4 av_Position;\n" +
          "attribute vec2 af_Position;\n" +
          "varying vec2 v_texPo;\n" +
          "void main() {\n" +
          "    v_texPo = af_Position;\n" +
          "    gl_Position = av_Position;\n" +
          "}";

  /**
   * Four clip-space vertices of three floats each: (-1,-1), (1,-1), (-1,1) and (1,1) at z 0. Drawn
   * as a triangle strip, they cover the whole viewport.
   */
  public static float[] vertexCoords = new float[] { -1, -1, 0, 1, -1, 0, -1, 1, 0, 1, 1, 0 };

  public static float[] textureCoords = new float[] { 0f, 1f, 0f, 1f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f };

  /**
   * A "\n" is appended after each line, so CRLF endings become LF and a non-empty result always
   * ends in a newline; an empty resource gives "". If reading throws, the stack trace is printed
   * and the text read so far is returned.
   */
  public static String readRawResource(Context context, int rawId) {
    InputStream is = context.getResources().openRawResource(rawId);
    BufferedReader bf = new BufferedReader(new InputStreamReader(is));
    StringBuffer sb = new StringBuffer();
    String res = "";
    try {
      while ((res = bf.readLine()) != null) {
        sb.append(res);
        sb.append("\n");
      }
      bf.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return sb.toString();
  }

  /**
   * Returns the shader handle, or 0 when glCreateShader fails or the compile status is not
   * GL_TRUE. A failed shader is deleted here, so callers only free handles that are non-zero.
   */
  public static int compileShader(int type, String shaderCode) {

    int shader = GLES30.glCreateShader(type);

    if (shader != 0) {
      GLES30.glShaderSource(shader, shaderCode);

      GLES30.glCompileShader(shader);

      int compileStatus[] = new int[1];

      GLES30.glGetShaderiv(shader, GLES30.GL_COMPILE_STATUS, compileStatus, 0);

      if (compileStatus[0] != GLES30.GL_TRUE) {
        GLES30.glDeleteShader(shader);

        shader = 0;
      }
    }

    return shader;
  }

  public static int createProgram(String vertexCode, String fragCode) {
    int program = 0;

    // 激活顶点着色器
    int vertexShader = compileShader(GLES30.GL_VERTEX_SHADER, vertexCode);

    if (vertexShader == 0) {
      return 0;
    }

    // 激活片元着色器
    int fragShader = compileShader(GLES30.GL_FRAGMENT_SHADER, fragCode);

    if (fragShader == 0) {
      GLES30.glDeleteShader(vertexShader);
      return 0;
    }

    program = GLES30.glCreateProgram();

    if (program != 0) {

      // 将顶点着色器加入到程序
      GLES30.glAttachShader(program, vertexShader);

      // 将片元着色器加入到程序
      GLES30.glAttachShader(program, fragShader);

      // 连接着色器
      GLES30.glLinkProgram(program);

      int linkStatus[] = new int[1];

      // 检测连接着色器是否出错
      GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, linkStatus, 0);

      if (linkStatus[0] != GLES30.GL_TRUE) {

        GLES30.glDeleteProgram(program);

        program = 0;
      }
    }

    // Deleting the shaders once linking is done is valid because GL only marks attached shaders
    // for deletion and frees them with the program. When the link failed or no program was
    // created, they are freed at once.
    GLES30.glDeleteShader(vertexShader);
    GLES30.glDeleteShader(fragShader);

    return program;
  }

  /**
   * Runs the same compile, attach, link and cleanup steps as createProgram on vertexShaderSource
   * and fragmentShaderSource, and returns 0 on the same failures.
   */
  public static int createDefaultProgram() {
    int program = 0;

    // 激活顶点着色器
    int vertexShader = compileShader(GLES30.GL_VERTEX_SHADER, vertexShaderSource);

    if (vertexShader == 0) {
      return 0;
    }

    // 激活片元着色器
    int fragShader = compileShader(GLES30.GL_FRAGMENT_SHADER, fragmentShaderSource);

    if (fragShader == 0) {
      GLES30.glDeleteShader(vertexShader);
      return 0;
    }

    program = GLES30.glCreateProgram();

    if (program != 0) {

      // 将顶点着色器加入到程序
      GLES30.glAttachShader(program, vertexShader);

      // 将片元着色器加入到程序
      GLES30.glAttachShader(program, fragShader);

      // 连接着色器
      GLES30.glLinkProgram(program);

      int linkStatus[] = new int[1];

      // 检测连接着色器是否出错
      GLES30.glGetProgramiv(program, GLES30.GL_LINK_STATUS, linkStatus, 0);

      if (linkStatus[0] != GLES30.GL_TRUE) {

        GLES30.glDeleteProgram(program);

        program = 0;
      }
    }

    GLES30.glDeleteShader(vertexShader);
    GLES30.glDeleteShader(fragShader);

    return program;
  }

  /**
   * Reads the asset one byte at a time and decodes it as UTF-8. Unlike readRawResource, it returns
   * null rather than partial text when any step throws, for example when the asset does not exist.
   */
  public static String readAssetText(String fileName, Resources resources) {
    String text = null;
    try {
      // 从assets目录读取文件
      InputStream is = resources.getAssets().open(fileName);
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      // 建立一个字节数组输出流
      int tmp = 0;
      while ((tmp = is.read()) != -1) { // 一个一个的读取
        baos.write(tmp);
      }
      byte bytes[] = baos.toByteArray();
      baos.close(); // 关闭字节数组输出流
      is.close(); // 关闭输入流
      // 设置字符串
      text = new String(bytes, "UTF-8");
      // The regex \r\n turns each CRLF pair into LF; a lone CR is left unchanged.
      text = text.replaceAll("\\r\\n", "\n");

    } catch (Exception e) {
      e.printStackTrace();
    }
    return text;

  }

}
