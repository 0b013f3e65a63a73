/*
 * Reads the ro.miui.ui.version.name system property by running getprop, and returns the first line
 * of its output. It returns null when there is no output or when starting or reading the command
 * throws an IOException. The finally block closes the reader and destroys the process in every
 * case.
 */
package melrelor.util7;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemPropReader {
  public SystemPropReader() {
  }

  public static String getMiuiVersionName() {
    BufferedReader reader = null;
    Process process = null;

    try {
      process = Runtime.getRuntime().exec("getprop " + "ro.miui.ui.version.name");
      reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
      String line = reader.readLine();
      reader.close();
      return line;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (process != null) {
        process.destroy();
      }
    }
  }
}
