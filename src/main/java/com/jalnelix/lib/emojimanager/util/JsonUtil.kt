/*
 * Wraps fastjson parsing and serialisation so that failures and empty input yield null instead of
 * exceptions, and formats an exception's message and stack frames into text.
 */
package com.jalnelix.lib.emojimanager.util

import android.text.TextUtils
import com.alibaba.fastjson.JSON

class JsonUtil {

    companion object JsonHelper {

        fun <T> fromJson(s: String?, c: Class<T>?): T? {
            return try {
                // Empty or null text, or no target class, gives null without calling the parser.
                if (TextUtils.isEmpty(s) || c == null) {
                    null
                } else {
                    JSON.parseObject(s, c)
                }
            } catch (e: Exception) {
                null
            }
        }

        fun toJson(obj: Any?): String? {
            return try {
                if (obj != null) {
                    JSON.toJSONString(obj)
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
        }

        fun formatStackTrace(e: Exception): String {
            if (e.stackTrace == null) {
                return ""
            }

            val sb = StringBuilder()
            // A null message is appended as the text null, followed by a newline, before one line
            // per stack frame.
            sb.append(e.message)
            sb.append("\n")

            e.stackTrace?.forEach { element ->
                sb.append(element)
                sb.append("\n")
            }
            return sb.toString()
        }

    }

}
