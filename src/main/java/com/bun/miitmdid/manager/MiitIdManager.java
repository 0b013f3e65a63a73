/*
 * Static, process-wide state for four identifier strings, a supplier, a handler thread with its
 * handler, and three loggers. Every method except the private constructor is native, so this class
 * itself only declares signatures and holds fields.
 */
package com.bun.miitmdid.manager;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class MiitIdManager {
	/**
	 * Shared monitor object, static like every other field, so one copy serves all callers in the
	 * process.
	 */
	private static Object lock = new Object();
	private static Context context;
	private static boolean initialized;
	private static IdProvider supplier;
	private static HandlerThread handlerThread;
	private static Handler handler;
	private static MiitIdManager instance;
	private static String oaidValue;
	private static String vaidValue;
	private static String aaidValue;
	private static String udidValue;
	private static Logger errorLogger;
	private static Logger debugLogger;
	private static Logger idLogger;


	/**
	 * Private and empty, so other classes cannot construct the class directly.
	 */
	private MiitIdManager() {}

	public static native MiitIdManager a(Context context);

	public static native String a(String property, String defaultValue);

	private static native void a(Context context, int level, String message);

	private native void b(int level, String message);

	static native IdProvider access$13000();

	static native String access$13200(String value);

	static native Object access$13400();

	public static native void e();

	private static native void f();

	public native String a();

	public native void a(int level, String message);

	public native String a(String id);

	public native String b(String key);

	public native boolean b();
}
