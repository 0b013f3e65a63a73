/*
 * Captures app crashes and reports them. init registers a single WDCrash callback that runs at
 * crash time: it appends memory, file-descriptor and receiver sections to the crash log, parses
 * the log, tells any Flutter or WebView listener, and tracks event 2 with the parsed fields and
 * device checks. upload later sends each stored tombstone for a logged-in user. When the server
 * reports success, upload tracks event 3 with the returned key and URLs, then deletes the file.
 * Both paths classify crashes from the parsed map and key them with an MD5 of crash type, start
 * time and crash time.
 */
package com.fenvolin.qualator.buyer.crash;

import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.jalnelix.android.lib.crash.ICrashCallback;
import com.jalnelix.android.lib.crash.TombstoneManager;
import com.jalnelix.android.lib.crash.TombstoneParser;
import com.jalnelix.android.lib.crash.WDCrash;
import com.jalnelix.android.lib.guard.AppGuard;
import com.jalnelix.android.lib.protocol.thor.ThorDetector;
import com.jalnelix.android.lib.protocol.thor.utils.EmulatorChecker;
import com.jalnelix.android.lib.protocol.upload.UploadException;
import com.jalnelix.android.lib.protocol.upload.UploadFileType;
import com.jalnelix.android.lib.protocol.upload.UploadResult;
import com.jalnelix.android.lib.protocol.upload.WDUpload;
import com.jalnelix.android.lib.protocol.upload.WDUploadCallback;
import com.jalnelix.android.lib.protocol.upload.WDUploadRequest;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.lib.ut.api.UTEventInfo;
import com.jalnelix.android.lib.ut.core.ReportType;
import com.jalnelix.login.WdLogin;
import com.dalririo.android.lib.sentry.core.AliveTimeRecorder;
import melrelor.memory.MemoryStats;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * All members are static, so the listeners and the registration flag are shared across the whole
 * process.
 */
public class WDBCrash {

    private static final String TAG = "WDBCrash";
    /**
     * The first init call sets this and nothing resets it, so later init calls return without
     * registering a second callback.
     */
    private static boolean registeredCrashCallback = false;

    public interface IFlutterCrashCallback {
        void onFlutterCrashed(boolean isNative, String javaStackTrace, String nativeStackTraceInfo, String pid, String signalInfo);
    }
    public interface IWebViewCrashCallback {
        void onWebViewCrashed(boolean isNative, boolean isTBS, String javaStackTrace, String nativeStackTraceInfo, String pid, String signalInfo);
    }

    /**
     * The setters below assign these and debug reads them at crash time; while a field is null,
     * that kind of crash notifies nobody.
     */
    static IFlutterCrashCallback flutterCrashCallback;
    static IWebViewCrashCallback webViewCrashCallback;

    public static void setFlutterCrashCallback(IFlutterCrashCallback callback) {
        flutterCrashCallback = callback;
    }
    public static void setWebViewCrashCallback(IWebViewCrashCallback callback) {
        webViewCrashCallback = callback;
    }

    /**
     * Walks every tombstone TombstoneManager holds and queues one asynchronous upload per file;
     * all reporting and cleanup happen later in each request's onSuccess, not in this loop.
     */
    public static void upload(Context context) {
        try {
            // Without a logged-in user nothing is sent, and the tombstones stay on disk for a
            // later call.
            if(!WdLogin.getInstance().isLogin()) {
                return;
            }
            final File[] tombstones = TombstoneManager.getAllTombstones();
            if(tombstones != null && tombstones.length > 0) {
                for(File tombstone : tombstones) {
                    // Each file gets its own request, so this loop returns before any upload
                    // callback has run.
                    WDUploadRequest request = WDUpload.getInstance().createRequest();
                    request.context(context)
                            .scope("wdbcrash")
                            .file(tombstone)
                            .forceLogin(false)
                            .fileType(UploadFileType.DOC)
                            .callback(new WDUploadCallback() {
                                @Override
                                public void onSuccess(File file, UploadResult uploadResult) {
                                    try {
                                        log(TAG, "file: " + file + " uploadResult: " + uploadResult);
                                        // Only code 200 with state 0 counts as success; any other
                                        // result leaves the file in place to be sent again by a
                                        // later upload call.
                                        if(uploadResult != null && uploadResult.getCode() == 200 && uploadResult.getState() == 0) {
                                            Map<String, String> infoMap = TombstoneParser.parse(file.getAbsolutePath(), null);
                                            String crashAppVersion = infoMap.get("App version");
                                            String crashType = infoMap.get("Crash type");
                                            String startTime = infoMap.get("Start time");
                                            String crashTime = infoMap.get("Crash time");

                                            String pid = infoMap.get("pid");
                                            String tid = infoMap.get("tid");
                                            String pname = infoMap.get("pname");
                                            String tname = infoMap.get("tname");

                                            String signalInfo = null;
                                            // Missing keys print as "null"; e.g. pid 123, tid 130,
                                            // tname main, pname app give "pid: 123, tid: 130,
                                            // name: main >>> app <<<".
                                            String tombstoneInfo = String.format("pid: %s, tid: %s, name: %s >>> %s <<<", pid, tid, tname, pname);
                                            String signal = infoMap.get("signal");
                                            String code = infoMap.get("code");
                                            String faultAddr = infoMap.get("fault addr");
                                            // Signal details are attached only when the parsed
                                            // type string equals "native", ignoring case; for
                                            // other types signalInfo stays null and no "signal"
                                            // entry is added.
                                            if("native".equalsIgnoreCase(crashType)) {
                                                signalInfo = String.format("signal: %s, code: %s, fault addr: %s", signal, code, faultAddr);
                                            }

                                            String nativeBacktrace = infoMap.get("backtrace");
                                            String javaStacktrace = infoMap.get("java stacktrace");

                                            // Here native is judged from the parsed type string
                                            // rather than from the numeric type debug receives; a
                                            // native backtrace naming libflutter.so, or failing
                                            // that a Java trace containing io.flutter, marks the
                                            // crash as Flutter.
                                            boolean isFlutter = false;
                                            if("native".equalsIgnoreCase(crashType)) {
                                                isFlutter = nativeBacktrace != null && nativeBacktrace.contains("libflutter.so");
                                            }
                                            if(!isFlutter && javaStacktrace != null) {
                                                isFlutter = javaStacktrace.contains("io.flutter");
                                            }

                                            Map<String, Object> appWindow = new HashMap<String, Object>();
                                            appWindow.put("startTime", startTime);
                                            appWindow.put("crashTime", crashTime);
                                            appWindow.put("crashAppVersion", crashAppVersion);

                                            appWindow.put("pid", tombstoneInfo);
                                            appWindow.put("flutter", isFlutter);
                                            // The key is built the same way as in debug, so equal
                                            // parsed type, start and crash times give the same
                                            // hash in both events.
                                            appWindow.put("md5", md5(crashType + startTime + crashTime));

                                            if(signalInfo != null) {
                                                appWindow.put("signal", signalInfo);
                                            }

                                            // The server's key, URL and inner URL let the event
                                            // point to the uploaded copy of the tombstone.
                                            appWindow.put("key", uploadResult.getKey());
                                            appWindow.put("url", uploadResult.getUrl());
                                            appWindow.put("tempUrl", uploadResult.getInnerUrl());

                                            WDUT.trackEvent(UTEventInfo.newBuilder()
                                                    .setEventId(3)
                                                    .setReportType(ReportType.IMMEDIATELY)
                                                    .setArg1(crashType)
                                                    .setArg2(javaStacktrace)
                                                    .setArg3(nativeBacktrace)
                                                    .setArgs(appWindow)
                                                    .build());
                                            log(TAG, "trackEvent upload " + crashType);
                                            // If deletion fails, the file is only marked for
                                            // removal at VM exit, so another upload call made
                                            // before then can send it again.
                                            if(TombstoneManager.deleteTombstone(file)) {
                                                log(TAG, "recycled file: " + file);
                                            } else {
                                                file.deleteOnExit();
                                                log(TAG, "deleteOnExit again when recycle failed: " + file);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Upload errors are ignored here; the tombstone stays on disk and
                                // is retried on the next upload call.
                                @Override
                                public void onError(File file, UploadException e) {

                                }

                                @Override
                                public void onFinish(File file) {

                                }
                            });
                    WDUpload.getInstance().uploadAsync(request);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            log(TAG, "error " + e.getMessage());
        }
    }

    /**
     * Registers the crash handler once per process; context is captured by the callback and used
     * at crash time for receivers, the debug copy and device checks.
     */
    public static void init(final Context context) {
        if(registeredCrashCallback) {
            return;
        }
        registeredCrashCallback = true;
        WDCrash.registerCallback(context,
                new ICrashCallback() {
                    @Override
                    public void onCrash(int crashType, String logPath, String emergencyPath, long crashTimeMillisFromInit) throws Exception {
                        // The system and receiver sections are appended to logPath before debug
                        // parses that same file, so the parse can see them.
                        appendSystemInfo(logPath, context);
                        appendReceivers(logPath, context);
                        Log.e(TAG, "type: " + crashType);
                        Log.e(TAG, "crashTimeMillisFromInit: " + crashTimeMillisFromInit);
                        // crash type 2 is a native crash
                        boolean isNative = crashType == 2;
                        debug(context, isNative, logPath, emergencyPath);
                    }
                });
    }

    /**
     * Only an Application context yields receivers; other contexts, and an empty or null receiver
     * string, add no section.
     */
    private static void appendReceivers(String logPath, Context context) {
        if(context instanceof Application) {
            String receivers = AppGuard.getReceivers((Application) context);
            if(!TextUtils.isEmpty(receivers)) {
                TombstoneManager.appendSection(logPath, "receiver", receivers);
            }
        }
    }

    private static void appendSystemInfo(String logPath, Context context) {
        StringBuilder builder = new StringBuilder();
        try {
            // Integer division truncates toward zero; e.g. a 268435456-byte max heap prints as 256
            // MB, and 1.9 MB of use prints as 1 MB.
            builder.append("Java Heap Max : ").append(Runtime.getRuntime().maxMemory() / 1024 / 1024).append(" MB\n");
            builder.append("Current used  : ").append((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024 / 1024).append(" MB\n");
            // The number of entries under /proc/<pid>/fd is the count of file descriptors the
            // process has open; if the directory is missing or unreadable, the line is left out.
            File fdFile = new File("/proc/" + Process.myPid() + "/fd");
            if(fdFile.exists()) {
                File[] files = fdFile.listFiles();
                if(files != null) {
                    int fdCount = files.length;
                    builder.append("FD Size:").append(fdCount).append("\n");
                }
            }

            // Any Throwable here skips the remaining lines, but whatever was already gathered is
            // still written below.
            builder.append("procesInfo  : ").append(MemoryStats.getProcessMemory()).append(" MB\n");
        } catch (Throwable e) {
            // ignore
        }
        // Runs outside the try, so a section named "system" is appended even when gathering failed
        // partway, possibly with nothing in it.
        TombstoneManager.appendSection(logPath, "system", builder.toString());
    }

    /**
     * emergencyPath is passed through from the crash callback. A debug build first copies the raw
     * log to external storage.
     */
    private static void debug(Context context, boolean isNative, String logPath, String emergencyPath) {
        // Like every log call, this prints only in debug builds.
        log(TAG, "log path: " + (logPath != null ? logPath : "(null)") + ", emergency: " + (emergencyPath != null ? emergencyPath : "(null)"));
        try {
            // The raw log is copied before parsing, so a debug build keeps it even if parsing or
            // tracking later throws.
            if(BPluginDebugUtil.isDebug()) {
                copyCrash2ExtraDir(context, logPath);
            }

            Map<String, String> infoMap = TombstoneParser.parse(logPath, emergencyPath);

            String crashAppVersion = infoMap.get("App version");
            String crashType = infoMap.get("Crash type");
            String startTime = infoMap.get("Start time");
            String crashTime = infoMap.get("Crash time");

            String pid = infoMap.get("pid");
            String tid = infoMap.get("tid");
            String pname = infoMap.get("pname");
            String tname = infoMap.get("tname");

            String signalInfo = null;
            String tombstoneInfo = String.format("pid: %s, tid: %s, name: %s >>> %s <<<", pid, tid, tname, pname);
            String signal = infoMap.get("signal");
            String code = infoMap.get("code");
            String faultAddr = infoMap.get("fault addr");
            if("native".equalsIgnoreCase(crashType)) {
                signalInfo = String.format("signal: %s, code: %s, fault addr: %s", signal, code, faultAddr);
            }

            String nativeBacktrace = infoMap.get("backtrace");
            String javaStacktrace = infoMap.get("java stacktrace");
            String otherThreads = infoMap.get("other threads");
            String logcat = infoMap.get("logcat");
            String sysinfo = infoMap.get("system");

            // Here native comes from the numeric crash type; a Java trace mentioning io.flutter
            // still marks the crash as Flutter when the backtrace does not.
            boolean isFlutter = isNative && nativeBacktrace != null && nativeBacktrace.contains("libflutter.so");
            if(!isFlutter && javaStacktrace != null) {
                isFlutter = javaStacktrace.contains("io.flutter");
            }

            if(isFlutter) {
                onFlutterCrashed(isNative, javaStacktrace, nativeBacktrace, tombstoneInfo, signalInfo);
            }

            // The match ignores case; e.g. a backtrace frame in libwebviewchromium.so makes this
            // true, while Java crashes never do.
            boolean isWebView = isNative && nativeBacktrace != null && nativeBacktrace.toLowerCase().contains("webview");
            if(isWebView) {
                // Unlike the WebView test, the "tbs" test is case-sensitive and runs on the
                // original backtrace.
                onWebViewCrashed(isNative, nativeBacktrace.contains("tbs"), javaStacktrace, nativeBacktrace, tombstoneInfo, signalInfo);
            }

            Map<String, Object> appWindow = new HashMap<String, Object>();
            appWindow.put("startTime", startTime);
            appWindow.put("crashTime", crashTime);
            // Alive time is recorded only for crashes handled here, not for the later tombstone
            // upload event.
            appWindow.put("aliveTime", AliveTimeRecorder.getAliveTime());
            // 崩溃版本
            appWindow.put("crashAppVersion", crashAppVersion);
            appWindow.put("pid", tombstoneInfo);

            if(sysinfo != null) {
                appWindow.put("systemInfo", sysinfo);
            }
            if(signalInfo != null) {
                appWindow.put("signal", signalInfo);
            }
            appWindow.put("flutter", isFlutter);
            appWindow.put("webview", isWebView);
            appWindow.put("md5", md5(crashType + startTime + crashTime));

            // Device state is read at crash time through the captured context; an exception from
            // any of these checks skips the event, and the catch below logs the failure.
            appWindow.put("rom", EmulatorChecker.getRom(context));
            appWindow.put("root", ThorDetector.isRoot(context));
            appWindow.put("hook", ThorDetector.isHook(context));
            appWindow.put("parallel", ThorDetector.isParallel(context));
            appWindow.put("emulator", ThorDetector.isEmulator(context));
            WDUT.trackEvent(UTEventInfo.newBuilder()
                    .setEventId(2)
                    .setReportType(ReportType.IMMEDIATELY)
                    .setArg1(crashType)
                    .setArg2(javaStacktrace)
                    .setArg3(nativeBacktrace)
                    .setArgs(appWindow)
                    .build());
            log(TAG, "trackEvent happened " + crashType);
            log(TAG, "crash type: " + crashType);
            log(TAG, "start time: " + startTime);
            log(TAG, "crash time: " + crashTime);
            log(TAG, tombstoneInfo);
            // Signal and native backtrace are printed only for native crashes, and other threads
            // only for Java ones.
            if(isNative) {
                log(TAG, signalInfo);
                log(TAG, "native backtrace:\n" + nativeBacktrace);
            }
            log(TAG, "java stacktrace:\n" + javaStacktrace);
            if(!isNative) {
                log(TAG, "other threads:\n" + otherThreads);
            }
            log(TAG, "logcat:\n" + logcat);
            // Delays the return to the crash handler by 1.5 seconds after the event is queued for
            // immediate reporting.
            Thread.sleep(1500);
        } catch (Exception e) {
            Log.d(TAG, "debug failed", e);
        }
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset, or null for empty input or on any error.
     */
    private static String md5(String content) {
        // Callers pass concatenations, which print null parts as "null", so in practice this guard
        // is reached only by direct empty input.
        if(content == null || content.length() == 0) {
            return null;
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(content.getBytes(), 0, content.getBytes().length);
            // A signum of 1 keeps the digest positive, and %032x restores leading zeros; a digest
            // whose first byte is 0x00 would otherwise lose two hex digits.
            return String.format("%032x", new BigInteger(1, md.digest())).toLowerCase();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Prints only in debug builds, at Log.println priority 6, splitting the message at each
     * newline and then into chunks of at most 4000 characters.
     */
    private static void log(String tag, String message) {
        if(!BPluginDebugUtil.isDebug()) {
            return;
        }

        // e.g. "abc\n" followed by 9000 characters prints "abc", then chunks of 4000, 4000 and
        // 1000; an empty message prints nothing.
        int M = 4000;
        int start = 0;
        int totalLength = message.length();
        int lineEnd;
        int end;
        while(start < totalLength) {
            // Character code 10 is '\n'; an empty line between two newlines is printed as an empty
            // entry, and a trailing newline adds no extra entry.
            lineEnd = message.indexOf(10, start); // find the line end of current line
            if(lineEnd == -1) { // if not found, means it's end of input.
                lineEnd = totalLength;
            }
            do {
                end = Math.min(lineEnd, start + M);
                Log.println(6, tag, message.substring(start, end));
                start = end;
            } while(end < lineEnd);
            // Skips the newline itself; past the last line, start then exceeds totalLength and the
            // loop ends.
            start++;
        }
    }

    private static void onFlutterCrashed(boolean isNative, String javaStackTrace, String nativeStackTraceInfo, String pid, String signalInfo) {
        log(TAG, "onFlutterCrashed");
        // The field is read once into a local, so a concurrent setter cannot change it between the
        // null check and the call.
        IFlutterCrashCallback flutterCallback = flutterCrashCallback;
        if(flutterCallback != null) {
            try {
                // Exceptions from the listener are swallowed, so debug still goes on to track the
                // event.
                flutterCallback.onFlutterCrashed(isNative, javaStackTrace, nativeStackTraceInfo, pid, signalInfo);
            } catch (Exception e) {

            }
        }
    }

    private static void onWebViewCrashed(boolean isNative, boolean isTBS, String javaStackTrace, String nativeStackTraceInfo, String pid, String signalInfo) {
        log(TAG, "onWebViewCrashed");
        IWebViewCrashCallback webViewCallback = webViewCrashCallback;
        if(webViewCallback != null) {
            try {
                webViewCallback.onWebViewCrashed(isNative, isTBS, javaStackTrace, nativeStackTraceInfo, pid, signalInfo);
            } catch (Exception e) {

            }
        }
    }

    private static void copyCrash2ExtraDir(Context context, String logPath) {
        // Returns without copying when external storage has no files directory.
        File extraDir = context.getExternalFilesDir(null);
        if(extraDir == null || !extraDir.exists()) {
            return;
        }
        File crashsDir = new File(extraDir, "crashs");
        if(!crashsDir.exists()) {
            crashsDir.mkdirs();
        }
        // The millisecond timestamp names the copy, so two crashes copied in the same millisecond
        // would target the same file.
        String fileName = "crash-" + System.currentTimeMillis() + ".txt";
        FileChannel inputChannel = null;
        FileChannel outputChannel = null;
        try {
            inputChannel = new FileInputStream(logPath).getChannel();
            outputChannel = new FileOutputStream(new File(crashsDir, fileName)).getChannel();
            // Copies from position 0 for the input's full size in one transferFrom call.
            outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Close failures are ignored, including the case where a channel was never opened
            // because its stream could not be created.
            try {
                inputChannel.close();
            } catch (Exception e) {
                //ignore
            }
            try {
                outputChannel.close();
            } catch (Exception e) {
                //ignore
            }
        }
    }
}
