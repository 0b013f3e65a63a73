/*
 * Wraps Android SharedPreferences with overload chains for strings, ints, longs, floats and
 * booleans. Each short overload fills in the file name, flags or default and forwards to the
 * fullest overload of its type, which opens the file and reads or writes one key. Without a file
 * name, the file is the package name plus .sentry; without flags, it is 0, private mode.
 */
package framework.util3

import android.content.Context

internal class SharedPrefs {
    companion object {
        fun putString(context: Context, key: String?, value: String?): Boolean {
            // Flags 0 is Context.MODE_PRIVATE, so only this app can read the file.
            return putString(context, key, value, 0)
        }

        fun putString(context: Context, key: String?, value: String?, flags: Int): Boolean {
            return putString(context, getPrefsName(context), key, value, flags)
        }

        fun putString(context: Context, prefsName: String?, key: String?, value: String?, flags: Int): Boolean {
            // Passing a null value removes the key.
            val edit = context.getSharedPreferences(prefsName, flags).edit()
            edit.putString(key, value)
            // commit writes to disk on the calling thread and returns whether the write succeeded,
            // so a caller on the main thread blocks until it finishes.
            return edit.commit()
        }

        fun getString(context: Context, key: String?): String? {
            // A missing key reads as null.
            return getString(context, key, null)
        }

        fun getString(context: Context, key: String?, defaultValue: String?): String? {
            return getString(context, getPrefsName(context), key, 0, defaultValue)
        }

        fun getString(context: Context?, prefsName: String?, key: String?, flags: Int): String? {
            // With a non-null context, a missing key reads as null here too.
            return getString(context, prefsName, key, flags, null)
        }

        fun getString(context: Context?, prefsName: String?, key: String?, flags: Int, defaultValue: String?): String? {
            // With a null context, no file is opened and the result is an empty string, not
            // defaultValue.
            var strValue: String? = ""
            if (context != null) {
                val sp = context.getSharedPreferences(prefsName, flags)
                if (sp != null) {
                    strValue = sp.getString(key, defaultValue)
                }
            }

            return strValue
        }

        fun putInt(context: Context, key: String?, value: Int): Boolean {
            return putInt(context, key, value, 0)
        }

        fun putInt(context: Context, key: String?, value: Int, flags: Int): Boolean {
            return putInt(context, getPrefsName(context), key, value, flags)
        }

        fun putInt(context: Context, prefsName: String?, key: String?, value: Int, flags: Int): Boolean {
            // Each put opens its own editor and commits one key, so writing several keys costs one
            // disk write each.
            val edit = context.getSharedPreferences(prefsName, flags).edit()
            edit.putInt(key, value)
            return edit.commit()
        }

        fun getInt(context: Context, key: String?): Int {
            // A missing key reads as -1, which cannot be told apart from a stored -1.
            return getInt(context, key, -1)
        }

        fun getInt(context: Context, key: String?, defaultValue: Int): Int {
            return getInt(context, getPrefsName(context), key, defaultValue)
        }

        fun getInt(context: Context, prefsName: String?, key: String?, defaultValue: Int): Int {
            return getInt(context, prefsName, key, 0, defaultValue)
        }

        fun getInt(context: Context, prefsName: String?, key: String?, flags: Int, defaultValue: Int): Int {
            // If the key holds a value of another type, SharedPreferences throws
            // ClassCastException rather than returning the default.
            return context.getSharedPreferences(prefsName, flags).getInt(key, defaultValue)
        }

        fun putLong(context: Context, key: String?, value: Long): Boolean {
            return putLong(context, key, value, 0)
        }

        fun putLong(context: Context, key: String?, value: Long, flags: Int): Boolean {
            return putLong(context, getPrefsName(context), key, value, flags)
        }

        fun putLong(context: Context, prefsName: String?, key: String?, value: Long, flags: Int): Boolean {
            val edit = context.getSharedPreferences(prefsName, flags).edit()
            edit.putLong(key, value)
            return edit.commit()
        }

        fun getLong(context: Context, key: String?): Long {
            // A missing key reads as -1L, as with getInt.
            return getLong(context, key, -1L)
        }

        fun getLong(context: Context, key: String?, defaultValue: Long): Long {
            return getLong(context, getPrefsName(context), key, 0, defaultValue)
        }

        fun getLong(context: Context, prefsName: String?, key: String?, flags: Int): Long {
            return getLong(context, prefsName, key, flags, -1L)
        }

        fun getLong(context: Context, prefsName: String?, key: String?, flags: Int, defaultValue: Long): Long {
            return context.getSharedPreferences(prefsName, flags).getLong(key, defaultValue)
        }

        fun putFloat(context: Context, key: String?, value: Float): Boolean {
            return putFloat(context, key, value, 0)
        }

        fun putFloat(context: Context, key: String?, value: Float, flags: Int): Boolean {
            return putFloat(context, getPrefsName(context), key, value, flags)
        }

        fun putFloat(context: Context, prefsName: String?, key: String?, value: Float, flags: Int): Boolean {
            val edit = context.getSharedPreferences(prefsName, flags).edit()
            edit.putFloat(key, value)
            return edit.commit()
        }

        fun getFloat(context: Context, key: String?): Float {
            // A missing key reads as -1.0f.
            return getFloat(context, key, -1.0f)
        }

        fun getFloat(context: Context, key: String?, defaultValue: Float): Float {
            return getFloat(context, getPrefsName(context), key, 0, defaultValue)
        }

        fun getFloat(context: Context, prefsName: String?, key: String?, flags: Int): Float {
            // Without a default, this overload also reads a missing key as -1.0f.
            return getFloat(context, prefsName, key, flags, -1.0f)
        }

        fun getFloat(context: Context, prefsName: String?, key: String?, flags: Int, defaultValue: Float): Float {
            return context.getSharedPreferences(prefsName, flags).getFloat(key, defaultValue)
        }

        fun putBoolean(context: Context, key: String?, value: Boolean): Boolean {
            return putBoolean(context, key, value, 0)
        }

        fun putBoolean(context: Context, key: String?, value: Boolean, flags: Int): Boolean {
            return putBoolean(context, getPrefsName(context), key, value, flags)
        }

        fun putBoolean(context: Context, prefsName: String?, key: String?, value: Boolean, flags: Int): Boolean {
            val edit = context.getSharedPreferences(prefsName, flags).edit()
            edit.putBoolean(key, value)
            return edit.commit()
        }

        fun getBoolean(context: Context, key: String?): Boolean {
            // A missing key reads as false.
            return getBoolean(context, key, false)
        }

        fun getBoolean(context: Context, key: String?, defaultValue: Boolean): Boolean {
            // Goes straight to the file instead of through the longer overloads, with the same
            // result: default name and flags 0.
            return context.getSharedPreferences(getPrefsName(context), 0).getBoolean(key, defaultValue)
        }

        fun getBoolean(context: Context, prefsName: String?, key: String?, defaultValue: Boolean): Boolean {
            return getBoolean(context, prefsName, key, defaultValue, 0)
        }

        /**
         * Here the flags come last, after defaultValue, unlike in the other types' full overloads.
         */
        fun getBoolean(context: Context, prefsName: String?, key: String?, defaultValue: Boolean, flags: Int): Boolean {
            return context.getSharedPreferences(prefsName, flags).getBoolean(key, defaultValue)
        }

        private fun getPrefsName(context: Context): String {
            // For a package com.example.app, the file is named com.example.app.sentry. Every
            // overload without prefsName shares this one file.
            return context.packageName + ".sentry"
        }
    }
}
