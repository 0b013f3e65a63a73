/*
 * Sends analytics events for each step of the recording and playback flow. Each report method
 * fills a map with its result code and, where given, a path or message. It then calls trackEvent
 * with event id 3335 and a label naming the step. trackEvent builds a UTEventInfo from the id,
 * label and map and passes it to WDUT.trackEvent.
 */
package com.jalnelix.android.wdb.webview.plugin.buyer.sing;

import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;

import java.util.HashMap;
import java.util.Map;

public class AudioReportUtils {
    public static void reportDownload(int result, String path, String msg) {
        // HashMap accepts null values, so a null path or msg is stored under its key rather than
        // omitted.
        Map<String, Object> args = new HashMap();
        args.put("path", path);
        args.put("result", result);
        args.put("msg", msg);

        trackEvent(3335, "downloadAudio", args);
    }

    public static void reportInitRecord(int result) {
        Map<String, Object> args = new HashMap();
        args.put("result", result);

        trackEvent(3335, "initAudioRecord", args);
    }

    public static void reportRecord(int result) {
        Map<String, Object> args = new HashMap();
        args.put("result", result);

        trackEvent(3335, "audioRecord", args);
    }

    public static void reportInitPlayer(int result) {
        Map<String, Object> args = new HashMap();
        args.put("result", result);

        trackEvent(3335, "initAudioPlayer", args);
    }

    public static void reportPlay(int result, String msg) {
        Map<String, Object> args = new HashMap();
        args.put("result", result);
        args.put("msg", msg);

        trackEvent(3335, "playAudio", args);
    }


    public static void reportToMp3(int result, String tempFile) {
        Map<String, Object> args = new HashMap();
        args.put("result", result);
        // The temp file path goes under the same "path" key used by the download and upload
        // events.
        args.put("path", tempFile);

        trackEvent(3335, "audioToMP3", args);
    }

    public static void reportUpload(int result, String url) {
        Map<String, Object> args = new HashMap();
        args.put("result", result);
        // The upload URL is stored under "path", not under a separate URL key.
        args.put("path", url);

        trackEvent(3335, "uploadAudio", args);
    }

    public static void reportCloseCurrentPage() {
        // Sends the label with an empty argument map.
        Map<String, Object> args = new HashMap();

        trackEvent(3335, "closeCurrentPage", args);

    }


    /**
     * Public, so other code can send events with its own id and label through the same builder
     * path.
     */
    public static void trackEvent(int eventId, String arg1, Map<String, Object> args) {
        WDUT.trackEvent(UTEventInfo.newBuilder()
                .setArg1(arg1)
                .setArgs(args)
                .setEventId(eventId)
                .build());
    }

}
