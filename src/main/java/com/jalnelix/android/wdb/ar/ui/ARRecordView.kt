/*
 * Combines a switch, a photo button and a video record button in one inflated RelativeLayout, and
 * shows either the video or the photo button depending on whether the switch is checked. The
 * buttons' callbacks are handled here first. This code hides the switch once a photo is taken or
 * recording starts, shows the elapsed time and stops recording at the maximum length, then
 * forwards each event to the optional proxy listeners. Every constructor calls initViews, so the
 * children are bound before any other use. resetViews brings back the switch and the zeroed timer
 * after a capture.
 */
package com.jalnelix.android.wdb.ar.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.jalnelix.androd.lib.toast.ToastManager
import com.jalnelix.android.wdb.ar.R

import java.util.Locale

class ARRecordView: RelativeLayout {


    /**
     * Upper recording limit in milliseconds, checked on each progress tick, so 120000 ends
     * recording once the label reaches 120.0s.
     */
    private val maxVideoTime = 120000

    /**
     * Passed to the record button as its minimum, and the toast divides it by 1000 with
     * whole-number division, so 3000 shows as 3.
     */
    private val minVideoTime: Long = 3000

    lateinit var videoTimeLayout: View

    lateinit var videoTimeTv: TextView

    lateinit var switchView: ARSwitchView

    lateinit var arRecordButton: ARVideoRecordBtn

    lateinit var arPhotoButton: ARPhotoButton

    // 拍照/录制按钮监听
    var proxyIARRecordButtonListener: ARPhotoButton.PhotoButtonListener? = null

    var proxyIRecordButtonListener: ARVideoRecordBtn.VideoRecordListener? = null

    constructor(context: Context):super(context){
        initViews()
    }

    constructor(context: Context, attributeSet: AttributeSet): super(context, attributeSet){
        initViews()
    }

    constructor(context: Context, attributeSet: AttributeSet, arg: Int): super(context, attributeSet, arg){
        initViews()
    }

    constructor(context: Context, attributeSet: AttributeSet, arg: Int, arg1: Int): super(context, attributeSet, arg, arg1){
        initViews()
    }

    private fun initViews(){
        LayoutInflater.from(context).inflate(R.layout.ar_record_layout, this)

        arPhotoButton = findViewById(R.id.photo_btn)
        arRecordButton = findViewById(R.id.video_btn)

        switchView = findViewById(R.id.switch_view)
        switchView.setOnClickCheckedListener(object : ARSwitchView.OnClickCheckedListener {
            override fun onClick(checked: Boolean, fromUser: Boolean) {
                // Checked means video mode and unchecked means photo mode, so only one of the two
                // buttons is visible at a time.
                if(checked){
                    arRecordButton.visibility = View.VISIBLE
                    arPhotoButton.visibility = View.GONE
                }else{
                    arRecordButton.visibility = View.GONE
                    arPhotoButton.visibility = View.VISIBLE
                }

            }
        })

        // 设置拍照回调
        arPhotoButton.setOnRecordButtonListener(object: ARPhotoButton.PhotoButtonListener{
            override fun onPhotoTaken() {
                switchView.visibility = View.GONE
                proxyIARRecordButtonListener?.onPhotoTaken()
            }
        })

        // 设置录制按钮监听
        arRecordButton.minVideoTime = minVideoTime
        arRecordButton.setOnRecordButtonListener(object : ARVideoRecordBtn.VideoRecordListener{
            override fun onTooShort(time: Long) {
                ToastManager.appDefaultToast(context, "视频录制时长不能小于" + minVideoTime / 1000 + "s")
            }

            override fun isStartAllowed(): Boolean {
                // With no proxy set, recording is allowed to start.
                return proxyIRecordButtonListener?.isStartAllowed()?:true
            }

            override fun onStart() {
                switchView.visibility = View.GONE
                videoTimeLayout.visibility = View.VISIBLE
                proxyIRecordButtonListener?.onStart()
            }

            override fun onProgress(time: Long) {
                proxyIRecordButtonListener?.onProgress(time)
                // Time is in milliseconds, so 1500 formats as 1.5 and the label reads 1.5s.
                videoTimeTv.text = "${String.format(Locale.CHINA, "%.1f", time.toDouble() / 1000)}s"

                if(time >= maxVideoTime){
                    arRecordButton.stopRecording()
                }
            }

            override fun onStop() {
                proxyIRecordButtonListener?.onStop()
            }
        })

        // The recording callbacks read these lateinit fields, so they must be assigned before any
        // callback fires.
        videoTimeLayout = findViewById(R.id.video_time_layout)

        videoTimeTv = findViewById(R.id.video_time_tv)

    }

    /**
     * Leaves the visibility of the photo and video buttons as it is.
     */
    public fun resetViews(){
        switchView.visibility = View.VISIBLE
        videoTimeTv.text = "0.0s"
        videoTimeLayout.visibility = View.GONE
    }


}
