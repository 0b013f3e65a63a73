package com.fenvolin.lib.im.ui.setting.overstock

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TimePicker
import com.fenvolin.lib.im.R
import com.fenvolin.lib.im.util.others.ToastUtil2

/**
 * 选择提醒时间段（开始、结束，格式 HH:mm）的对话框；确定后交给 onSelectedListener
 */
class TimePickerDialog(context: Context, themeResId: Int, private val beginTime: String, private val endTime: String) :
    Dialog(context, themeResId) {

    interface OnSelectedListener {
        fun onSelected(dialog: TimePickerDialog, beginTime: String, endTime: String)
    }

    var onSelectedListener: OnSelectedListener? = null

    private lateinit var beginPicker: TimePicker
    private lateinit var endPicker: TimePicker

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_im_overstock_time_picker)
        beginPicker = findViewById(R.id.imIdOverstockBeginTP)
        endPicker = findViewById(R.id.imIdOverstockEndTP)
        initPicker(beginPicker, beginTime, 9)
        initPicker(endPicker, endTime, 18)
        findViewById<View>(R.id.imIdOverstockTimeCancelTV).setOnClickListener { dismiss() }
        findViewById<View>(R.id.imIdOverstockTimeConfirmTV).setOnClickListener { confirm() }
    }

    private fun initPicker(picker: TimePicker, time: String, defaultHour: Int) {
        picker.setIs24HourView(true)
        val parts = time.split(":")
        val hour = parts.getOrNull(0)?.toIntOrNull() ?: defaultHour
        val minute = if (parts.size > 1) parts[1].toIntOrNull() ?: 0 else 0
        picker.hour = hour
        picker.minute = minute
    }

    private fun confirm() {
        val begin = format(beginPicker)
        val end = format(endPicker)
        // 结束时间须晚于开始时间
        if (end <= begin) {
            ToastUtil2.showToast(context, "结束时间需晚于开始时间")
            return
        }
        onSelectedListener?.onSelected(this, begin, end)
        dismiss()
    }

    private fun format(picker: TimePicker): String = String.format("%02d:%02d", picker.hour, picker.minute)
}
