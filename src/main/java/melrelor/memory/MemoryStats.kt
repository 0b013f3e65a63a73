/*
 * Reads the current process's memory sizes and thread count from /proc/<pid>/status, converts the
 * kB figures to MB and builds a pipe-separated report string from them. collect() reads the file
 * through readFile, extracts the numbers with parseValues, passes the resulting map to each
 * registered listener, and then formats and logs it. getProcessMemory() follows the same
 * read-and-parse path for VmRSS alone, without notifying listeners or logging. Listeners are kept
 * in one list on the companion, so a registration lasts until removeListener is called.
 */
package melrelor.memory

import android.os.Build
import android.os.Process
import android.text.TextUtils
import com.dalririo.android.lib.sentry.Sentry
import melrelor.util5.SentryLog
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile
import java.util.regex.Matcher
import java.util.regex.Pattern

class MemoryStats  {

    /**
     * Receives the map parsed by collect(). The report string is built from that same map instance
     * afterwards, so any change a listener makes to it shows up in the returned text.
     */
    interface MemoryListener {
        fun onStats(stats: HashMap<String, Float>)
    }

    companion object Reader {
        const val VM_SIZE = "VmSize"
        const val VM_PEAK = "VmPeak"
        const val VM_RSS = "VmRSS"
        const val VM_DATA = "VmData"
        const val THREADS = "Threads"

        private var listeners: ArrayList<MemoryListener> = ArrayList()

        val reader: Reader
            get() = this

        /** The process's memory and thread figures as collect() formats them, for reports. */
        fun readProcessInfo(): String = collect()

        /**
         * Reads memory and thread figures from /proc/<pid>/status, notifies the listeners
         * and returns them as "key=value|" pairs.
         */
        fun collect(): String {
            try {
                if (Sentry.isStarted()) {
                    return ""
                }
                // Below Lollipop nothing is read, and the method falls through to return the empty
                // string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val vmStatusFile = File("/proc/" + Process.myPid() + "/status")
                    val statusStr = readFile(vmStatusFile.absolutePath)
                    val list: MutableList<String>? = ArrayList()
                    list?.add(VM_SIZE)
                    list?.add(VM_PEAK)
                    list?.add(VM_RSS)
                    list?.add(VM_DATA)
                    list?.add(THREADS)
                    val builder = StringBuilder()
                    // parseValues returns null only when the status text is empty, e.g. when the
                    // file could not be opened. In that case no listener is called and the message
                    // is empty.
                    val stats = parseValues(list, statusStr)
                    if (null != stats) {
                        if (null != listeners) {
                            for (l in listeners) {
                                l.onStats(stats)
                            }
                        }
                        // HashMap order is not fixed, so the pairs can come out in any order, e.g.
                        // VmRSS=200.0MB|Threads=42.0|. Threads is written without a unit, and
                        // every other value gets MB.
                        for (k in stats.entries) {
                            if (k.key == THREADS) {
                                builder.append(k.key).append("=").append(k.value).append("|")
                            } else {
                                builder.append(k.key).append("=").append("" + k.value + "MB")
                                    .append("|")
                            }
                        }
                    }
                    val msg = builder.toString()
                    SentryLog.info(msg)
                    return msg
                }
            } catch (th: Throwable) {
                // Any failure, including one thrown by a listener, is printed and leads to the
                // empty string returned below.
                th.printStackTrace()
            }
            return ""
        }

        /** The process's resident memory (VmRSS) in MB, 0 when /proc cannot be read. */
        @JvmStatic
        fun getProcessMemory(): Float {
            val status = readFile("/proc/" + Process.myPid() + "/status")
            return parseValues(listOf(VM_RSS), status)?.get(VM_RSS) ?: 0f
        }

        fun addListener(vmSizeListener: MemoryListener) {
            listeners.add(vmSizeListener)
        }

        fun removeListener(vmSizeListener: MemoryListener) {
            listeners.remove(vmSizeListener)
        }

        /**
         * Returns the file's lines, each ended with CRLF. If opening or reading fails, it returns
         * whatever was read so far, which is often empty. An empty path returns the empty string
         * at once.
         */
        private fun readFile(path: String): String? {
            var fr: RandomAccessFile? = null
            if (TextUtils.isEmpty(path)) {
                return ""
            }
            val builder = StringBuilder()
            try {
                fr = RandomAccessFile(path, "r")
                var tmp: String? = fr.readLine()
                while (null != tmp) {
                    builder.append(tmp).append("\r\n")
                    tmp = fr.readLine()
                }
            } catch (ignore: FileNotFoundException) {
                ignore.printStackTrace()
            } catch (ignore: IOException) {
                ignore.printStackTrace()
            } finally {
                try {
                    fr?.close()
                } catch (ignore: IOException) {
                    ignore.printStackTrace()
                }
            }
            return builder.toString()
        }

        private fun parseValues(keys: List<String>?, text: String?): HashMap<String, Float>? {
            if (null == keys || TextUtils.isEmpty(text)) {
                return null
            }
            val stats: HashMap<String, Float> = HashMap()
            val lines = text?.let {
                // Splitting on LF leaves the CR that readFile adds at each line end, but the digit
                // search ignores it.
                text?.split("\n")
            }
            for (key in keys) {
                try {
                    // The first line containing the key is used, and the first run of digits in it
                    // becomes the value, e.g. VmRSS:   204800 kB gives 204800. If no line matches,
                    // target is null, matcher() throws, and the catch leaves that key out of the
                    // map.
                    val target: String? = lines?.firstOrNull { s -> s.contains(key) }
                    val matcher: Matcher = Pattern.compile("\\d+").matcher(target)
                    if (matcher.find()) {
                        val value = matcher.group(0)
                        if (key == THREADS) {
                            stats.put(key, value.toFloat())
                        } else {
                            // For example, 204800 kB / 1024 = 200.0 MB. A figure too large for Int
                            // fails to parse and is stored as 0.
                            try {
                                // memory values are given in kB, stored in MB
                                stats.put(key, value.toInt() / 1024f)
                            } catch (e: Exception) {
                                e.printStackTrace()
                                stats.put(key, 0f)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return stats
        }
    }
}
