/*
 * Resolves a "cuid" identifier and caches it in a static field after the first non-empty hit.
 * resolveId tries the app's SharedPreferences first and then a ".info" file at the root of
 * external storage; each source holds a JSON object whose "cuid" field is read. Any throwable
 * during resolution is printed and turns into null. The broadcast receiver's onReceive does
 * nothing.
 */
package com.android.jalnelix.lib.dync.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class BuglyReport extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
  }

  static class IdentityResolver {
    /**
     * A process-wide cache: once it is non-empty, resolveId returns it without reading the
     * preferences or the file again.
     */
    static String cachedId;

    static String resolveId(Context context) {
      try {
        if (cachedId != null && cachedId.length() > 0) {
          return cachedId;
        }

        String id = readPrefsId(context);
        if (id != null && id.length() > 0) {
          cachedId = id;
          return id;
        }

        id = readFileId(context);
        if (id != null && id.length() > 0) {
          cachedId = id;
          return id;
        }
        // Reached only when both sources give null or empty, so this returns a cachedId that is
        // null or empty.
        return cachedId;
      } catch (Throwable e) {
        e.printStackTrace();
      }
      return null;
    }

    static String readPrefsId(Context context) {
      if (context == null) {
        return null;
      }
      // The preferences file is named after the package; "key_kdentity" holds a JSON string, and
      // optString gives an empty string when "cuid" is absent, which resolveId treats as not
      // found.
      SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
      if (prefs == null) {
        return null;
      }
      String cuid = prefs.getString("key_kdentity", null);
      if (cuid == null || cuid.length() == 0) {
        return null;
      }
      try {
        JSONObject object = new JSONObject(cuid);
        return object.optString("cuid");
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    static String readFileId(Context context) {
      if (context == null) {
        return null;
      }

      try {
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
          return null;
        }

        // Storage is not touched unless the read permission is granted and external storage is
        // mounted; otherwise the method returns null.
        int status = pm.checkPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE, context.getPackageName());
        if (status != PackageManager.PERMISSION_GRANTED) {
          return null;
        }

        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
          return null;
        }

        File sdPath = PrivacyProxyCall.Proxy.getExternalStorageDirectory();
        File file = new File(sdPath, ".info");
        if (!file.exists()) {
          return null;
        } else if (file.length() <= 0) {
          return null;
        }

        BufferedReader reader = null;
        try {
          reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
          StringBuilder content = new StringBuilder("");
          String line = "";
          while ((line = reader.readLine()) != null) {
            content.append(line);
            // Lines are rejoined with CRLF, which JSON parsing treats as whitespace.
            content.append("\r\n");
          }
          String cuid = content.toString();
          try {
            JSONObject object = new JSONObject(cuid);
            return object.optString("cuid");
          } catch (JSONException e) {
            e.printStackTrace();
          }
        } catch (Exception e) {
          e.printStackTrace();
        } finally {
          // The reader is closed in finally, including after the early return from the parse
          // branch.
          if (reader != null) {
            try {
              reader.close();
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }
  }
}
