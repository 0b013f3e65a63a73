/*
 * Queries the default EGL display for the widest pbuffer any of its configs supports. It
 * initialises the display, counts and fetches every config, keeps the largest
 * EGL_MAX_PBUFFER_WIDTH, then terminates the display.
 */
package melrelor.bitmap2;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class GlDepthUtil {
  /**
   * Returns the largest EGL_MAX_PBUFFER_WIDTH over all EGL configs of the default display.
   */
  public static int getMaxDepthSize(){
    EGL10 egl10 = (EGL10) javax.microedition.khronos.egl.EGLContext.getEGL();

    EGLDisplay dpy = egl10.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

    int[] version = new int[2];
    egl10.eglInitialize(dpy, version);

    int[] configurationsNum = new int[1];

    // With a null array this call only writes the config count, which sizes the array for the
    // second call.
    egl10.eglGetConfigs(dpy, null, 0, configurationsNum);

    EGLConfig[] configurations = new EGLConfig[configurationsNum[0]];
    egl10.eglGetConfigs(dpy, configurations, configurationsNum[0], configurationsNum);

    // Stays 0 when the display reports no configs.
    int temp = 0;
    int[] value = new int[1];
    for (int i = 0; i < configurationsNum[0]; i++) {
      egl10.eglGetConfigAttrib(dpy, configurations[i], EGL10.EGL_MAX_PBUFFER_WIDTH, value);
      if(temp < value[0]){
        temp = value[0];
      }
    }
    egl10.eglTerminate(dpy);
    return temp;
  }
}
