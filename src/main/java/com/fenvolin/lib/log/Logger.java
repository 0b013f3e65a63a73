/*
 * Provides named loggers that turn each call into a LogBean and pass it to appenders. Every level
 * method first checks the global switch in LoggerConfig. It then calls log, which finds the
 * calling stack frame and builds the bean. doLogger hands the bean to each appender, either
 * directly or through LoggerThread when the appender is asynchronous. Methods ending in f also
 * format a name and parameters into the text and forward them to the registered ILogFileWriter.
 * Methods ending in u do all of that and also forward to the ILogReporter. Instances normally come
 * from LoggerFactory, which caches them by name.
 */
package com.fenvolin.lib.log;

import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.log.appender.LogAppender;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 *         日志输出类，应用类获取Logger后，单独输出日志使用<br>
 */
public class Logger {

    //logger名称
    private String mTag;

    /**
     * 获取Logger
     */
    public static Logger getLogger(Class<?> clazz) {
        // Uses the fully qualified class name, so getLogger(Foo.class) and getLogger with Foo's
        // full name return the same cached instance.
        return getLogger(clazz.getName());
    }

    public static Logger getLogger(String name) {
        return LoggerFactory.getLogger(name);
    }

    /**
     * Calling this constructor directly skips the factory cache, so the new instance is not
     * returned by LoggerFactory.getLogger.
     */
    public Logger(String tag) {
        this.mTag = tag;
    }

    /**
     * info日志输出
     *
     * @param message message内容
     */
    public void i(Object message) {
        // When logging is switched off, the call returns before any stack walk or object is
        // created.
        if (!isEnable()) {
            return;
        }
        log(LogLevel.INFO, message);
    }

    /**
     * info日志输出
     *
     * @param message   message内容
     * @param throwable 异常对象
     */
    public void i(Object message, Throwable throwable) {
        if (!isEnable()) {
            return;
        }
        log(LogLevel.INFO, message, throwable);
    }

    /**
     * debug日志输出
     *
     * @param message message内容
     */
    public void d(Object message) {
        if (!isEnable()) {
            return;
        }
        log(LogLevel.DEBUG, message);
    }

    /**
     * debug日志输出
     *
     * @param message   message内容
     * @param throwable 异常对象
     */
    public void d(Object message, Throwable throwable) {
        if (!isEnable()) {
            return;
        }
        log(LogLevel.DEBUG, message, throwable);
    }

    /** The same as {@link #d(Object)}, under the name the older callers use. */
    public void debug(Object message) {
        d(message);
    }

    /** The same as {@link #d(Object, Throwable)}, under the name the older callers use. */
    public void debug(Object message, Throwable throwable) {
        d(message, throwable);
    }

    /** The same as {@link #e(Object, Throwable)}, under the name the older callers use. */
    public void error(Object message, Throwable throwable) {
        e(message, throwable);
    }

    /** The same as {@link #e(Object)}, under the name the older callers use. */
    public void error(Object message) {
        e(message);
    }

    /** The same as {@link #i(Object)}, under the name the older callers use. */
    public void info(Object message) {
        i(message);
    }

    /**
     * warn日志输出
     *
     * @param message message内容
     */
    public void w(Object message) {
        if (!isEnable()) {
            return;
        }
        log(LogLevel.WARN, message);
    }

    /**
     * warn日志输出
     *
     * @param message   message内容
     * @param throwable 异常对象
     */
    public void w(Object message, Throwable throwable) {
        if (!isEnable()) {
            return;
        }
        log(LogLevel.WARN, message, throwable);
    }

    /**
     * error日志输出
     *
     * @param message message内容
     */
    public void e(Object message) {
        if (!isEnable()) {
            return;
        }
        log(LogLevel.ERROR, message);
    }

    /**
     * error日志输出
     *
     * @param message   message内容
     * @param throwable 异常对象
     */
    public void e(Object message, Throwable throwable) {
        if (!isEnable()) {
            return;
        }
        log(LogLevel.ERROR, message, throwable);
    }

    /**
     * 详细日志输出
     *
     * @param message message内容
     */
    public void v(Object message) {
        if (!isEnable()) {
            return;
        }
        log(LogLevel.VERBOSE, message);
    }

    /**
     * 详细日志输出
     *
     * @param message   message内容
     * @param throwable 异常对象
     */
    public void v(Object message, Throwable throwable) {
        if (!isEnable()) {
            return;
        }
        log(LogLevel.VERBOSE, message, throwable);
    }

    /**
     * log日志输出
     *
     * @param level   输出级别
     * @param message message内容
     */
    public void log(LogLevel level, Object message) {
        if (!isEnable()) {
            return;
        }
        // Passing a null throwable makes log find the caller by searching the current stack.
        log(level, message, null);
    }

    /**
     * 日志资源释放
     */
    public void onDestroy() {
        // For a base Logger these are the shared registry appenders, so destroying one logger also
        // affects every other logger that uses them.
        List<LogAppender> appenderList = getAppenderList();
        if (appenderList == null || appenderList.size() == 0) {
            return;
        }
        for (int i = 0; i < appenderList.size(); i++) {
            LogAppender appender = appenderList.get(i);
            appender.onDestory();
        }
    }

    /**
     * 是否开启日志
     */
    private boolean isEnable() {
        return LoggerConfig.isEnable();
    }

    /**
     * Returns the first frame of the current stack that is outside this class, or null.
     */
    private static StackTraceElement findCaller() {
        // The new Throwable records the current stack, and every frame whose declaring class is
        // Logger is skipped. A wrapper class around Logger would therefore be reported as the
        // caller.
        StackTraceElement[] stacks = new Throwable().getStackTrace();
        for (StackTraceElement element : stacks) {
            if (!Logger.class.getName().equals(element.getClassName())) {
                return element;
            }
        }
        return null;
    }

    /**
     * Without a throwable, the first frame outside this class is used as the caller, whichever
     * public method the call was routed through.
     */
    private void log(LogLevel level, Object message, Throwable t) {
        try {
            StackTraceElement ste = null;
            if (t == null) {
                ste = findCaller();
            } else {
                // With a throwable, frame 1 of that throwable's own trace is used. A trace with
                // one frame or fewer falls back to the first frame outside this class.
                if (t.getStackTrace() != null && t.getStackTrace().length > 1) {
                    ste = t.getStackTrace()[1];
                } else {
                    ste = findCaller();
                }
            }
            if (ste == null) {
                // When no caller frame is found, the message is dropped without any output.
                return;
            }
            ThrowableBean throwableInfo = new ThrowableBean(ste, t);
            // A null message is logged as the text "null", not rejected.
            String messageStr = message == null ? "null" : message.toString();
            LogBean logBean = buildMessage(level, messageStr, throwableInfo);
            doLogger(logBean);
        } catch (Exception ex) {
            // Any exception thrown while building or appending is reported through PrivateLogger,
            // so a log call never throws to its caller.
            PrivateLogger.error("output log error", ex);
        }
    }

    private void doLogger(LogBean logBean) {
        List<LogAppender> appenderList = getAppenderList();
        if (appenderList != null && appenderList.size() != 0) {
            for (int i = 0; i < appenderList.size(); i++) {
                LogAppender appender = appenderList.get(i);
                // Asynchronous appenders get the bean queued on LoggerThread by append name;
                // synchronous ones write on the calling thread. All appenders share the same
                // LogBean instance.
                if (appender.isAync()) {
                    LoggerThread.getInstance().appendLog(appender.getAppendName(), logBean);
                } else {
                    appender.appendLog(logBean);
                }
            }
        } else {
            PrivateLogger.error("can't find any appender please check");
        }
    }

    /**
     * Subclasses override this to choose their own appenders, as CrashLogger does.
     */
    protected List<LogAppender> getAppenderList() {
        return AppenderManager.getAppenderList();
    }

    private LogBean buildMessage(LogLevel level, String message, ThrowableBean throwableInfo) {
        LogBean logBean = new LogBean();
        logBean.className = throwableInfo.callerClass;
        logBean.level = level;
        logBean.tag = this.mTag;
        logBean.message = message;
        logBean.threadName = Thread.currentThread().getName();
        logBean.throwableInfo = throwableInfo;
        // The timestamp is taken when the bean is built, not when an asynchronous appender later
        // writes it.
        logBean.timeStamp = System.currentTimeMillis();
        return logBean;
    }

    /**
     * The text log gets "[name]-message-[k:v]", while the file writer gets the raw message and
     * map; for example, df("net", "start", "url", "x") logs "[net]-start-[url:x]".
     */
    public void df(String name, String message, Object... params) {
        Map<String, Object> paraMap = convertToMap(params);
        d("[" + name + "]-" + appendParams(message, paraMap));

        if (getLogFileWriter() != null) {
            getLogFileWriter().df(name, message, paraMap);
        }
    }

    /**
     * @param params  Map、JSONObject，或成对的String类型的name，value
     */
    public void iff(String name, String message, Object... params) {
        Map<String, Object> paraMap = convertToMap(params);
        i("[" + name + "]-" + appendParams(message, paraMap));
        if (getLogFileWriter() != null) {
            getLogFileWriter().iff(name, message, paraMap);
        }
    }

    public void wf(String name, String message, Object... params) {
        Map<String, Object> paraMap = convertToMap(params);
        w("[" + name + "]-" + appendParams(message, paraMap));

        if (getLogFileWriter() != null) {
            getLogFileWriter().wf(name, message, paraMap);
        }
    }

    public void ef(String name, String message, Object... params) {
        ef(name, message, null, params);
    }

    public void ef(String name, String message, Throwable throwable, Object... params) {
        Map<String, Object> paraMap = convertToMap(params);
        // When only a throwable is given, a map is created so its localized message can be added
        // under the key "throwable", replacing any caller value stored under that key.
        if (paraMap == null && throwable != null) {
            paraMap = new HashMap<String, Object>();
        }

        if (throwable != null) {
            // paraMap is always a new map built by convertToMap, so the Map a caller passed in is
            // not changed.
            paraMap.put("throwable", throwable.getLocalizedMessage());
        }
        e("[" + name + "]-" + appendParams(message, paraMap));

        if (getLogFileWriter() != null) {
            getLogFileWriter().ef(name, message, throwable, paraMap);
        }
    }

    public void du(String logger, String message, Object... params) {
        //输出到console和文件
        df(logger, message, params);

        //上报
        if (getLogReporter() != null) {
            // The parameters are converted again, so the reporter gets a different map object from
            // the one the file writer got.
            getLogReporter().du(logger, message, convertToMap(params));
        }
    }

    public void iu(String logger, String message, Object... params) {
        //输出到console和文件
        iff(logger, message, params);

        //上报
        if (getLogReporter() != null) {
            getLogReporter().iu(logger, message, convertToMap(params));
        }
    }

    public void wu(String logger, String message, Object... params) {
        //输出到console和文件
        wf(logger, message, params);

        //上报
        if (getLogReporter() != null) {
            getLogReporter().wu(logger, message, convertToMap(params));
        }
    }

    public void eu(String logger, String message, Object... params) {
        eu(logger, message, null, params);
    }

    public void eu(String logger, String message, Throwable throwable, Object... params) {
        //输出到console和文件
        ef(logger, message, throwable, params);

        //上报
        if (getLogReporter() != null) {
            // The map that ef built is local to ef, so this path rebuilds the map and adds the
            // "throwable" entry again.
            Map<String, Object> paraMap = convertToMap(params);
            if (paraMap == null && throwable != null) {
                paraMap = new HashMap<String, Object>();
            }

            if (throwable != null) {
                paraMap.put("throwable", throwable.getLocalizedMessage());
            }
            getLogReporter().eu(logger, message, throwable, paraMap);
        }
    }

    private ILogReporter getLogReporter() {
        return LoggerConfig.getLogReporter();
    }

    private ILogFileWriter getLogFileWriter() {
        return LoggerConfig.getLogFileWriter();
    }

    /**
     * Returns null when there are no parameters. A single Map or JSONObject is copied. Otherwise
     * the parameters are read as key/value pairs; for example, ("a", 1, "b") gives {a=1}, and the
     * missing value for "b" is logged as an error.
     */
    private static Map<String, Object> convertToMap(Object... param) {
        if (param == null || param.length == 0) {
            return null;
        }

        Map<String, Object> paramMap = new LinkedHashMap<String, Object>();
        if (param.length == 1 && param[0] instanceof Map) {
            paramMap.putAll(convertMapToLinkedMap((Map) param[0]));
            return paramMap;
        } else if (param.length == 1 && param[0] instanceof JSONObject) {
            paramMap.putAll(convertJsonToLinkMap((JSONObject) param[0]));
            return paramMap;
        }

        for (int i = 0; i < param.length; i++) {
            if (!(param[i] instanceof String)) {
                // A key that is not a String is only logged; it is not skipped, and it becomes
                // text when it is stored.
                Log.e("log", "Key must be String type");
            }

            // The increment inside the index moves i to the value, and the loop's own increment
            // then moves it to the next key.
            Object key = param[i++];
            if (i >= param.length) {
                Log.e("log", "params length is invalid, length:" + param.length);
                break;
            }
            Object value = param[i];

            // A pair whose key or value is null is skipped, and the following pairs are still
            // read.
            if (key == null || value == null) {
                continue;
            }
            // When a key repeats, the later value wins but the entry keeps the position of its
            // first insertion.
            paramMap.put("" + key, value);
        }

        return paramMap;
    }

    private String appendParams(String message, Map<String, Object> paramMap) {
        // With no parameters the message is returned unchanged, without the "-[...]" suffix.
        if (paramMap == null || paramMap.size() == 0) {
            return message;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(message);
        sb.append("-[");
        for (String key : paramMap.keySet()) {
            sb.append(key + ":" + paramMap.get(key) + ",");
        }
        // Removes the trailing comma; for example, {a=1, b=2} gives "msg-[a:1,b:2]".
        String result = sb.substring(0, sb.length() - 1);
        return result + "]";
    }

    private static LinkedHashMap convertJsonToLinkMap(JSONObject jsonObj) {
        if (jsonObj == null || jsonObj.length() == 0) {
            return new LinkedHashMap();
        }

        LinkedHashMap map = new LinkedHashMap();
        Iterator ite = jsonObj.keys();
        List<String> keyArray = new ArrayList<String>();
        while (ite.hasNext()) {
            String key = (String) ite.next();
            keyArray.add(key);
        }

        // The keys are sorted so the output order is the same however the JSONObject iterates
        // them.
        Collections.sort(keyArray);

        for (String key : keyArray) {
            Object value = jsonObj.opt(key);
            // Entries with empty keys are dropped. opt returns null only for a missing key, so an
            // explicit JSONObject.NULL value is kept.
            if (TextUtils.isEmpty(key) || value == null) {
                continue;
            }
            map.put(key, value);
        }
        return map;
    }


    private static LinkedHashMap convertMapToLinkedMap(Map map) {
        // A LinkedHashMap is returned as it is, so its insertion order is kept; convertToMap still
        // copies it into a new map.
        if (map instanceof LinkedHashMap) {
            return (LinkedHashMap) map;
        }

        if (map == null) {
            return new LinkedHashMap();
        }

        LinkedHashMap linkMap = new LinkedHashMap();

        // Other maps are reordered by sorted key, so the log output is stable.
        List<String> keyArray = new ArrayList<String>(map.keySet());
        Collections.sort(keyArray);

        for (String key : keyArray) {
            Object value = map.get(key);
            linkMap.put(key, value);
        }

        return linkMap;
    }

    public static File[] searchLogFiles() {
        // The root path is null when no context is set, the storage is not mounted, or the write
        // permission is missing; each of these cases returns null.
        String rootPath = LoggerConfig.getRootLogPath();
        if(TextUtils.isEmpty(rootPath)){
            return  null;
        }

        File root = new File(rootPath);
        if( root.exists() ){
            return root.listFiles();
        }
        return null;
    }
}
