/*
 * Collects analytics events for the LifeFourCuts flow and hands each one to UtReporter under the
 * "LifeFourCuts" page name. One shared instance holds a session id and an activity id set by
 * startSession. Every report method starts from buildBaseParams, so those two keys ride on each
 * event, and then adds its own fields. Calling startSession first is optional, because missing
 * values fall back to a fresh SessionUTUtil id and "UNKNOW".
 */
package melrelor.analytics

import com.alibaba.fastjson.JSON
import com.jalnelix.android.lib.media.base.ut.SessionUTUtil
import com.jalnelix.android.lib.media.base.ut.UtReporter
import com.jalnelix.android.lib.protocol.upload.UploadException
import java.io.File

class LifeFourCutsTracker private constructor() {

    companion object {
        /**
         * Filled lazily by getOrCreateInstance; outside code reaches it only through getInstance,
         * which is synchronized on the companion.
         */
        private var instance: LifeFourCutsTracker? = null

        private fun setInstance(instance: LifeFourCutsTracker?) {
            LifeFourCutsTracker.instance = instance
        }

        private fun getOrCreateInstance() : LifeFourCutsTracker {
            if (instance == null) {
                setInstance(LifeFourCutsTracker())
            }
            return instance!!
        }

        @Synchronized
        fun getInstance(): LifeFourCutsTracker {
            return getOrCreateInstance()
        }
    }

    private var sessionId: String? = null
    private var activityId: String? = null

    /**
     * The session id is fixed once here, so every later report carries the same id until
     * startSession is called again.
     */
    fun startSession(activityId: String) {
        sessionId = SessionUTUtil.getSnapAutoSessionId()
        this.activityId = activityId
    }

    private fun buildBaseParams(): HashMap<String, Any> {
        return HashMap<String, Any>().apply {
            // Without startSession, the id is fetched again on every report instead of being
            // stored.
            put("mediaSessionId", sessionId ?: SessionUTUtil.getSnapAutoSessionId())
            put("activityId", activityId ?: "UNKNOW")
        }
    }

    fun reportMaterialLoad(result: Int, downloadUrl: String, extraInfo: Map<String, String>? = null) {
        val map = buildBaseParams()
        map["result"] = result
        map["url"] = downloadUrl
        // When extraInfo is non-null, the whole map is serialized to one JSON string; a null map
        // leaves the key out.
        extraInfo?.apply {
            map["extraInfo"] = JSON.toJSONString(extraInfo).toString()
        }
        // This report uses 2201, while all the other reports here use 2101.
        UtReporter.report(2201, "materialLoad", "LifeFourCuts", map)
    }

    fun reportDialogClick(event: String, status: String) {
        val map = buildBaseParams()
        map["event"] = event
        map["status"] = status
        UtReporter.report(2101, "DialogClick", "LifeFourCuts", map)
    }

    fun reportRecord(index: Int, path: String) {
        val map = buildBaseParams()
        map["index"] = index
        map["path"] = path
        UtReporter.report(2101, "record", "LifeFourCuts", map)
    }

    fun reportCompose(result: Int, duration: Long, extraInfo: String? = null) {
        val map = buildBaseParams()
        map["duration"] = duration
        map["result"] = result
        extraInfo?.apply {
            map["extraInfo"] = this
        }
        UtReporter.report(2101, "compose", "LifeFourCuts", map)
    }

    fun reportResultSync(urls: Map<String, String>) {
        val map = buildBaseParams()
        map["info"] = JSON.toJSONString(urls).toString()
        UtReporter.report(2101, "resultSync", "LifeFourCuts", map)
    }

    /**
     * putAll runs after the base params, so a caller key named mediaSessionId or activityId
     * replaces the session value.
     */
    fun reportEvent(event: String, params: HashMap<String, Any>) {
        val map = buildBaseParams()
        map.putAll(params)
        UtReporter.report(2101, event, "LifeFourCuts", map)
    }

    fun reportError(event: String, msg: String) {
        val map = HashMap<String, Any>()
        map["msg"] = msg
        reportEvent(event, map)
    }

    fun reportUploadFailure(
        event: String,
        list: List<File>?,
        failureFile: File,
        uploadException: UploadException
    ) {
        // For example, msg starts as "Exception: ... | FailureFile: /x/a.jpg exists=false". Each
        // listed file is then appended as "File[0]: path=..., exists=..., size=...bytes", joined
        // by " | ", and a null list adds nothing.
        var msg = "Exception: $uploadException | FailureFile: ${failureFile.absolutePath} exists=${failureFile.exists()}"
        list?.run {
            val size = list.mapIndexed { index, file ->
                "File[$index]: path=${file.absolutePath}, exists=${file.exists()}, size=${file.length()}bytes"
            }
            msg += " | OriginalFiles: ${size.joinToString(" | ")}"
        }
        reportError(event, msg)
    }

}
