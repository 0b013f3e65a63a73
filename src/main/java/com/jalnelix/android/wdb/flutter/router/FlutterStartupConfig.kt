/*
 * Counts framework starts, Dart starts and native crashes per app version in a private
 * SharedPreferences file, and derives safeMode from those counts. Each kind is a LaunchRecord that
 * is loaded in init and is then incremented and committed by its record method. After loading and
 * after each record, safeMode becomes true when any record has gone past its limit for the current
 * version.
 */
package com.jalnelix.android.wdb.flutter.router

import android.content.Context
import android.content.SharedPreferences
import kotlin.math.min
import kotlin.math.sign

class FlutterStartupConfig(private val appContext: Context) {

    /**
     * One persisted counter: the version it was last written under, how often it was recorded for
     * that version, and maxTimes as the allowed count.
     */
    class LaunchRecord(val versionKey: String,
                       val timesKey: String,
                       val currentVersion: String,
                       val maxTimes: Int
    ) {
        var storedVersion: String? = null

        var launchTimes: Int = 0

        /**
         * Missing keys keep the in-memory defaults, so a fresh install has no version and a count
         * of zero.
         */
        fun load(sp: SharedPreferences) {
            storedVersion = sp.getString(versionKey, storedVersion)
            launchTimes = sp.getInt(timesKey, launchTimes)
        }

        fun recordLaunch(sp: SharedPreferences) {
            // reset when version changed
            if (storedVersion != currentVersion && launchTimes != 0) {
                // A count left over from another version starts over, so the first record under a
                // new version ends at 1.
                launchTimes = 0
            }
            launchTimes += 1
            storedVersion = currentVersion
            // commit writes synchronously, so the new count is stored before the caller continues.
            sp.edit().putString(versionKey, storedVersion).putInt(timesKey, launchTimes).commit()
        }

        /**
         * With no stored version, "7" is compared against "" as text, which gives 1, so nothing
         * counts as exceeded. Once stored equals current the result is 0, and the count is checked
         * against maxTimes.
         */
        fun isExceeded(): Boolean {
            // only counts while the stored version is not older than the current one
            return if (compareVersions(currentVersion, storedVersion ?: "") <= 0) {
                launchTimes > maxTimes
            } else {
                false
            }
        }

        // Compare <Int.Int.Int.Int-SNAPSHOT> format version strings.
        private fun compareVersions(v1: String, v2: String): Int {
            val arr1 = v1.split('.')
            val arr2 = v2.split('.')
            for (i in 0 until min(arr1.size, arr2.size)) {
                val r = compareSegments(arr1[i], arr2[i])
                if (r != 0) return r
            }
            return if (v1.length < v2.length) -1 else if (v1.length > v2.length) 1 else 0
        }

        private fun compareSegments(s1: String, s2: String): Int {
            return try {
                // A segment that is still not an integer throws, and the pair is then compared as
                // text, reduced to -1, 0 or 1.
                Integer.parseInt(s1.replace("-SNAPSHOT", "")).compareTo(Integer.parseInt(s2.replace("-SNAPSHOT", "")))
            } catch (e: Throwable) {
                s1.compareTo(s2).sign
            }
        }

    }

    private val frameworkRecord: LaunchRecord
    private val dartRecord: LaunchRecord
    private val nativeCrashRecord: LaunchRecord

    var safeMode: Boolean = false
        private set

    init {
        val sp = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
        // Framework and native-crash records exceed on their fourth record under this version; the
        // Dart record, with maxTimes 0, exceeds on its first.
        frameworkRecord = LaunchRecord(frameworkKey, frameworkTimesKey, currentVersion, 3)
        frameworkRecord.load(sp)
        dartRecord = LaunchRecord(dartKey, dartTimesKey, currentVersion, 0)
        dartRecord.load(sp)
        nativeCrashRecord = LaunchRecord(nativeCrashKey, nativeCrashTimesKey, currentVersion, 3)
        nativeCrashRecord.load(sp)
        updateSafeMode()
    }

    /**
     * Synchronized so the read, increment and write of a counter and the safeMode update don't
     * interleave across threads.
     */
    @Synchronized
    fun recordNativeCrash() {
        nativeCrashRecord.recordLaunch(appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE))
        updateSafeMode()
    }

    @Synchronized
    fun recordFrameworkStart() {
        frameworkRecord.recordLaunch(appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE))
        updateSafeMode()
    }

    @Synchronized
    fun recordDartStart() {
        dartRecord.recordLaunch(appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE))
        updateSafeMode()
    }

    private fun updateSafeMode() {
        safeMode = dartRecord.isExceeded() || frameworkRecord.isExceeded() || nativeCrashRecord.isExceeded()
    }

    companion object {
        private const val prefsName = "com.jalnelix.android.wdb.flutter.router.FlutterStartupConfig"

        private const val frameworkKey = "framework"
        private const val frameworkTimesKey = "framework_times"
        private const val dartKey = "dart"
        private const val dartTimesKey = "dart_times"
        private const val nativeCrashKey = "native_crash"
        private const val nativeCrashTimesKey = "native_crash_times"

        private const val currentVersion = "7.9.65.0"
    }
}
