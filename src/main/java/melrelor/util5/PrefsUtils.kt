/*
 * Typed read and write helpers over SharedPreferences for String, Boolean, Int, Long and Float.
 * Each type has a chain of overloads: the shorter forms fill in the file name from
 * getSharedPrefsName and MODE_PRIVATE, then forward to a full form that takes both. Setters write
 * one key and commit synchronously, returning whether the write was saved. Getters return the
 * given default, or a fixed per-type default, when the key is absent. Reading a key as a different
 * type from the one stored throws ClassCastException from SharedPreferences.
 */
package melrelor.util5

import android.content.Context

class PrefsUtils {

    companion object PrefsHelper {
        fun setString(context: Context, key: String?, value: String?): Boolean {
            // Writes to this package's default file in MODE_PRIVATE.
            return setString(context, key, value, Context.MODE_PRIVATE)
        }

        fun setString(
            context: Context,
            key: String?,
            value: String?,
            mode: Int
        ): Boolean {
            return setString(context, getSharedPrefsName(context), key, value, mode)
        }

        /**
         * commit() writes to disk on the calling thread and returns false if the write failed. A
         * null value removes the key, as Editor.putString does.
         */
        fun setString(
            context: Context,
            prefsName: String?,
            key: String?,
            value: String?,
            mode: Int
        ): Boolean {
            // Every call looks up the SharedPreferences instance by name, so setters and getters
            // that use the same name and mode share one file.
            val editor = context.getSharedPreferences(prefsName, mode).edit()
            editor.putString(key, value)
            return editor.commit()
        }


        /**
         * Returns null when the key is absent.
         */
        fun getString(context: Context, key: String?): String? {
            return getString(context, key, null)
        }

        fun getString(context: Context, key: String?, defValue: String?): String? {
            return getString(
                context,
                getSharedPrefsName(context),
                key,
                Context.MODE_PRIVATE, defValue
            )
        }

        /**
         * Returns null when the key is absent.
         */
        fun getString(
            context: Context?,
            prefsName: String?,
            key: String?,
            mode: Int
        ): String? {
            return getString(context, prefsName, key, mode, null)
        }

        /**
         * With a null context no file is opened, and the result is the empty string rather than
         * defValue. Otherwise a missing key yields defValue.
         */
        fun getString(
            context: Context?,
            prefsName: String?,
            key: String?,
            mode: Int, defValue: String?
        ): String? {
            var value: String? = ""
            if (context != null) {
                val iPrefs = context.getSharedPreferences(prefsName, mode)
                if (iPrefs != null) {
                    value = iPrefs.getString(key, defValue)
                }
            }
            return value
        }

        fun setBoolean(context: Context, key: String?, value: Boolean): Boolean {
            return setBoolean(context, key, value, Context.MODE_PRIVATE)
        }

        fun setBoolean(
            context: Context,
            key: String?,
            value: Boolean,
            mode: Int
        ): Boolean {
            return setBoolean(context, getSharedPrefsName(context), key, value, mode)
        }


        fun setBoolean(
            context: Context,
            prefsName: String?,
            key: String?,
            value: Boolean,
            mode: Int
        ): Boolean {
            val editor = context.getSharedPreferences(prefsName, mode).edit()
            editor.putBoolean(key, value)
            return editor.commit()
        }

        /**
         * Here the fourth argument is the default returned for a missing key, not a value to
         * store. The file is opened in MODE_PRIVATE.
         */
        fun getBoolean(
            context: Context,
            prefsName: String?,
            key: String?,
            value: Boolean
        ): Boolean {
            return getBoolean(context, prefsName, key, value, Context.MODE_PRIVATE)
        }

        /**
         * A missing key reads as false.
         */
        fun getBoolean(context: Context, key: String?): Boolean {
            return getBoolean(context, key, false)
        }

        fun getBoolean(
            context: Context,
            key: String?,
            defValue: Boolean
        ): Boolean {
            // Reads the default file in MODE_PRIVATE directly, instead of going through the full
            // overload.
            return context.getSharedPreferences(
                getSharedPrefsName(context),
                Context.MODE_PRIVATE
            ).getBoolean(
                key, defValue
            )
        }

        /**
         * Takes mode last, after defValue. The full getString, getInt, getLong and getFloat all
         * take mode before the default.
         */
        fun getBoolean(
            context: Context, prefsName: String?, key: String?, defValue: Boolean,
            mode: Int
        ): Boolean {
            return context.getSharedPreferences(prefsName, mode)
                .getBoolean(key, defValue)
        }

        fun setInt(context: Context, key: String?, value: Int): Boolean {
            return setInt(context, key, value, Context.MODE_PRIVATE)
        }

        fun setInt(context: Context, key: String?, value: Int, mode: Int): Boolean {
            return setInt(context, getSharedPrefsName(context), key, value, mode)
        }

        fun setInt(
            context: Context,
            prefsName: String?,
            key: String?,
            value: Int,
            mode: Int
        ): Boolean {
            val editor = context.getSharedPreferences(prefsName, mode).edit()
            editor.putInt(key, value)
            return editor.commit()
        }

        /**
         * A missing key reads as -1, so a stored -1 cannot be told apart from an absent key.
         */
        fun getInt(context: Context, key: String?): Int {
            return getInt(context, key, -1)
        }

        fun getInt(context: Context, key: String?, defValue: Int): Int {
            return getInt(
                context, getSharedPrefsName(context), key, defValue
            )
        }

        fun getInt(
            context: Context, prefsName: String?, key: String?, defValue: Int
        ): Int {
            return getInt(
                context, prefsName, key, Context.MODE_PRIVATE, defValue
            )
        }

        fun getInt(
            context: Context, prefsName: String?, key: String?, mode: Int, defValue: Int
        ): Int {
            return context.getSharedPreferences(
                prefsName,
                mode
            ).getInt(key, defValue)
        }

        fun setLong(context: Context, key: String?, value: Long): Boolean {
            return setLong(context, key, value, Context.MODE_PRIVATE)
        }

        fun setLong(
            context: Context,
            key: String?,
            value: Long,
            mode: Int
        ): Boolean {
            return setLong(context, getSharedPrefsName(context), key, value, mode)
        }

        fun setLong(
            context: Context,
            prefsName: String?,
            key: String?,
            value: Long,
            mode: Int
        ): Boolean {
            val editor = context.getSharedPreferences(prefsName, mode).edit()
            editor.putLong(key, value)
            return editor.commit()
        }

        /**
         * A missing key reads as -1, the same as a stored -1.
         */
        fun getLong(context: Context, key: String?): Long {
            return getLong(context, key, -1)
        }

        fun getLong(context: Context, key: String?, defValue: Long): Long {
            return getLong(
                context, getSharedPrefsName(context), key, Context.MODE_PRIVATE, defValue
            )
        }

        /**
         * The mode is passed in, but the default is fixed at -1.
         */
        fun getLong(
            context: Context, prefsName: String?, key: String?, mode: Int
        ): Long {
            return getLong(context, prefsName, key, mode, -1)
        }

        fun getLong(
            context: Context, prefsName: String?, key: String?, mode: Int,
            defValue: Long
        ): Long {
            return context.getSharedPreferences(
                prefsName,
                mode
            ).getLong(key, defValue)
        }

        fun setFloat(context: Context, key: String?, value: Float): Boolean {
            return setFloat(context, key, value, Context.MODE_PRIVATE)
        }

        fun setFloat(
            context: Context,
            key: String?,
            value: Float,
            mode: Int
        ): Boolean {
            return setFloat(context, getSharedPrefsName(context), key, value, mode)
        }

        fun setFloat(
            context: Context,
            prefsName: String?,
            key: String?,
            value: Float,
            mode: Int
        ): Boolean {
            val editor = context.getSharedPreferences(prefsName, mode).edit()
            editor.putFloat(key, value)
            return editor.commit()
        }

        /**
         * A missing key reads as -1f.
         */
        fun getFloat(context: Context, key: String?): Float {
            return getFloat(context, key, -1f)
        }

        fun getFloat(context: Context, key: String?, defValue: Float): Float {
            return getFloat(
                context, getSharedPrefsName(context), key, Context.MODE_PRIVATE, defValue
            )
        }

        fun getFloat(
            context: Context, prefsName: String?, key: String?, mode: Int
        ): Float {
            return getFloat(context, prefsName, key, mode, -1f)
        }

        fun getFloat(
            context: Context, prefsName: String?, key: String?, mode: Int,
            defValue: Float
        ): Float {
            return context.getSharedPreferences(
                prefsName, mode
            ).getFloat(key, defValue)
        }

        /**
         * Every overload without a file name uses this file, e.g. package a.b gives the file
         * a.b.sentry.
         */
        private fun getSharedPrefsName(context: Context): String {
            return context.packageName + ".sentry"
        }

    }

}
