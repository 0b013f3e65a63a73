/*
 * Holds a chat message's body text and two loose key/value maps, detail and extra, that typed
 * getters read for fields such as subType, the blacklist and recall state. The companion factory
 * turns an integer type into a MessageType. It reads the MessageTypeHandler annotation on that
 * enum constant and builds the named subclass by reflection through its String constructor.
 * Assigning msgExtra also decodes any quoted message. perSend writes the quote back into extra,
 * then may wait on an AckWaiter that perSendDone releases with the result.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import com.jalnelix.android.wdb.talk.util.AckWaiter
import com.jalnelix.android.wdb.talk.util.JsonUtils
import com.jalnelix.android.wdb.talk.util.MessageSendHelper.MessagePerSendResult
import com.jalnelix.android.wdb.talk.util.TalkUtils
import com.jalnelix.android.wdb.talk.util.UserSession
import java.io.Serializable

/**
 * 消息内容
 *
 */
abstract class AbsMessageContent(var msgBody: String) : Serializable {
    /**
     * Defaults to 0 when detail is null or has no usable "subType".
     */
    val subType: Int
        get() = TalkUtils.safeGetInteger(msgDetail, "subType") ?: 0
    var msgDetail: MutableMap<String, Any?>? = HashMap()
    var msgExtra: MutableMap<String, Any?>? = HashMap()
        set(value) {
            // A null assignment is ignored and the previous map stays, so msgExtra cannot be
            // cleared through this setter.
            value ?: return
            if (value["quote"] != null) {
                (value["quote"] as? MutableMap<String, Any?>)?.let {
                    quoteMessage = Message.mapToObject(it["message"] as? MutableMap<String, Any>)
                }
            }
            field = value
        }
    var quoteMessage: Message? = null

    var recall: Recall? = null

    /**
     * Cache for recallMap; once filled, later changes to the "recall" extra are not seen.
     */
    private var recallereMap: MutableMap<String, Any>? = null

    private val recallMap: MutableMap<String, Any>?
        get() {
            if (recallereMap != null) {
                return recallereMap
            }
            getExtra("recall")?.let {
                // The "recall" extra may be a JSON string or a map; any other type leaves the
                // cache null, so the lookup repeats on the next read.
                recallereMap = if (it is String) JsonUtils.parseAttributes(it) else it as? MutableMap<String, Any>
            }
            return recallereMap
        }

    val messageBody: String
        get() = msgBody

    val isBlackUser: Boolean
        get() {
            val blackUserArray = getDetail("blackUserArray")
            blackUserArray ?: return false
            // A non-ArrayList value counts as an empty list, so the user is not treated as
            // blacklisted.
            val ids = blackUserArray as? ArrayList<*> ?: ArrayList<Any>()
            return ids.contains(UserSession.userId)
        }

    /**
     * Only values stored as Int count; a recall flag held as another number type reads as 0.
     */
    val isReCall: Int
        get() = recallMap?.get("hasRecall") as? Int ?: 0

    fun canReedit(): Int = recallMap?.get("canReedit") as? Int ?: 0

    val reCallerName: String
        get() = recallMap?.get("recallerName") as? String ?: ""

    val recallerId: String
        get() = recallMap?.get("recallerId") as? String ?: ""

    /**
     * 发送消息上屏前最后一次更新信息的机会
     */
    private val blocker = AckWaiter<MessagePerSendResult>()

    /**
     * Returning true makes perSend block until perSendDone is called or the timeout passes.
     */
    protected abstract fun waitAndPerSend():Boolean

    fun perSend(): MessagePerSendResult {
        if (quoteMessage != null) {
            val quoteMap = HashMap<String,Any?>()
            quoteMap["serverMsgId"] = quoteMessage?.serverMsgId
            quoteMap["message"] = quoteMessage?.getInfoWithoutExtra()
            // Replaces any existing "quote" entry with the quoted message's serverMsgId and its
            // info without extra.
            msgExtra?.put("quote",quoteMap)
        }
        return if(waitAndPerSend()){
            blocker.awaitTimeout(10 * 1000)
        }else{
            // Subclasses that don't wait get code 0 "success" at once.
            MessagePerSendResult(0,"success")
        }
    }

    fun perSendDone(result:MessagePerSendResult){
        blocker.release(result)
    }

    /**
     * 撤回信息
     */
    data class Recall(
        val hasRecall: Int = 0,
        val canReedit: Int = 0,
        val recallerName: String,
        val recallerId: String
    )

    abstract val messageType: MessageType

    fun getDetail(key: String): Any? {
        return msgDetail?.get(key)
    }

    fun getExtra(key: String): Any? {
        return msgExtra?.get(key)
    }

    /**
     * Putting "quote" here bypasses the msgExtra setter, so quoteMessage is not refreshed.
     */
    fun setExtra(key: String, value: Any) {
        if (msgExtra == null) {
            msgExtra = HashMap()
        }
        msgExtra?.put(key, value)
    }

    fun setDetail(key: String, value: Any) {
        if (msgDetail == null) {
            msgDetail = HashMap()
        }
        msgDetail?.put(key, value)
    }

    open val summary:String
        get() = msgBody

    companion object {

        /**
         * 获取消息体类型
         */
        fun getMessageContent(
            msgType: Int,
            msgBody: String,
            detail: String?
        ): AbsMessageContent {
            // Same as the four-argument form with extra set to null.
            return getMessageContent(msgType, msgBody, detail, null)
        }

        /**
         * 获取消息体类型
         */
        fun getMessageContent(
            msgType: Int,
            msgBody: String,
            detail: String? = null,
            extra: String? = null
        ): AbsMessageContent {
            return getMessageContent(
                msgType,
                msgBody,
                JsonUtils.parseAttributes(detail),
                JsonUtils.parseAttributes(extra)
            )
        }

        /**
         * 获取消息体类型
         */
        fun getMessageContent(
            msgType: Int,
            msgBody: String,
            detail: MutableMap<String, Any?>?,
            extra: MutableMap<String, Any?>?
        ): AbsMessageContent {
            // An unknown type falls back by range: for example, 5 gives UnSupportMessageContent
            // and 150 gives CommonCardMessageContent.
            val messageType = MessageType.getByValue(msgType)
                ?: return if (msgType < 100) {
                    UnSupportMessageContent(msgBody).apply {
                        // A null input keeps the default empty map; assigning msgExtra runs its
                        // setter, which decodes the quote.
                        this.msgDetail = detail ?: this.msgDetail
                        this.msgExtra = extra ?: this.msgExtra
                    }
                } else {
                    CommonCardMessageContent(msgBody).apply {
                        this.msgDetail = detail ?: this.msgDetail
                        this.msgExtra = extra ?: this.msgExtra
                    }
                }
            val handler: MessageTypeHandler? = try {
                // Looks up the Java field named after the enum constant to read its annotation;
                // any reflection error yields null and the fallback below.
                messageType.javaClass.getField(messageType.name)
                    .getAnnotation(MessageTypeHandler::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (handler == null || !AbsMessageContent::class.java.isAssignableFrom(
                    handler.getMessageContent.java
                )
            ) {
                return if (msgType < 100) {
                    UnSupportMessageContent(msgBody).apply {
                        this.msgDetail = detail ?: this.msgDetail
                        this.msgExtra = extra ?: this.msgExtra
                    }
                } else {
                    CommonCardMessageContent(msgBody).apply {
                        this.msgDetail = detail ?: this.msgDetail
                        this.msgExtra = extra ?: this.msgExtra
                    }
                }
            }
            val handlerClazz = handler.getMessageContent.java
            // The handler class needs a public one-String constructor; otherwise getConstructor
            // throws, and this method does not catch it.
            return ((handlerClazz.getConstructor(String::class.java).newInstance(msgBody)) as AbsMessageContent).apply {
                this.msgDetail = detail ?: this.msgDetail
                this.msgExtra = extra ?: this.msgExtra
            }

        }
    }

    fun updateRecallerName(name: String) {
        // Does nothing when there is no recall data; otherwise the name goes into the cached map
        // that reCallerName reads.
        recallMap ?: return
        (recallMap as HashMap<String, Any>?)?.put("recallerName",name)
    }

    override fun toString(): String {
        return "${messageType} --> ${summary}  --> ${msgDetail} --> ${msgExtra}"
    }
}
