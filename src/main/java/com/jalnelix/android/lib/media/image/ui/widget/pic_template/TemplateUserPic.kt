/*
 * GPU image view for a user picture inside a template. It can be dragged, pinched to scale and
 * twisted to rotate, and setPicInfo enables each gesture from an ImageInfo. Touches arrive through
 * interceptTouch: multi-pointer events drive a scale detector that calls scaleImage and rotate,
 * while single-pointer events feed a tap detector and translate. Each drag is measured from its
 * down point and added to the translation saved at the previous up or cancel, so drags accumulate.
 * The owner hears about moves, resets and taps through mEventCallback.
 */
package com.jalnelix.android.lib.media.image.ui.widget.pic_template

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import com.jalnelix.android.lib.media.image.gpuimage.GPUImageView
import com.jalnelix.android.lib.media.image.ui.widget.GPUImageViewWrapper3
import com.jalnelix.android.lib.media.materialbox.model.ImageInfo
import com.jalnelix.android.lib.media.ugckit.sticker.StickerScaleDetector

class TemplateUserPic @JvmOverloads constructor(context: Context, attr: AttributeSet? = null, defStyle: Int = 0) : GPUImageView(context, attr, defStyle), TransformablePic {


    companion object {
        const val TAG = "TemplateUserPic"
    }

    private var scaleable: Boolean = false
    private var rotatable: Boolean = false
    private var movable: Boolean = false

    /**
     * Set on every scale step; the next single-pointer event is then consumed unprocessed, so the
     * finger left after a pinch does not start a drag.
     */
    private var skipIntercept: Boolean = false
    /**
     * isTranslated reports this flag. Any accepted drag or scale sets it, and resetTransform clears it.
     */
    private var hasMoved: Boolean = false
    private var dragging: Boolean = false
    private var scaling: Boolean = false

    /**
     * Touch position at ACTION_DOWN; translate measures drag offsets from here.
     */
    private var downX = 0f
    private var downY = 0f
    /**
     * Translation saved by saveTranslation; a new drag adds its offset to these values.
     */
    var mLastTransY: Float = 0f
    var mLastTransX: Float = 0f
    /**
     * Accumulated angle. Inside this class this private field hides the View rotation property, so
     * the view itself changes only through setRotation.
     */
    private var rotation: Float = 0f
    /**
     * Scale reached after the last step; scaleImage keeps it within 0.3 to 4.0.
     */
    var lastScale = 1f
    private var currentScale = 1f

    var mEventCallback: GPUImageViewWrapper3.EventCallback? = null

    /**
     * Each pinch step scales and rotates, both gated by their flags. Begin notifies onReset, and
     * scaling is set from begin until end.
     */
    private var scaleDetector: StickerScaleDetector? = StickerScaleDetector(context, object : StickerScaleDetector.StickerScaleAdapter() {
        var scaleActive = false
        override fun onScaleBegin(detector: StickerScaleDetector): Boolean {
            scaleActive = true
            scaling = true
            mEventCallback?.onReset()
            Log.i("UserPicLayer", " on begin scale")
            return super.onScaleBegin(detector)
        }

        override fun onScale(detector: StickerScaleDetector) {
            scaleImage(detector.getScaleFactor())
            rotate(detector.getRotationDelta())
            skipIntercept = true
            if (scaleable || rotatable) hasMoved = true
        }

        override fun onMove(detector: StickerScaleDetector) {
        }

        override fun onScaleEnd(detector: StickerScaleDetector) {
            Log.i("UserPicLayer", " on end scale")
            scaleActive = false
            scaling = false
            super.onScaleEnd(detector)
        }

    })

    /**
     * Returning true from onDown keeps the detector tracking the gesture, which it needs to report
     * single taps; taps are forwarded to onIntercept.
     */
    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent?): Boolean {
            mEventCallback?.onIntercept(e)
            return true
        }

        override fun onDown(e: MotionEvent?): Boolean {
            return true
        }
    })


    override fun setPicInfo(image: ImageInfo) {
        movable = image.isMovable()
        scaleable = image.isScaleable()
        rotatable = image.isRotatable()
    }

    /**
     * Adds the delta to the stored angle and applies the sum: stored 30 with delta 5 sets the view
     * to 35.
     */
    private fun rotate(rotation: Float) {
        if (rotatable) {
            setRotation(this.rotation + rotation)
            this.rotation += rotation
        }
    }

    private fun translate(e: MotionEvent?) {
        if (!movable) {
            return
        }
        hasMoved = true
        // Example: downX 100, current x 130 and mLastTransX 20 give translationX 30 + 20 = 50;
        // zero offsets change nothing.
        val dx: Float = e?.x?.minus(downX) ?: 0f
        val dy: Float = e?.y?.minus(downY) ?: 0f

        if (dx != 0f || dy != 0f) {
            mEventCallback?.onEvent(e)
            translationX = dx + mLastTransX
            translationY = dy + mLastTransY
            Log.i(TAG, " translate x: $translationX translate y: $translationY  lastTranslateX: $mLastTransX ")
        }
    }

    private fun scaleImage(scale: Float) {
        Log.i(TAG, " scaleImage $scale")
        if (!scaleable) {
            return
        }

        // Factors of zero or below are ignored.
        if (compareValues(scale, 0f) > 0) {
            val lastScale = lastScale * scale
            if (Math.abs(scale - currentScale) > 0.15f) {
            }
            // The factor compounds onto the last scale and is clamped: lastScale 3.5 times 1.2 is
            // 4.2, which becomes 4.0.
            val s = Math.max(0.3f, Math.min(4.0f, lastScale))
            Log.i(TAG, " current target scale: $s")
            setScaleX(s)
            setScaleY(s)
            this.lastScale = s
            this.currentScale = scale
        }
    }

    /**
     * Returns true when the event is consumed by a pinch, a skip, an ongoing scale or an
     * ACTION_DOWN, and false otherwise.
     */
    override fun interceptTouch(e: MotionEvent?): Boolean {
        Log.i("UserPicLayer", "onInterceptTouchEvent event from child $e")
        if (e == null) {
            // A null event throws here rather than being ignored.
            throw NullPointerException()
        }
        if (e.pointerCount > 1) {
            if (scaleDetector?.onTouchEvent(e) == true) {
                mEventCallback?.onReset()
                return true
            }
        } else if (skipIntercept) {
            skipIntercept = false
            return true
        }

        // A fresh single-finger down clears any scaling left from an earlier pinch.
        if (e.action == MotionEvent.ACTION_DOWN && e.pointerCount == 1) {
            scaling = false
        }

        if (scaling) {
            return true
        }

        gestureDetector.onTouchEvent(e)
        // Matching on e.action, not the masked action, sends pointer-down and pointer-up events to
        // the empty else branch.
        when (e.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                dragging = true
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (e.pointerCount != 1) {
                    dragging = false
                }
                if (dragging && !scaling && e.pointerCount == 1) {
                    translate(e)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                // Saving on cancel as well as up lets the next drag continue from where this one
                // stopped.
                saveTranslation()
                mEventCallback?.onEvent(e)
            }
            MotionEvent.ACTION_UP -> {
                saveTranslation()
                mEventCallback?.onEvent(e)
                dragging = true
            }
            else -> {
            }
        }
        return false
    }


    /**
     * Must run between drags; otherwise the next drag restarts from the earlier saved offset.
     */
    override fun saveTranslation() {
        mLastTransX = translationX
        mLastTransY = translationY
    }

    /**
     * Changes only the stored angle, not the view, so the next rotate step builds on this value.
     */
    override fun setLastRotation(rotation: Float) {
        this.rotation = rotation
    }

    /**
     * Resets to identity, so isTranslated becomes false.
     */
    override fun resetTransform() {
        translationX = 0f
        translationY = 0f
        scaleX = 1f
        scaleY = 1f
        setRotation(0f)
        this.rotation = 0f
        lastScale = 1f
        mLastTransY = 0f
        mLastTransX = 0f
        hasMoved = false
    }

    /**
     * Passes the bitmap and recycle flag straight to setImage2.
     */
    override fun setImage(bitmap: Bitmap?, isRecycle: Boolean) {
        setImage2(bitmap, isRecycle)
    }

    override fun isTranslated(): Boolean {
        return hasMoved
    }


}
