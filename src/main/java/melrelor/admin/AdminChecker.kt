/*
 * Answers asynchronously, through AdminCallback, whether the device user is an admin of the page's
 * shop. checkAdmin reads both ids from LiveRoomState and answers false at once if either is
 * missing. It answers from a short-lived cache when it can, and otherwise asks the live API. One
 * request is tracked by requesting and requestingKey, and callers for that same key join
 * pendingCallbacks and are all answered when it returns. Each response is cached by key, whether
 * it says admin or not.
 */
package melrelor.admin

import com.jalnelix.android.lib.protocol.thor.ThorCallback
import com.jalnelix.android.lib.protocol.thor.ThorException
import com.jalnelix.android.lib.protocol.thor.ThorStatus
import com.jalnelix.android.wdb.melrelor.bean.request.CheckAdminRequest
import com.jalnelix.android.wdb.melrelor.bean.result.CheckAdminResponse
import melrelor.api4.LiveApiFactory
import java.util.concurrent.ConcurrentHashMap

object AdminChecker {

    /**
     * The checker, under the name the Java callers use.
     */
    @JvmField
    val instance: AdminChecker = this

    /**
     * Cache lifetime in milliseconds: an entry stamped at t answers checks up to t+2999 and is
     * fetched again from t+3000.
     */
    private const val CACHE_TTL = 3000L

    private val cache = ConcurrentHashMap<String, CacheEntry>()
    private val pendingCallbacks = mutableListOf<AdminCallback>()
    private var requesting = false
    private var requestingKey: String? = null

    /**
     * For shop "s1" and user "u2" the key is "s1_u2".
     */
    private fun cacheKey(shopId: String, adminUid: String): String =
        "${shopId}_${adminUid}"

    fun checkAdmin(onAdmin: AdminCallback) {
        val shopId = LiveRoomState.getInstance().pageUrl
        val adminUid = LiveRoomState.getInstance().deviceUid

        if (shopId.isNullOrEmpty() || adminUid.isNullOrEmpty()) {
            onAdmin.onResult(false)
            return
        }

        val key = cacheKey(shopId, adminUid)
        val entry = cache[key]
        if (entry != null && entry.isValid) {
            onAdmin.onResult(entry.isAdmin())
            return
        }

        // Callers for the pair whose request is in flight are queued and get that request's
        // result; callers for another pair get a request of their own.
        if (requesting && key == requestingKey) {
            pendingCallbacks.add(onAdmin)
            return
        }

        val request = CheckAdminRequest().apply {
            this.shopId = shopId
            this.adminUid = adminUid
        }

        // A request for another key is in flight. This request therefore gets its own callback,
        // which answers only this caller and leaves the tracked request's state alone.
        if (requesting) {
            LiveApiFactory.getLiveApi().checkAdmin(request, AdminResponseCallback(key, onAdmin))
            return
        }

        requesting = true
        requestingKey = key
        pendingCallbacks.add(onAdmin)

        LiveApiFactory.getLiveApi().checkAdmin(request, AdminResponseCallback(key))
    }

    private class AdminResponseCallback(
        private val key: String,
        private val single: AdminCallback? = null
    ) : ThorCallback<CheckAdminResponse>() {
        override fun onSuccess(status: ThorStatus, o: CheckAdminResponse?) {
            handleResponse(status, o as CheckAdminResponse?)
        }

        override fun onFailure(e: ThorException) {
            if (single != null) {
                single.onResult(false)
                return
            }
            // The queue is copied and cleared, and requesting is reset, before any caller is told.
            // A caller that checks again from its callback therefore starts a fresh request.
            val callbacks = pendingCallbacks.toList()
            pendingCallbacks.clear()
            requesting = false
            for (cb in callbacks) {
                cb.onResult(false)
            }
        }

        fun handleResponse(status: ThorStatus, response: CheckAdminResponse?) {
            // A null response counts as not admin, and that false is still cached for the full
            // lifetime.
            val isAdmin = response?.isAdmin ?: false
            val entry = CacheEntry().apply {
                setAdmin(isAdmin)
                setTimestamp(System.currentTimeMillis())
            }
            cache[key] = entry
            if (single != null) {
                single.onResult(isAdmin)
                return
            }

            for (cb in pendingCallbacks) {
                cb.onResult(isAdmin)
            }
            pendingCallbacks.clear()
            requesting = false
        }
    }

    private class CacheEntry {
        private var admin: Boolean = false
        private var timestamp: Long = 0

        fun setAdmin(value: Boolean) { admin = value }
        fun isAdmin(): Boolean = admin
        fun setTimestamp(value: Long) { timestamp = value }
        fun getTimestamp(): Long = timestamp

        val isValid: Boolean
            get() = (System.currentTimeMillis() - timestamp) < CACHE_TTL
    }
}
