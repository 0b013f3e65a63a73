package com.jalnelix.android.lib.media.image.ui.pic_template

import android.graphics.Bitmap
import android.graphics.Camera
import android.graphics.Canvas
import android.graphics.Matrix
import com.jalnelix.android.lib.media.materialbox.model.TransformItem

class CameraTransformer {
    
    /**
     * One Camera is reused by every call; its state is saved and restored around each call.
     */
    private val camera = Camera()
    suspend fun applyTransform(item: TransformItem, bitmap: Bitmap) {
        
        camera.save()
        camera.translate(item.x, item.y, item.z)
        
        val matrix = Matrix()
        camera.getMatrix(matrix)
        
        val canvas = Canvas(bitmap)
        camera.applyToCanvas(canvas)
        camera.restore()
    }
}
