/*
 * Looks up Android system properties from the output of the getprop shell command. The output is
 * parsed once, on first use, into a static map, and later calls are answered from that map.
 */
package framework.device;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SystemPropUtils {

  private static Map<String, String> systemProps = null;

  public static String getSystemProp(Context context, String name) {
    if (name == null || name.trim().equals("")) {
      return "";
    }

    // Init getprop data
    if (systemProps == null) {
      systemProps = new HashMap<>();

      ArrayList<String> data = ShellUtils.execCommand(context, "getprop");
      if (data != null && data.size() > 0) {
        // Each line looks like "[key]: [value]", and the value may be empty; e.g. "[ro.x]: []"
        // stores ro.x with "".
        Pattern p = Pattern.compile("\\[(.+)\\]: \\[(.*)\\]");

        for (String line : data) {
          Matcher m = p.matcher(line);

          if (m.find()) {
            try {
              systemProps.put(m.group(1), m.group(2));
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      }
    }

    // Names absent from the map give "fail". If the command yielded nothing, the map stays empty
    // and every lookup gives "fail" for the rest of the process.
    return systemProps.containsKey(name) ? systemProps.get(name) : "fail";
  }
}
