/*
 * Playground capture step that opens PicTemplateActivity and reports its outcome to an
 * AssetSelectCallback. Besides reporting its type, only executeWithParams does work; the fragment,
 * title, icon and key getters return null or 0, and execute is empty. The launch copies the play
 * JSON fields and an optional id from params into the intent, together with a MyReceiver. Being an
 * inner class, MyReceiver reads the step's callback and cancelPending when the result arrives, so
 * the callback from the latest executeWithParams call receives it.
 */
package com.jalnelix.android.lib.media.image

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.os.ResultReceiver
import androidx.fragment.app.Fragment
import com.alibaba.fastjson.JSONObject
import com.jalnelix.android.lib.media.base.SdkContext
import com.jalnelix.android.lib.media.base.WDCaptureAssetType
import com.jalnelix.android.lib.media.base.flow.AssetSelectCallback
import com.jalnelix.android.lib.media.base.flow.CaptureConfig
import com.jalnelix.android.lib.media.base.flow.CaptureFragmentStep
import com.jalnelix.android.lib.media.image.ui.PicTemplateActivity
import melrelor.bitmap2.EditTracker

class PlaygroundCaptureView : CaptureFragmentStep<CaptureConfig, AssetSelectCallback<*>> {

    private var callback: AssetSelectCallback<*>? = null
    private var params: MutableMap<Any, Any>? = null

    private lateinit var asset: CaptureConfig
    private var cancelPending: Boolean = false

    override fun getAssetType(): WDCaptureAssetType? {
        return WDCaptureAssetType.Playground
    }

    override fun executeWithParams(captureConfig: CaptureConfig?, params: MutableMap<*, *>?, callback: AssetSelectCallback<*>?) {
        val context = SdkContext.getContext()
        // Stored on the instance for MyReceiver; a later call replaces it.
        this.callback = callback
        // 开启新的埋点会话
        EditTracker.resetSession()

        val intent = Intent(SdkContext.getContext(), PicTemplateActivity::class.java)
        // Expects the same "play" JSON as PictureTemplateEditService: activity_type read as a
        // long, activity_name as a string.
        val jsonStr = params?.get("play") as String
        val jsonObject = JSONObject.parseObject(jsonStr)
        val playId = jsonObject.getLongValue("activity_type")
        val activityName = jsonObject.getString("activity_name")
        intent.putExtra("activity_type", playId)
        intent.putExtra("activity_name", activityName)
        params?.get("id")?.let {
            intent.putExtra("id", it as Long)
        }
        val innerPlay = params?.get("innter_play")
        if (innerPlay != null && innerPlay is Boolean) {
            innerPlay
        }
        // A null handler makes onReceiveResult run on the thread that sends the result.
        intent.putExtra("result_receiver", MyReceiver(null))
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context!!.startActivity(intent)

    }

    inner class MyReceiver(handler: Handler?) : ResultReceiver(handler) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle) {
            if (resultCode != Activity.RESULT_OK) {
                // cancelPending suppresses one onCancel and is cleared after every non-OK result,
                // so it swallows at most one.
                if (!cancelPending) {
                    callback?.onCancel()
                }
                cancelPending = false

            } else {
                // If "result_data" holds no list, onResult is not called.
                val list = resultData.getParcelableArrayList<Parcelable>("result_data")
                list?.let {
                    (callback as AssetSelectCallback<Parcelable>?)?.onResult(list)
                }
            }
        }
    }

    override fun execute(captureConfig: CaptureConfig?, callback: AssetSelectCallback<*>?) {
    }

    override fun getFragment(): Fragment? {
        return null
    }

    override fun getTitleRes(): Int {
        return 0
    }

    override fun getIconRes(): Int {
        return 0
    }

    override fun getKey(): String? {
        return null
    }
}
