/*
 * Renders a map check-in watermark image through VShot. The delegate inflates a layout and fills
 * it with the decoded input photo, a time stamp and a location string, then frees the bitmap on
 * release. createWatermark builds one delegate per call and passes it to VShot.captureSuspend with
 * width settings, returning the String that call produces.
 */
package com.jalnelix.android.lib.media.create.mapcheck

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jalnelix.android.lib.media.base.util.WdFontUtils
import com.jalnelix.android.lib.media.create.R
import com.jalnelix.android.lib.media.util.VShot
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 地图打卡水印视图（VShot 框架方案）
 */
class MapCheckWatermark(
    private val inputImagePath: String,
    private val location: String
) : VShot.ViewDelegate {
    
    private var bitmap: Bitmap? = null
    /**
     * Formatted on first access in year.month.day hour:minute form, so one instance keeps the time
     * of its first prepareView; each createWatermark call makes a new instance and so gets the
     * current time.
     */
    private val timeText: String by lazy {
        SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault()).format(Date())
    }
    
    override fun createView(context: Context): View {
        return LayoutInflater.from(context).inflate(
            R.layout.wd_creative_layout_map_check_watermark,
            null
        )
    }
    
    override fun prepareView(view: View) {
        bitmap = decodeInputImage()
        if (bitmap == null) {
            // A file that cannot be decoded stops the render with IllegalArgumentException instead
            // of drawing an empty background.
            throw IllegalArgumentException(
                "Failed to load input image: $inputImagePath"
            )
        }

        view.findViewById<ImageView>(R.id.iv_map_check_background)?.setImageBitmap(bitmap)

        view.findViewById<TextView>(R.id.tv_map_check_time)?.run {
            typeface = WdFontUtils.getBoldNumberFontTypeFace(context)
            text = timeText
        }

        view.findViewById<TextView>(R.id.tv_map_check_location)?.text = location
    }
    
    override fun releaseView(view: View) {
        // Recycles only a bitmap that is not already recycled, then drops the reference, so a
        // second release does nothing.
        bitmap?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
            bitmap = null
        }
    }
    
    private fun decodeInputImage(): Bitmap? {
        return try {
            // decodeFile yields null for a file it cannot decode; any thrown exception is logged
            // and also mapped to null.
            BitmapFactory.decodeFile(inputImagePath)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    companion object { 
        /**
         * 使用 VShot 框架创建水印图片
         * @param inputImagePath 输入图片路径
         * @param location 位置信息
         * @param targetWidth 目标宽度 (默认1500px)
         * @return 生成的图片路径
         */
        suspend fun createWatermark(
            hContext: Context,
            inputImagePath: String,
            location: String,
            targetWidth: Int = 5*300
        ): String {
            val viewDelegate = MapCheckWatermark(inputImagePath, location)

            // targetWidth defaults to 5*300 = 1500 px, which is four times the designWidth of 375.
            return VShot.captureSuspend(
                context = hContext,
                delegate = viewDelegate,
                configure = {
                    this.targetWidth = targetWidth
                    designWidth = 375
                }
            )
        }
    }
}
