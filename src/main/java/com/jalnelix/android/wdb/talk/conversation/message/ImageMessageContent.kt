/*
 * Models an image message whose remote URLs and local file path are kept in the inherited
 * msgDetail map. Before sending, waitAndPerSend starts ImageUploader while no bigUrl exists and
 * returns true. The upload callback stores bigUrl and smallUrl, then reports through perSendDone
 * with code 0 on success or 10 on failure. getImageUrl and getWHR read the same map for display,
 * preferring the local file while it exists and falling back to bigUrl.
 */
package com.jalnelix.android.wdb.talk.conversation.message

import android.graphics.BitmapFactory
import android.text.TextUtils
import com.fenvolin.lib.utils.FileUtils
import com.fenvolin.lib.utils.HttpUtils
import com.fenvolin.lib.utils.ImageUtils
import com.jalnelix.android.wdb.talk.TalkInitializer
import com.jalnelix.android.wdb.talk.util.ImageUploader
import com.jalnelix.android.wdb.talk.util.MessageSendHelper
import java.io.Serializable

class ImageMessageContent(msgBody: String) : AbsMessageContent(msgBody), Serializable {

    /**
     * Replaces the given body with a fixed placeholder and stores the path that uploadImage and
     * getWHR read later.
     */
    constructor(msgBody: String, localPaht: String) : this(msgBody) {
        this.msgBody = "[图片]"
        this.localPath = localPaht
    }

    /**
     * 待发送时调用的接口, 主要逻辑为上传图片
     * @return true 如果还需要等待；false 说明已经OK
     */
    override fun waitAndPerSend(): Boolean {
        // A stored bigUrl means an earlier upload succeeded, so no second upload starts and the
        // message can go out at once.
        if (!TextUtils.isEmpty(bigUrl)) {
            return false
        }
        uploadImage()
        return true
    }

    override val messageType: MessageType get() = MessageType.IMAGE

    private fun uploadImage() {
        ImageUploader.upload(TalkInitializer.applicationContext, localPath, object : ImageUploader.UploadCallback2 {
            override fun onFail(localFilePath: String?, throwable: Throwable?) {
                this@ImageMessageContent.perSendDone(MessageSendHelper.MessagePerSendResult(10, "upload fail"))
            }

            override fun onSuccess(localFilePath: String?, bigUrl: String?, smallUrl: String?) {
                // An empty bigUrl counts as a failure with code 10, while smallUrl is written only
                // when it is non-empty, so a missing thumbnail leaves the old value.
                if (TextUtils.isEmpty(bigUrl)) {
                    this@ImageMessageContent.perSendDone(MessageSendHelper.MessagePerSendResult(10, "upload fail"))
                } else {
                    if (null != bigUrl) {
                        this@ImageMessageContent.bigUrl = bigUrl
                    }
                    if (!TextUtils.isEmpty(smallUrl) && null != smallUrl) {
                        this@ImageMessageContent.smallUrl = smallUrl
                    }
                    this@ImageMessageContent.perSendDone(MessageSendHelper.MessagePerSendResult(0, "success"))
                }
            }

            override fun onUploadProgress(uploadedLength: Long, totalLength: Long) {
            }
        })
    }

    fun getImageUrl(): String {
        // The local file wins while it exists; the result is an empty string only when there is no
        // local file and no uploaded URL.
        var url = localPath
        if (null == url) {
            url = bigUrl
        }
        return url ?: ""
    }

    /**return (width, height, ratio)*/
    fun getWHR(): FloatArray {
        val ret = floatArrayOf(0f, 0f, 0f)

        //优先读路径
        val localPath = this.localPath
        if (null != localPath) {
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true

            // Bounds-only decoding fills outWidth and outHeight without loading the pixels.
            BitmapFactory.decodeFile(localPath, options)

            val degree = ImageUtils.getImgRotatedDegree(localPath)
            // Rotation swaps the sides: a 4000x3000 file rotated 90 gives width 3000, height 4000
            // and ratio 4000/3000 ≈ 1.33, while unrotated the ratio is 0.75.
            if(degree == 90 || degree == 270){
                ret[1] = options.outWidth.toFloat()
                ret[0] = options.outHeight.toFloat()
                ret[2] = ret[1] / ret[0] * 1f
            } else {
                ret[0] = options.outWidth.toFloat()
                ret[1] = options.outHeight.toFloat()
                ret[2] = ret[1] / ret[0] * 1f
            }

            return ret
        } else if (null != bigUrl) {
            // Without a local file, width and height come from the w and h query parameters of
            // bigUrl; if either is missing, all three values stay 0.
            val qm = HttpUtils.parseParamsFromUrlToMap(bigUrl)

            if (!qm.isEmpty() && qm.containsKey("w") && qm.containsKey("h")) {
                ret[0] = qm["w"]!!.toFloat()
                ret[1] = qm["h"]!!.toFloat()

                ret[2] = ret[1] / ret[0] * 1f
            }
        }
        return ret
    }

    var bigUrl: String
        get() {
            return msgDetail?.get("bigUrl") as? String ?: ""
        }
        private set(bigUrl) {
            msgDetail!!.put("bigUrl", bigUrl)
        }

    private var smallUrl: String?
        get() {
            return msgDetail?.get("smallUrl") as? String
        }
        set(smallUrl) {
            msgDetail!!.put("smallUrl", smallUrl)
        }

    /**
     * 本地路径，文件不存在时为 null
     */
    private var localPath: String?
        get() {
            val path = msgDetail?.get("localPath") as? String
            // A file deleted after sending reads as null here, which switches getImageUrl and
            // getWHR over to bigUrl.
            return if (null != path && FileUtils.isFileExist(path)) path else null
        }
        set(path) {
            msgDetail!!.put("localPath", path)
        }

    override val summary: String get() {
        return "[图片]"
    }
}
