/*
 * Plays a filter material's video on a GL surface centered in a FrameLayout over an image view.
 * showFilter tears down any previous player, builds a fresh timeline, player and play view, loads
 * the video into a clip on the GL thread, and sizes the surface from the target view and bitmap.
 * The fragment shader merges the video's left half (color) with the right half (blue channel as
 * alpha), so the render width is half the video width. As a lifecycle observer it removes and
 * releases the player on pause or destroy, and on resume rebuilds it from the stored material,
 * bitmap and view. Intensity lives in a field so rebuilt clips reuse it.
 */
package com.jalnelix.android.lib.media.image.ui

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial
import com.jalnelix.android.lib.media.mediakit.core.DualRenderer
import com.jalnelix.android.lib.media.mediakit.core.opengl.ScaleType
import com.jalnelix.android.lib.media.mediakit.core.render.FilterParams
import com.jalnelix.android.lib.media.mediakit.core.render.Keyframe2
import com.jalnelix.android.lib.media.mediakit.core.render.Timeline2
import com.jalnelix.android.lib.media.mediakit.core.render.TrimmableClip
import com.jalnelix.android.lib.media.mediakit.view.WDVideoPlayView
import kotlin.math.roundToInt
import melrelor.image.MediaLog
import melrelor.media2.MediaFile

class DynFilterManager(private val surfaceParent: FrameLayout) : LifecycleEventObserver {

    /**
     * Uses a newly created FrameLayout as the surface parent; this class adds the play view to it
     * but never attaches that layout anywhere.
     */
    constructor(context: Context) : this(FrameLayout(context))

    /**
     * Each output pixel takes rgb from the left half of the texture (x / 2) and alpha from the
     * blue channel of the matching right-half pixel (x / 2 + 0.5), so one output column draws on
     * two source columns.
     */
    private val shaderSource = "\n" +
            "\n" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "\n" +
            "\n" +
            "uniform vec2 iResolution;\n" +
            "uniform float iIntensity;\n" +
            "uniform vec3 iOrientations;\n" +
            " \n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    vec4 leftColor = texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0, textureCoordinate.y));\n" +
            "    vec4 rightColor = texture2D(inputImageTexture, vec2(textureCoordinate.x / 2.0 + 0.5, textureCoordinate.y));\n" +
            "    gl_FragColor = vec4(leftColor.rgb, rightColor.b);\n" +
            "}\n" +
            "\n"

    private val context = surfaceParent.context

    var playView: WDVideoPlayView? = null
    private var mediaPlayer: DualRenderer? = null
    private lateinit var dynamicVideoEffect: Keyframe2<Any>
    private lateinit var dynamicFilterShaderEffect: FilterParams
    private var intensity = 0f
    var renderer: Timeline2? = null
    var filterEffect: TrimmableClip? = null

    /**
     * The last view and bitmap passed to showFilter, kept so ON_RESUME can rebuild the surface
     * with the same sizes.
     */
    private var showView: View? = null
    private var bitmap: Bitmap? = null

    /**
     * Set by applyMaterial on the calling thread, possibly before its GL-thread block has run; a
     * non-null value makes ON_RESUME replay showFilter.
     */
    var filterMaterial: FilterMaterial? = null
        private set

    companion object {
        const val TAG = "DynFilterManager"
    }

    init {
        initPlayer()
    }

    fun applyMaterial(material: FilterMaterial?) {
        // All renderer and clip changes run on the player's GL thread; the previous clip is
        // removed first so a single filter clip stays under the root node.
        mediaPlayer?.runOnGlThread {
            val rootNode = renderer?.rootNode
            if (filterEffect != null && rootNode != null)
                rootNode.removeChild(filterEffect)
            val mediaFile = MediaFile(material?.resourcePath)
            // Half the video width, matching the shader's side-by-side sampling; a 1080x960 video
            // renders at 540x960.
            val surfaceWidth = mediaFile.width / 2
            val surfaceHeight = mediaFile.height
            renderer?.width = surfaceWidth
            renderer?.height = surfaceHeight

            // 更新滤镜效果
            dynamicFilterShaderEffect.setFragmentShader(shaderSource)
            dynamicVideoEffect.setShaderEffect(dynamicFilterShaderEffect)
            dynamicVideoEffect.setStartTime(0)
            // The shader effect spans the whole video, from 0 to its duration in milliseconds.
            dynamicVideoEffect.setEndTime(mediaFile.videoDurationMs)

            filterEffect = TrimmableClip(mediaFile)
            filterEffect?.apply {
                setMuted(false)
                setPlayMode(1)
                forcedAnimated = true
                // Takes the stored intensity, so a clip rebuilt after setFilterIntensity keeps
                // that value.
                setIntensity(this@DynFilterManager.intensity)
                addEffect(dynamicVideoEffect)
                source = dynamicVideoEffect

                val surfaceWidth = mediaFile.width / 2
                val surfaceHeight = mediaFile.height
                // Same half-width ratio as the renderer size: 540 / 960 = 0.5625 for a 1080x960
                // video.
                filterEffect!!.setAspectRatio(surfaceWidth.toFloat() / surfaceHeight)
            }
            // 滤镜效果需要自己添加一个 trimmableClip
            renderer!!.setStartTime(0)
            renderer!!.computeDuration(mediaFile.videoDurationMs)
            renderer!!.rootNode.addChild(filterEffect)

            mediaPlayer?.start8()
        }
        this.filterMaterial = material
    }

    /**
     * Builds a new timeline, player and play view on every call and starts the player running;
     * earlier instances are only dropped by reassignment, so callers release and detach them
     * first.
     */
    private fun initPlayer() {
        val isSafe = 0
        renderer = Timeline2(0, isSafe)
        val mediaPlayer = DualRenderer(renderer)
            .apply {
                setScaleType(ScaleType.CENTER_CROP)
            }
        this.mediaPlayer = mediaPlayer
        playView =
            WDVideoPlayView(context).apply {
                setMediaPlayer(mediaPlayer)
                setOpaque(false)
            }
        dynamicVideoEffect = Keyframe2()
        dynamicFilterShaderEffect = FilterParams()

        mediaPlayer.setRunning(true)
    }

    /**
     * Removes the current play view from whatever ViewGroup holds it; does nothing when it has no
     * parent.
     */
    fun detachPlayView() {
        playView?.let {
            it.parent?.let {
                (it as ViewGroup).removeView(playView)
            }
        }
    }

    fun releasePlayer() {
        MediaLog.debug("<><> >>>>>>>>>>>>> releaseDynFilter")
        playView?.release()
        mediaPlayer?.stop()
        mediaPlayer?.resume()
        mediaPlayer = null
    }

    fun showFilter(material: FilterMaterial?, bitmap: Bitmap?, showImageView: View) {
        material?:
            return

        bitmap?: return

        this.showView = showImageView
        this.bitmap = bitmap

        // Order matters: the old player is released and its view detached before initPlayer
        // reassigns playView, otherwise the old view would stay inside surfaceParent.
        releasePlayer()
        detachPlayView()
        initPlayer()
        applyMaterial(material)

        // Explicit positive layout sizes win; MATCH_PARENT and WRAP_CONTENT are negative, so the
        // measured size is used instead, which is 0 before layout.
        val viewParentWidth = if (showImageView.layoutParams.width > 0) {
            showImageView.layoutParams.width
        } else {
            showImageView.width
        }
        val viewParentHeight = if (showImageView.layoutParams.height > 0) {
            showImageView.layoutParams.height
        } else {
            showImageView.height
        }
        // 确保 bitmap 缩放后能完全覆盖视图
        val scale = (viewParentWidth * 1f / bitmap.width).coerceAtLeast(viewParentHeight * 1f / bitmap.height)

        // With that scale the bitmap displays at 1080x2160.
        val displayWidth = (bitmap.width * scale).roundToInt()
        val displayHeight = (bitmap.height * scale).roundToInt()

        // Continuing the example: widthRatio = 1, so scaledHeight = 1080; heightRatio = 2, so scaledwidth =
        // 540. A centered 540x1080 surface results.
        val widthRatio = displayWidth * 1f / viewParentWidth
        val scaledHeight = (viewParentHeight * 1f / widthRatio).roundToInt()

        val heightRatio = displayHeight * 1f / viewParentHeight
        val scaledwidth = (viewParentWidth * 1f / heightRatio).roundToInt()

        // Each side divides the view size by the other axis's ratio; when both view sides are 0,
        // scale and display sizes are 0, a ratio becomes 0/0 = NaN, and roundToInt throws
        // IllegalArgumentException.
        val lp = FrameLayout.LayoutParams(scaledwidth, scaledHeight)
        Log.i(TAG, " surface layout params width: $scaledwidth height: $scaledHeight view width: $viewParentWidth height: $viewParentHeight bitmap width: ${bitmap.width} height: ${bitmap.height}")
        lp.gravity = Gravity.CENTER
        // Centered in surfaceParent, so a surface narrower than the view on one axis, as in the
        // 540x1080 case, is inset equally on both sides.
        surfaceParent.addView(playView, lp)
    }

    /**
     * The current clip changes. Clips created later by applyMaterial take the intensity
     * field, which is also updated here.
     */
    fun setFilterIntensity(intensity: Float) {
        this.intensity = intensity
        filterEffect?.setIntensity(intensity)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        Log.i(TAG, " onStateChanged: ${event.targetState} event: $event filter material: $filterMaterial")
        // Pause and destroy only remove and stop the surface; filterMaterial, bitmap and showView
        // are kept so a later resume can rebuild it.
        if (event == Lifecycle.Event.ON_PAUSE || event == Lifecycle.Event.ON_DESTROY) {
            MediaLog.debug("onStateChanged releaseDynFilter")
            detachPlayView()
            releasePlayer()
        } else if (event === Lifecycle.Event.ON_RESUME) {
            // Resume rebuilds everything through showFilter only if a material was applied
            // earlier.
            filterMaterial?.let {
                showFilter(it, bitmap, showView!!)
            }
        }
    }
}
