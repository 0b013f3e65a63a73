/*
 * Plays the video file named by the "video_path" argument in a VideoView, muted and looping.
 * onCreate reads the path, and onViewCreated checks it: on a null path or a missing file it logs,
 * shows a toast and leaves the view without a source; otherwise it attaches the listeners and
 * requests playback. The isPrepared flag, set by the prepared listener and cleared by the error
 * listener, decides whether onResume restarts playback. onPause and onStop pause it, and
 * onDestroyView stops it and drops the binding.
 */
package com.jalnelix.android.dance.ui.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jalnelix.android.dance.util.Log
import melrelor.databinding.PreviewBinding
import java.io.File

/**
 * 视频预览Fragment
 */
class PreviewFragment : Fragment() {
    companion object {
        private const val TAG = "PreviewFragment"
    }

    /**
     * Non-null only between onCreateView and onDestroyView; clearing it keeps the fragment from
     * holding the view hierarchy after the view is destroyed.
     */
    private var binding: PreviewBinding? = null
    /**
     * Throws a NullPointerException if read outside that window, for example from a lifecycle
     * callback after onDestroyView.
     */
    private val viewBinding: PreviewBinding
        get() = binding!!

    private var videoPath: String? = null
    /**
     * Becomes true only once the media player reports it is prepared, so onResume does not call
     * start on a video that failed or is still loading.
     */
    private var isPrepared = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Stays null when no arguments or no "video_path" entry were given; onViewCreated handles
        // that case.
        videoPath = arguments?.getString("video_path")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = PreviewBinding.inflate(inflater, container, false)
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Copied to a local so the null check smart-casts it.
        val path = videoPath
        if (path == null) {
            Log.error(TAG, "Video path is null")
            android.widget.Toast.makeText(
                requireContext(),
                "视频路径无效",
                android.widget.Toast.LENGTH_SHORT
            ).show()
            return
        }
        
        val videoFile = File(path)
        if (!videoFile.exists()) {
            Log.error(TAG, "Video file does not exist: $path")
            android.widget.Toast.makeText(
                requireContext(),
                "视频文件不存在",
                android.widget.Toast.LENGTH_SHORT
            ).show()
            return
        }
        
        Log.debug(TAG, "Loading video from: $path")
        Log.debug(TAG, "Video file size: ${videoFile.length()} bytes")
        
        viewBinding.videoView.apply {
            // 设置视频URI
            setVideoURI(Uri.parse(videoPath!!))

            // 设置准备监听器
            setOnPreparedListener { mp ->
                Log.debug(TAG, "Video prepared successfully")
                // 静音
                mp.setVolume(0f, 0f)
                // Looping keeps the preview playing, so the completion listener below does not
                // fire at the end of each pass.
                mp.isLooping = true
                isPrepared = true
            }

            // 设置错误监听器
            setOnErrorListener { _, what, extra ->
                Log.error(TAG, "Video playback error: what=$what, extra=$extra")
                android.widget.Toast.makeText(
                    requireContext(),
                    "视频播放失败",
                    android.widget.Toast.LENGTH_SHORT
                ).show()
                isPrepared = false
                // Returning false marks the error as not handled here, so VideoView goes on with
                // its own error handling.
                false
            }

            // 设置完成监听器
            setOnCompletionListener {
                Log.debug(TAG, "Video playback completed")
            }

            requestFocus()
            // start may be called before preparation finishes; VideoView remembers the request and
            // begins playing once prepared.
            start()
        }
        
    }

    override fun onResume() {
        super.onResume()
        // 如果视频已准备但未播放，启动播放
        if (isPrepared) {
            // If preparation has not finished yet, the start request made in onViewCreated covers
            // playback instead.
            if (!viewBinding.videoView.isPlaying) {
                viewBinding.videoView.start()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing keeps the current position, so onResume can continue from it.
        if (viewBinding.videoView.isPlaying) {
            viewBinding.videoView.pause()
        }
    }

    override fun onStop() {
        super.onStop()
        // When onPause has already paused the video, isPlaying is false and this does nothing.
        if (viewBinding.videoView.isPlaying) {
            viewBinding.videoView.pause()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the media player while the VideoView reference is still reachable, before the
        // binding is cleared.
        viewBinding.videoView.stopPlayback()
        binding = null
    }

}
