/*
 * Sends player events and errors to WDUT under event id 3122. Params are copied so the caller's
 * map is not kept, and every exception is swallowed so reporting never disturbs playback. Errors
 * carry the class name of the cause and the Base64 stack trace; a no-space error also clears the
 * video cache in the background.
 */
package com.jalnelix.android.lib.vdplayer.exo;

import android.util.Base64;
import android.util.Log;

import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.vdplayer.utils.DebugConfig;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class PlayerEventReporter {
    public static final int EVENT_ID = 3122;
    public static final String NO_SPACE_MESSAGE = "No space left on device";

      /**
       * Null params become an empty map; the event name goes in arg1.
       */
      public static void trackEvent(String eventName, Map<String, Object> params) {
          try {
              if (params == null) {
                  params = new HashMap<>();
              }
              Map<String, Object> eventParams = new HashMap<>();
              eventParams.putAll(params);
              Log.v("ExoFLow", eventName + " " + params.toString());
              WDUT.trackEvent(
                  UTEventInfo.newBuilder().setArg1(eventName).setArgs(eventParams).setEventId(EVENT_ID).build());
          } catch (Exception e) {
              e.printStackTrace();
          }
    }

    /**
     * A null error sends nothing; errorType goes in arg2 under the fixed arg1 playError.
     */
    public static void trackError(final Exception error, Map<String, Object> params, String errorType) {
          if (error == null) {
              return;
          }
        try {
            if (DebugConfig.isDebug()) {
                error.printStackTrace();
            }
            if (params == null) {
                params = new HashMap<>();
            }
            StringWriter writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            error.printStackTrace(printWriter);
            printWriter.flush();
            Map<String, Object> errorParams = new HashMap<>();
            errorParams.putAll(params);
            // The message is searched for in the whole printed trace, causes included; a match
            // adds the free MB and deletes cached files on the io executor, off the calling
            // thread.
            if (writer.toString().contains(NO_SPACE_MESSAGE)) {
                errorParams.put("leftFreeSize", VideoCacheManager.getFreeSpaceMb());
                VExecutorManager.INSTANCE.io().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            VideoCacheManager.clearCache();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
            // fall back to the error itself when it has no cause
            Throwable cause = error.getCause() != null ? error.getCause() : error;
            errorParams.put("errorCode", cause.getClass().getName());
            errorParams.put("description",
                new String(Base64.encode(writer.toString().getBytes(), Base64.DEFAULT)));
            WDUT.trackEvent(new UTEventInfo.Builder().setEventId(EVENT_ID).setArg1(
                "playError").setArg2(errorType).setArgs(errorParams).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
