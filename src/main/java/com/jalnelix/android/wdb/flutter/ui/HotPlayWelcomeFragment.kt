/*
 * Shows a one-time full-screen dialog that plays a welcome video on a TextureView above an icon.
 * The companion gates both showing and downloading on a stored boolean under KEY_WELCOME, which
 * defaults to true and is set to false in onCreate. prepareVideoAsync downloads the video into the
 * external "hot_play" files directory on an IO executor when the file is missing. The player is
 * created in onViewCreated, gets a surface and starts once the texture is available, pauses in
 * onStop, resumes in onResume and is released in onDestroyView. Tapping the background or close
 * icon, or a player error, runs the exit animation, which then dismisses the dialog.
 */
package com.jalnelix.android.wdb.flutter.ui

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.animation.FloatEvaluator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.fenvolin.qualator.buyer.util.FileUtil
import com.jalnelix.android.lib.executor.VExecutorManager
import com.jalnelix.android.lib.vicon.VIcon
import com.jalnelix.android.wdb.business.tool.AppUtil
import com.jalnelix.android.wdb.brirozo.R
import java.io.File
import melrelor.resource.ResourceDownloader

class HotPlayWelcomeFragment : DialogFragment() {

    private lateinit var hotPlayIcon: ImageView
    private lateinit var closeIcon: VIcon
    private var videoView: TextureView? = null
    private var player: WelcomeVideoPlayer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The title feature is requested before any content is added, and the window is pinned to
        // the bottom and filled edge to edge.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog?.window
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        window?.attributes = params
        window?.decorView?.setPadding(0, 0, 0, 0)
        return createContentView(inflater, container)
    }

    private fun createContentView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        return inflater?.inflate(R.layout.wdb_brirozo_hotplay_welcome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! makes a missing view in the layout fail here rather than later.
        hotPlayIcon = view.findViewById<ImageView>(R.id.image_icon)!!
        videoView = view.findViewById(R.id.video_view)
        view.findViewById<View>(R.id.root_view)!!.setOnClickListener {
            animateDismiss()
        }

        closeIcon = view.findViewById<VIcon>(R.id.close)!!
        closeIcon.setSize(30f)
        closeIcon.setColor(Color.WHITE)
        closeIcon.setIconData("&#xe75a;")
        closeIcon.setOnClickListener {
            animateDismiss()
        }

        // The video is screen-wide with a 4:3 portrait height. The cast requires video_view to sit
        // in a RelativeLayout, or it throws.
        val width = screenWidth
        val height = videoHeight
        val viewParams = videoView?.layoutParams as RelativeLayout.LayoutParams
        viewParams.width = width
        viewParams.height = height
        videoView?.layoutParams = viewParams

        player = WelcomeVideoPlayer(videoFilePath)
        player?.setListener(object : WelcomeVideoPlayer.PlayerListener {
            // Finishing playback leaves the dialog open; only an error closes it automatically.
            override fun onComplete() {
            }

            override fun onError(e: Exception) {
                animateDismiss()
            }
        })

        videoView?.surfaceTextureListener = object : TextureView.SurfaceTextureListener {
            override fun onSurfaceTextureAvailable(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                // Playback cannot start before a surface exists, so play is triggered here with
                // the texture's size.
                player?.setSurface(surface)
                player?.videoWidth = width
                player?.videoHeight = height
                player?.play()
            }

            override fun onSurfaceTextureSizeChanged(
                surface: SurfaceTexture,
                width: Int,
                height: Int
            ) {
                player?.videoWidth = width
                player?.videoHeight = height
            }

            // The surface is detached before returning true, which lets TextureView release the
            // SurfaceTexture itself.
            override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                player?.pause()
                player?.setSurface(null)
                return true
            }

            override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            }

        }
    }

    override fun onStop() {
        super.onStop()
        player?.pause()
    }

    override fun onResume() {
        super.onResume()
        player?.resume()
    }

    /**
     * The close icon fades over 100 ms while the video runs the resource animator. The icon scales
     * 1 to 2 to 1 over 250 ms after a 100 ms delay. The dialog is dismissed only when that bounce
     * ends, about 350 ms after the tap.
     */
    private fun animateDismiss() {
        // 退出动画
        val closeAnimator = ObjectAnimator.ofObject(
            closeIcon, "alpha", FloatEvaluator(),
            1f, 0f
        )
        closeAnimator.duration = 100L

        // 收缩动画
        val videoAnimator = AnimatorInflater.loadAnimator(
            context, R.animator.wdb_brirozo_hot_play_welcome_out
        )
        videoAnimator.setTarget(videoView)
        videoView?.let {
            // The pivot sits at 90% of the height, so the shrink closes toward the bottom. For
            // example, a 1440 px view gets a pivot of 1296.
            it.pivotY = it.height * 0.9f
        }

        // 弹跳动画
        val iconAnimator = AnimatorSet()
        val anim = iconAnimator.play(
            ObjectAnimator.ofObject(
                hotPlayIcon, "scaleX", FloatEvaluator(),
                1f, 2f, 1f
            )
        )
        anim.with(
            ObjectAnimator.ofObject(
                hotPlayIcon, "scaleY", FloatEvaluator(),
                1f, 2f, 1f
            )
        )
        iconAnimator.duration = 250
        iconAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}

            override fun onAnimationEnd(animation: Animator) {
                try {
                    // Dismissing allows state loss so it still works after state is saved; any
                    // other exception is only logged.
                    dismissAllowingStateLoss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })

        videoAnimator.start()
        closeAnimator.start()
        // The delay matches the 100 ms close fade, so the bounce starts as the close icon
        // disappears.
        iconAnimator.startDelay = 100
        iconAnimator.start()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the player here pairs with its creation in onViewCreated.
        player?.release()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The flag is cleared as soon as the fragment is created, so later isWelcomeEnabled checks
        // return false even if the video never plays.
        FileUtil.saveBoolean(AppUtil.getAppContext(), KEY_WELCOME, false)
    }

    override fun onStart() {
        super.onStart()
        // Width and height set here replace the MATCH_PARENT height given in onCreateView. Setting
        // window animations to 0 and the background to null leaves only the custom exit animation
        // and the layout's own background.
        dialog?.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.setWindowAnimations(0)
        dialog?.window?.setBackgroundDrawable(null)
    }

    companion object {

        const val KEY_WELCOME = "hot_play_welcome"

        /**
         * With no stored value this defaults to true, so the welcome stays enabled until onCreate
         * writes false.
         */
        val isWelcomeEnabled: Boolean
            get() = FileUtil.loadBoolean(AppUtil.getAppContext(), KEY_WELCOME, true)

        fun showDialog(context: Activity) {
            if (!isWelcomeEnabled) return
            HotPlayWelcomeFragment().showWelcome(context)
        }

        fun prepareVideoAsync() {
            // Once the welcome has been shown, no download is started.
            if (!isWelcomeEnabled) return
            VExecutorManager.INSTANCE.io().submit(VideoPrepareTask)
        }

        // 视频文件不存在时下载到缓存目录
        private object VideoPrepareTask : Runnable {
            override fun run() {
                // An existing file at the expected path skips the download entirely.
                if (File(videoFilePath).exists()) return
                ResourceDownloader.download(AppUtil.getAppContext(), "hot_play", videoDirPath)
            }
        }

        val videoFilePath: String
            get() = "${AppUtil.getAppContext().getExternalFilesDir("hot_play")?.absolutePath}${File.separator}hot_play_welcome7.mp4"

        private val videoDirPath: String?
            private get() = AppUtil.getAppContext().getExternalFilesDir("hot_play")?.absolutePath
    }

    fun showWelcome(context: Context?) {
        // A non-null context must be a FragmentActivity, or the cast throws.
        context ?: return
        val activity = context as FragmentActivity
        val fm = activity.supportFragmentManager
        // Showing commits a fragment transaction, which would throw once state is saved, so it is
        // skipped then or after destruction.
        if (fm.isStateSaved || fm.isDestroyed) return
        super.show(fm, "hot_play_welcome")
    }

    private val screenWidth: Int
        private get() = AppUtil.getScreenWidth(AppUtil.getAppContext())

    private val videoHeight: Int
        /**
         * The multiplication happens before the integer division, so 1080 gives 1440 and 1000
         * gives 1333 after truncation.
         */
        private get() = screenWidth * 4 / 3
}
