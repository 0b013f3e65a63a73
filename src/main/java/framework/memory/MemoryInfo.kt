/*
 * Samples this process's memory figures and thread count from the kernel's per-process status
 * file. It passes them as a map to registered listeners and returns them as one logged text line.
 * collectVmSize drives the path: readFile loads the file, parseVmValues takes one number per
 * wanted line, then listeners are called and the string is built. The listener list is shared
 * companion state, guarded by synchronizing on the list itself.
 */
package framework.memory

import android.os.Build
import android.os.Process
import android.text.TextUtils
import framework.util3.Sentry
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile
import java.util.regex.Pattern

class MemoryInfo {
    interface VmSizeListener {
        fun onUpdate(values: HashMap<String, Float>?)
    }

    companion object {
        const val KEY_VM_SIZE = "VmSize"
        const val KEY_VM_PEAK = "VmPeak"
        const val KEY_VM_RSS = "VmRSS"
        const val KEY_VM_DATA = "VmData"
        const val KEY_THREADS = "Threads"
        /**
         * Guarded by its own monitor. Notification iterates a copy, so a listener may add or
         * remove listeners from inside onUpdate without a concurrent-modification error.
         */
        private var listeners = ArrayList<VmSizeListener>()

        // Reads the memory figures (in MB) and the thread count of this process from /proc/<pid>/status
        fun collectVmSize(): String {
            try {
                // Sampling is skipped and an empty string returned whenever that Sentry class
                // reports it is initialized.
                if (com.dalririo.android.lib.sentry.Sentry.isInitialized()) {
                    return ""
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    val statusFilePath = File("/proc/" + Process.myPid() + "/status").absolutePath
                    // If the file cannot be opened, content is empty, parseVmValues returns null,
                    // and the method logs and returns an empty string.
                    val content = readFile(statusFilePath)

                    val vmValueKeys = ArrayList<String>()
                    vmValueKeys.add(KEY_VM_SIZE)
                    vmValueKeys.add(KEY_VM_PEAK)
                    vmValueKeys.add(KEY_VM_RSS)
                    vmValueKeys.add(KEY_VM_DATA)
                    vmValueKeys.add(KEY_THREADS)

                    var result: StringBuilder = StringBuilder()
                    val vmValues = parseVmValues(vmValueKeys, content)

                    if (vmValues != null) {
                        val vmSizeListeners = synchronized(listeners) { ArrayList(listeners) }
                        if (vmSizeListeners != null) {
                            vmSizeListeners.forEach {
                                it.onUpdate(vmValues)
                            }
                        }

                        // Entries come out in HashMap order, not in the order of vmValueKeys. Each
                        // value is a Float, so a sample gives text such as
                        // VmRSS=200.0MB|Threads=42.0| with a trailing bar.
                        vmValues?.forEach {
                            if (it.key == KEY_THREADS) {
                                result.append(it.key).append("=").append(it.value).append("|")
                            } else {
                                result.append(it.key).append("=").append(it.value.toString() + "MB").append("|")
                            }
                        }
                    }

                    val resultText = result.toString()
                    Sentry.log(resultText)
                    return resultText
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            return ""
        }

        fun addListener(vmSizeListener: VmSizeListener) {
            synchronized(listeners) { listeners.add(vmSizeListener) }
        }

        fun removeListener(vmSizeListener: VmSizeListener) {
            synchronized(listeners) { listeners.remove(vmSizeListener) }
        }

        /**
         * Returns the file's lines joined with CRLF. On an I/O error it returns whatever lines
         * were read before the error, and an empty string if the file could not be opened.
         */
        private fun readFile(filePath: String): String {
            if (TextUtils.isEmpty(filePath)) {
                return ""
            }
            val sb = StringBuilder()
            var rafile: RandomAccessFile? = null
            try {
                rafile = RandomAccessFile(filePath, "r")
                var str: String?

                while (true) {
                    str = rafile.readLine()
                    if (str == null) {
                        break
                    }
                    // parseVmValues splits on LF only, so each line keeps a trailing CR, which the
                    // digit pattern ignores.
                    sb.append(str).append("\r\n")
                }
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    rafile?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            return sb.toString()
        }

        // Takes the first number on the line of each key; sizes are given in kB and stored in MB
        private fun parseVmValues(
            vmValueKeys: List<String>?,
            content: String?
        ): HashMap<String, Float>? {
            if (vmValueKeys != null && !TextUtils.isEmpty(content)) {
                val results = HashMap<String, Float>()
                val lines = content?.split("\n")
                for (key in vmValueKeys) {
                    try {
                        // Picks the first line containing the key anywhere, not only as a prefix.
                        // If no line matches, info is null, the matcher call throws, and the outer
                        // catch skips that key.
                        val info = lines?.firstOrNull { it.contains(key) }
                        val p = Pattern.compile("\\d+")
                        val m = p.matcher(info)
                        if (!m.find()) {
                            continue
                        }
                        val value = m.group(0)

                        if (key == KEY_THREADS) {
                            results[key] = value.toFloat()
                            continue
                        }

                        try {
                            // An Int divided by 1024f gives a Float: 204800 kB becomes 200.0. A
                            // number beyond Int range fails toInt and is stored as 0.
                            results[key] = value.toInt() / 1024.toFloat()
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                            results[key] = 0f
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
                return results
            }
            return null
        }
    }
}
