/*
 * Reads and writes string and boolean values in one preferences file named "wdbuyer", obtained
 * through StorageManager and cached by name. With a null context, reads return "" or false and
 * writes are dropped.
 */
package com.jalnelix.android.wdb.ar.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.collection.ArrayMap;

import com.fenvolin.lib.storage.StorageManager;

public class PrefsHelper {
	
	/**
	 * Read and written only inside the synchronized static methods, so the class lock guards it.
	 */
	private static final ArrayMap<String, SharedPreferences>
			PREFS_CACHE = new ArrayMap<>(1);

	private static synchronized SharedPreferences getDefaultPrefs(Context context) {
		return getPrefs(context, "wdbuyer");
	}

	/**
	 * The first call for a name creates the instance from the given context, and later calls
	 * return the cached one whatever context they pass.
	 */
	private static synchronized SharedPreferences getPrefs(Context context, String name) {
		SharedPreferences prefs = PREFS_CACHE.get(name);
		if (prefs == null) {
			prefs = StorageManager.getInstance().getSharedPreferences(context, name, Context.MODE_PRIVATE, true);
			PREFS_CACHE.put(name, prefs);
		}
		return prefs;
	}

	public static String getString(Context context, String key) {
		if (context != null) {
			SharedPreferences prefs = getDefaultPrefs(context);
			// A missing key reads as "".
			return prefs.getString(key, "");
		} else {
			return "";
		}
	}

	public static void putString(Context context, String key, String value) {
		if (context != null) {
			SharedPreferences preferences = getDefaultPrefs(context);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString(key, value);
			// apply updates the in-memory values at once and writes to disk later, so a read right
			// after sees the new value.
			editor.apply();
		}
	}

	public static boolean getBoolean(Context context, String key) {
		if (context != null) {
			SharedPreferences prefs = getDefaultPrefs(context);
			return prefs.getBoolean(key, false);
		} else {
			return false;
		}
	}

	public static void putBoolean(Context context, String key, boolean value) {
		if (context != null) {
			SharedPreferences preferences = getDefaultPrefs(context);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putBoolean(key, value);
			editor.apply();
		}
	}
}
