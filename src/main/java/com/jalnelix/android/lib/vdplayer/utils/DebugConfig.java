/*
 * Reads three Android system properties once, on an I/O executor thread started when the class
 * loads, and caches each as a boolean flag that the static getters return. Until that task
 * finishes, every flag keeps its false default, so early callers see false. setDebug can change
 * the debug flag, but a read that finishes later may overwrite it. printStack and LogI write to
 * the log only when their flag is set.
 */
package com.jalnelix.android.lib.vdplayer.utils;

import android.util.Log;

import com.jalnelix.android.lib.executor.VExecutorManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 动态配置：
 *
 * <p> 命令行adb开启
 * adb shell getprop debug.sdk.vdb_player
 * adb shell setprop debug.sdk.vdb_player true
 * </p>
 *
 *
 * <p>
 *     关闭预加载：
 *     adb shell setprop debug.sdk.close_preload true
 * </p>
 *
 */

public class DebugConfig {

    private static final String KEY_OPEN_SDK_DEBUG = "debug.sdk.vdb_player";
    private static final String KEY_CLOSE_PRELOAD_DEBUG = "debug.sdk.close_preload";
    private static final String KEY_OPEN_STACK_DEBUG = "debug.sdk.open_stack";

    /**
     * Volatile so that values written by the background read become visible to callers on other
     * threads.
     */
    private static volatile boolean needDebug = false;
    private static volatile boolean closePreload = false;
    private static volatile boolean needOpenStack = false;

    public static final String TAG ="DebugConfig";

    static {
        VExecutorManager.INSTANCE.io().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // SystemProperties is reached through reflection, and any of the caught
                    // failures only prints a stack trace. All reads happen before any flag is
                    // assigned, so a failure leaves every flag unchanged.
                    Class<?> pClass = Class.forName("android.os.SystemProperties");
                    Method method = pClass.getMethod("get", String.class);
                    // The receiver is null because get is a static method.
                    Object sdkDebug = method.invoke(null, KEY_OPEN_SDK_DEBUG);
                    Log.i(TAG," debug sdk: " +sdkDebug);
                    Object closePreDebug = method.invoke(null, KEY_CLOSE_PRELOAD_DEBUG);
                    Object openStackStr = method.invoke(null, KEY_OPEN_STACK_DEBUG);
                    Log.i(TAG," close preload: " +closePreDebug);
                    Log.i(TAG," open stack str: " +openStackStr);

                    if (sdkDebug instanceof String) {
                        String isDebug = (String) sdkDebug;
                        // Only the exact lowercase string true turns a flag on; an empty value,
                        // TRUE or 1 sets it to false.
                        needDebug = Boolean.TRUE.toString().equals(isDebug);
                    }
                    if (closePreDebug instanceof String) {
                        closePreload = Boolean.TRUE.toString().equals(closePreDebug);
                    }
                    if (openStackStr instanceof String) {
                        needOpenStack = Boolean.TRUE.toString().equals(openStackStr);
                    }

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        });


    }




    public static boolean isDebug() {
        return needDebug;
    }

    public static boolean debugClosePreloadData() {
        return closePreload;
    }

    public static boolean needOpenStack() {
        return needOpenStack;
    }

    public static void setDebug(boolean debug) {
        needDebug = debug;
    }

    public static void printStack(String tag){

        if (needOpenStack()) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriterprint = new PrintWriter(stringWriter);
            // A new, unthrown Exception captures the current call stack. It is printed into the
            // StringWriter so the whole trace goes out as a single log message.
            new Exception().printStackTrace(printWriterprint);
            printWriterprint.flush();
            Log.i(tag, stringWriter.toString());
        }

    }

    /**
     * Logs at info level only while the debug flag is on; otherwise the message is dropped.
     */
    public static void LogI(String tag, String msg){
        if (isDebug()) {
            Log.i(tag, msg);
        }
    }
}
