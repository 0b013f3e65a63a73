/*
 * Turns a WdImageView into a user photo that can be dragged, pinch-scaled and rotated inside a
 * template, driven by the events a parent forwards to interceptTouch. Multi-pointer events go to a
 * ScaleDetector whose callbacks scale and rotate the view. Single-pointer events go to a
 * GestureDetector for taps and to a drag path that sets translationX/Y. Each transform builds on a
 * stored base (mLastTransX/Y, lastScale, lastRotation), and setPicInfo decides which transforms
 * take effect.
 */
package com.jalnelix.android.lib.media.image.ui.widget.pic_template

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import com.jalnelix.android.lib.media.image.ui.widget.GPUImageViewWrapper3
import com.jalnelix.android.lib.media.materialbox.model.ImageInfo
import com.jalnelix.android.lib.media.ugckit.sticker.ScaleDetector
import com.qualator.wdimage.imagelib.view.WdImageView
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class CommonTemplateUserPic : WdImageView, TransformablePic {

    companion object {
        const val TAG = "TemplateUserPic"
    }


  /**
   * All three flags start false, so the picture ignores gestures until this is called with an info
   * that enables them.
   */
  override fun setPicInfo(image: ImageInfo) {
    movable = image.isMovable
    scaleable = image.isScaleable
    rotatable = image.isRotatable
  }

  override fun setImage(
    bitmap: Bitmap?,
    scalable: Boolean
  ) {
    setImageBitmap(bitmap)
  }

  /**
   * The stored bases are reset along with the view properties; otherwise the next gesture would
   * resume from the old offset, scale or angle.
   */
  override fun resetTransform() {
    translationX = 0f
    translationY = 0f
    scaleX = 1f
    scaleY = 1f
    rotation = 0f
    lastRotation = 0f
    lastScale = 1f
    mLastTransX = 0f
    mLastTransY = 0f
    moved = false
  }

  var mEventCallback: GPUImageViewWrapper3.EventCallback? = null
  private var singleFingerDown = false

  private val gestureDetector: GestureDetector
  private var scaleDetector: ScaleDetector
  private var touchDownX: Float = 0.0f
  private var touchDownY: Float = 0.0f
  private var lastRotation = 0F
  private var lastScaleFactor = 1F
    var lastScale = 1F
  private var skipNextTouch = false
  private var scaling = false
  private var movable = false
  private var scaleable = false
  private var rotatable = false
    var mLastTransX = 0F
    var mLastTransY = 0F

  private var moved = false

  constructor(context: Context) : this(context, null)

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    gestureDetector =
      GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(ev: MotionEvent?): Boolean {
          mEventCallback?.onIntercept(ev)
          return true
        }

        override fun onDown(e: MotionEvent?): Boolean {
          return true
        }
      })
    scaleDetector = ScaleDetector(context, object : ScaleDetector.ScaleListenerAdapter() {
      var scaleActive: Boolean = false

      override fun onScale(detector: ScaleDetector) {
        scaleImage(detector.scaleFactor)
        rotateImage(detector.rotationDelta)
        // The next single-pointer event after a scale step is then consumed in interceptTouch
        // without translating.
        skipNextTouch = true
        moved = true
      }

      override fun onScaleBegin(detector: ScaleDetector): Boolean {
        scaleActive = true
        scaling = true
        mEventCallback?.onReset()
        Log.i("UserPicLayer", " on begin scale")
        return super.onScaleBegin(detector)
      }

      override fun onScaleEnd(detector: ScaleDetector) {
        Log.i("UserPicLayer", " on end scale")
        scaleActive = false
        scaling = false
        super.onScaleEnd(detector)
      }

      override fun onTransform(detector: ScaleDetector) {
      }
    })
  }


  private fun rotateImage(rotationDelta: Float) {
    if (!rotatable) {
      return
    }
    // Rotation adds the detector's per-event delta to the last angle, and setLastRotation can seed
    // that angle.
    val targetRotation = lastRotation + rotationDelta
    rotation = targetRotation
    lastRotation = targetRotation
  }

    private fun translateImage(event: MotionEvent) {
        if (!movable) {
            return
        }
        // moved is set before the zero-delta check, so any move on a movable picture makes
        // isTranslated return true.
        moved =true
      val touchX = event.x
      val touchY = event.y
      val translateX = touchX - touchDownX
      val translateY = touchY - touchDownY
      if (translateX == 0f && translateY == 0f) {
        return
      }
        mEventCallback?.onEvent(event)
      // The new offset is the saved translation plus the distance from the down point; e.g. a down
      // at (100, 100), a saved offset of (20, 0) and a touch at (130, 90) give a translation of
      // (50, -10).
      val targetTranslateX = mLastTransX + translateX
      val targetTranslateY = mLastTransY + translateY
      translationX = targetTranslateX
      translationY = targetTranslateY
      Log.i(TAG,
        " translate x: $translationX translate y: $translationY  lastTranslateX: $mLastTransX ")
    }


  private fun scaleImage(scaleFactor: Float) {
    Log.i(TAG, " scaleImage $scaleFactor")
    if (!scaleable) {
      return
    }
    if (scaleFactor <= 0) {
      return
    }
    // The running lastScale is multiplied by the detector's factor and clamped to 0.3..4; e.g.
    // lastScale 3.5 with factor 1.2 gives 4.2, which is stored as 4, so later factors build on the
    // clamped value.
    val targetFactor = lastScale * scaleFactor
    val rotationDelta = abs(scaleFactor - lastScaleFactor)
    val forbid = rotationDelta > 0.15f
    val actualFactor = max(0.3f, min(4f, targetFactor))
    Log.i(TAG, " current target scale: $actualFactor")
    scaleX = actualFactor
    scaleY = actualFactor
    lastScale = actualFactor
    lastScaleFactor = scaleFactor
  }


  override fun interceptTouch(event: MotionEvent?): Boolean {
    Log.i("UserPicLayer", "onInterceptTouchEvent event from child ${event}")

    if (event!!.pointerCount > 1) {
      // When the detector reports that it handled the event, the callback is reset and the event
      // consumed; otherwise the event falls through to the logic below.
      val handled = scaleDetector.onTouchEvent(event)
      if (handled) {
        mEventCallback?.onReset()
        return true
      }
    } else {
      if (skipNextTouch) {
        skipNextTouch = false
        return true
      }
    }
    // A fresh single-finger down clears the scaling flag; while that flag stays set, every event
    // is consumed here.
    if (event.action == MotionEvent.ACTION_DOWN && event.pointerCount == 1) {
      scaling = false
    }
    if (scaling) {
      return true
    }
    // Every event that reaches this point is fed to the GestureDetector, so a single tap can be
    // reported through onIntercept.
    gestureDetector.onTouchEvent(event)
      when (event.action) {
          MotionEvent.ACTION_DOWN -> {
              touchDownX = event.x
              touchDownY = event.y
              singleFingerDown = true
              return true
          }

          MotionEvent.ACTION_UP -> {
              // Saving on UP and on CANCEL makes the current translation the base for the next
              // drag.
              saveTranslation()
              mEventCallback?.onEvent(event)
              singleFingerDown = true
          }

          MotionEvent.ACTION_MOVE -> {
              // A move with more than one pointer disables dragging until the next UP sets
              // singleFingerDown again.
              if (event.pointerCount != 1) {
                  singleFingerDown = false
              }
              if (!singleFingerDown || scaling || event.pointerCount != 1) {
                  return false
              }
              translateImage(event)
          }

          MotionEvent.ACTION_CANCEL -> {
              saveTranslation()
              mEventCallback?.onEvent(event)
              return false
          }
      }
    return false
  }

  override fun saveTranslation() {
    mLastTransX = translationX
    mLastTransY = translationY
  }

  override fun isTranslated(): Boolean {
    return moved
  }

    override fun setLastRotation(lastRotation: Float) {
        this.lastRotation = lastRotation
    }
}
