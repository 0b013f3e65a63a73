/*
 * Produces new bitmaps from a source bitmap by masking, scaling or cropping it, and works out
 * where a bitmap appears inside a view. Each transform creates a fresh bitmap, draws into it
 * through a Canvas and returns it without touching the input. The two masking methods first draw
 * an opaque shape, then combine the image with it using a Porter-Duff mode so only pixels inside
 * the shape remain. The object holds no state.
 */
package com.jalnelix.android.wdb.search.view

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.Log
import android.view.View

object BitmapHandler {

    /**
     * Cuts a two-step staircase into each corner, with pixelWidth as the step size in pixels.
     * Example for a 100×100 bitmap with pixelWidth 10: rows 0–10 keep x 20–80, rows 10–20 keep x
     * 10–90, rows 20–80 keep the full width, and the bottom mirrors the top.
     */
    fun getPixelBitmap(bitmap: Bitmap, pixelWidth: Float = 10f) : Bitmap {
        val width: Int = bitmap.width
        val height: Int = bitmap.height
        //绘制小边的线条宽度
        val lineWidth = pixelWidth
        //绘制目标图片的画布
        val destImg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val destImgCanvas = Canvas(destImg)

        val path = Path()

        val bmpW = width
        val bmpH = height
        //开始移动画笔，从左上角开始顺时针画线
        path.moveTo(lineWidth, 0f)
        path.lineTo(bmpW - lineWidth * 2, 0f)
        path.lineTo(bmpW - lineWidth * 2, lineWidth)
        path.lineTo(bmpW - lineWidth, lineWidth)
        path.lineTo(bmpW -lineWidth, lineWidth * 2)
        path.lineTo(bmpW.toFloat(), lineWidth * 2)
        path.lineTo(bmpW.toFloat(), bmpH - lineWidth * 2)
        path.lineTo(bmpW - lineWidth, bmpH - lineWidth * 2)
        path.lineTo(bmpW - lineWidth, bmpH - lineWidth)
        path.lineTo(bmpW - lineWidth * 2, bmpH - lineWidth)
        path.lineTo(bmpW - lineWidth * 2, bmpH.toFloat())
        path.lineTo(lineWidth * 2, bmpH.toFloat())
        path.lineTo(lineWidth * 2, bmpH - lineWidth)
        path.lineTo(lineWidth, bmpH - lineWidth)
        path.lineTo(lineWidth, bmpH - lineWidth * 2)
        path.lineTo(0f, bmpH - lineWidth * 2)
        path.lineTo(0f, lineWidth * 2)
        path.lineTo(lineWidth, lineWidth * 2)
        path.lineTo(lineWidth, lineWidth)
        path.lineTo(lineWidth * 2, lineWidth)
        path.lineTo(lineWidth * 2, 0f)

        val mask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val maskCanvas = Canvas(mask)
        // A default Paint is opaque, so the mask is solid inside the path and transparent outside,
        // which is the alpha DST_IN reads.
        val mPaint = Paint()
        mPaint.style = Paint.Style.FILL
        maskCanvas.drawPath(path, mPaint)


        val paint = Paint()
        destImgCanvas.drawBitmap(bitmap, 0f, 0f, paint)
        // 只保留遮罩路径覆盖的区域
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
        destImgCanvas.drawBitmap(mask, 0f, 0f, paint)
        return  destImg
    }

    /**
     * A null bitmap or view gives an empty RectF. Example: a 200×100 bitmap in a 300×300 view
     * scales by 1.5 to 300×150 and moves down 75, giving (0, 75, 300, 225).
     */
    fun getBitmapRectF(bitmap: Bitmap?, bmpView: View?): RectF {
        if (bitmap == null || bmpView == null){
            return RectF()
        }
        val origWidth = bitmap.width
        val origHeight = bitmap.height

        val viewWidth = bmpView.width
        val viewHeight = bmpView.height
        val matrix = Matrix()
        val bitmapRect: RectF = RectF(0f, 0f, origWidth.toFloat(), origHeight.toFloat())
        val viewRect: RectF = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
        matrix.setRectToRect(bitmapRect, viewRect, Matrix.ScaleToFit.CENTER)
        val outRect = RectF()
        matrix.mapRect(outRect, bitmapRect)
        return  outRect
    }

    /**
     * bitmap裁切居中
     *
     * @param sourceBmp Bitmap
     * @param view target view whose width and height are used
     * @return scaled bmp
     */
    fun scaleCenterCrop(sourceBmp:Bitmap, view: View): Bitmap? {
        val dimensions: IntArray = getViewDimension(view)
        val targetWidth = dimensions[0]
        val targetHeight = dimensions[1]
        if (sourceBmp.isRecycled) {
            Log.i("scaleCenterCrop", " source bitmap is recycled!!!")
            return null
        }

        val sourceWidth = sourceBmp.width
        val sourceHeight = sourceBmp.height
        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        val xScale: Float = targetWidth.toFloat() / sourceWidth
        val yScale: Float = targetHeight.toFloat() / sourceHeight
        // The larger ratio makes the image cover both axes and crops the rest. Example: a 200×100
        // source in a 100×100 view gives scale 1 and a shift of -50 on x, so the middle 100
        // columns remain.
        val scale: Float = kotlin.math.max(xScale, yScale)
        // Now get the size of the source bitmap when scaled
        val scaledWidth: Float = scale * sourceWidth
        val scaledHeight: Float = scale * sourceHeight
        // The view must already be laid out, because a width or height of 0 makes createBitmap
        // throw.
        val targetBmp: Bitmap = Bitmap.createBitmap(targetWidth, targetHeight, sourceBmp.getConfig())
        // Finally, we create a canvas and draw the scaled, centered version of the source bitmap
        // into the target bitmap
        val canvas = Canvas(targetBmp)
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        matrix.postTranslate((targetWidth - scaledWidth) / 2, (targetHeight - scaledHeight) / 2)

        // Recycling is checked again just before drawing, and the draw holds the bitmap's monitor,
        // so other code that synchronizes on the same bitmap waits.
        if (!sourceBmp.isRecycled) {
            synchronized(sourceBmp) {
                canvas.drawBitmap(sourceBmp, matrix, null)
            }
            return targetBmp
        } else {
            Log.i("scaleCenterCrop", " when draw source bitmap is recycled!!!")
            return null
        }
    }

    private fun getViewDimension(view: View): IntArray {
        val width = view.width
        val height = view.height
        return intArrayOf(width, height)
    }



    /**
     * 获取圆边图片
     */
    fun getRoundedCornerBitmap(bitmap: Bitmap): Bitmap {
        // Any exception returns the input bitmap itself rather than a rounded copy.
        try {
            val output = Bitmap.createBitmap(bitmap.width,bitmap.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val paint = Paint()

            val rect = Rect(0, 0, bitmap.width, bitmap.height)
            var rectF = RectF(Rect(0, 0, bitmap.width, bitmap.height))

            var radius = 14
            paint.isAntiAlias = true
            canvas.drawARGB(0, 0, 0, 0)
            paint.color = Color.BLACK
            // The fixed 14-pixel anti-aliased round rect is the shape. SRC_IN then draws the
            // source only where the shape has alpha, which leaves the corners transparent with
            // smooth edges.
            canvas.drawRoundRect(rectF, radius.toFloat(), radius.toFloat(), paint)
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), rect, paint)
            return output
        } catch (e: Exception) {
            return bitmap
        }
    }
}
