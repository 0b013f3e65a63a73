/*
 * Processes PIC_TEMPLATE assets by opening PicTemplateActivity and relaying its outcome to a
 * FlowCallback. process reads the play JSON and an optional id from params and puts them in the
 * intent with the asset list and a MyResultReceiver. The activity reports back through that
 * receiver. A RESULT_OK bundle carrying a list becomes onResult; any other code becomes onCancel
 * or onBack, depending on the "innter_play" flag captured at launch. Every process call starts a
 * new tracking session.
 */
package com.jalnelix.android.lib.media.image

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.ResultReceiver
import com.alibaba.fastjson.JSONObject
import com.jalnelix.android.lib.media.base.WDMediaAssetType
import com.jalnelix.android.lib.media.base.flow.AssetListProcessor
import com.jalnelix.android.lib.media.base.flow.CaptureConfig
import com.jalnelix.android.lib.media.base.flow.FlowCallback
import com.jalnelix.android.lib.media.image.data.EditPhotoAsset
import com.jalnelix.android.lib.media.image.ui.PicTemplateActivity
import melrelor.bitmap2.EditTracker

class PictureTemplateEditService : AssetListProcessor<CaptureConfig, EditPhotoAsset> {

    override fun getAssetType(): WDMediaAssetType? {
        return WDMediaAssetType.PIC_TEMPLATE
    }

    override fun process(context: Context?, listAssets: MutableList<EditPhotoAsset>?, maxCount: Int, noCropping: Boolean, model: CaptureConfig?, params: MutableMap<Any?, Any?>?, callback: FlowCallback<EditPhotoAsset>?) {
        // 开启新的埋点会话
        EditTracker.resetSession()

        val intent = Intent(context, PicTemplateActivity::class.java)
        // params["play"] must be a JSON string whose activity_type is read as a long and whose
        // activity_name is read as a string.
        val jsonStr = params?.get("play") as String
        val jsonObject = JSONObject.parseObject(jsonStr)
        val playId = jsonObject.getLongValue("activity_type")
        val activityName = jsonObject.getString("activity_name")
        intent.putExtra("activity_type", playId)
        intent.putExtra("activity_name", activityName)
        params?.get("id")?.let {
            intent.putExtra("id", it as Long)
        }
        // innter_play为true时，取消编辑回调onBack()，否则回调onCancel()
        val innerPlay = params?.get("innter_play")
        // Example: innter_play = true gives finishedThis = false, so a non-OK result calls onBack;
        // an absent or non-Boolean value keeps true and leads to onCancel.
        var finishedThis: Boolean = true
        if (innerPlay != null && innerPlay is Boolean) {
            finishedThis = !innerPlay
        }
        // ResultReceiver is Parcelable, so it can travel in the intent and the activity can send
        // its result through it.
        intent.putExtra("result_receiver", MyResultReceiver(callback, finishedThis))
        if (listAssets != null) {
            intent.putParcelableArrayListExtra("list", listAssets as ArrayList<EditPhotoAsset>?)
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context!!.startActivity(intent)
    }

    override fun getServiceName(): String {
        return "com.jalnelix.android.lib.media.image.PictureTemplateEditService"
    }

    override fun shutdown() {
    }

    /**
     * With a null handler, onReceiveResult runs directly on whatever thread calls send.
     */
    class MyResultReceiver(private var resultCallback: FlowCallback<EditPhotoAsset>?,
                           private var toCancel: Boolean) : ResultReceiver(null) {

        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            super.onReceiveResult(resultCode, resultData)
            if (resultCode != Activity.RESULT_OK) {
                if (toCancel) {
                    resultCallback?.onCancel()
                } else {
                    resultCallback?.onBack()
                }
            } else {
                // The list is read under RESULT_DATA; if it is missing, onEditorCallback makes no
                // callback at all.
                onEditorCallback(resultData?.getParcelableArrayList(RESULT_DATA))
            }
        }

        private fun onEditorCallback(list: MutableList<EditPhotoAsset>?) {
            list?.let {
                resultCallback?.onResult(it)
            }
        }
    }

    companion object {
        const val RESULT_DATA = "result_data"
    }

}
