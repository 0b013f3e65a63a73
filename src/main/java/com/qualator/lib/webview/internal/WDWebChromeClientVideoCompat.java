/*
 * Lets a web page's HTML5 video take over the screen: onShowCustomView swaps the activity's
 * non-video view for a video container holding the page's custom view, and onHideCustomView
 * reverses the swap and notifies the page's callback. Both methods share mIsVideoFullscreen,
 * mVideoViewContainer and mVideoViewCallback, which are set on show and cleared on hide, so a hide
 * without an earlier show does nothing. While the video is fullscreen, WindowFullscreenCallback
 * sets the window's fullscreen and keep-screen-on flags. Playback end reaches onHideCustomView
 * either through MediaPlayer completion on a VideoView or, for SurfaceView-backed playback,
 * through a script injected into the page, and onBackPressed ends fullscreen too.
 */
package com.qualator.lib.webview.internal;

import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.qualator.lib.webview.R;
import com.qualator.lib.webview.WDWebCreator;
import com.qualator.lib.webview.WDWebView;
import com.qualator.lib.webview.external.IToggledFullscreenCallback;

/**
 * 包含全屏播放视频功能的WebChromeClient
 */
public class WDWebChromeClientVideoCompat extends WDWebChromeClient implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {

    private boolean mIsVideoFullscreen; // Indicates if the video is being displayed using a custom view (typically full-screen)
    private FrameLayout mVideoViewContainer; // The custom view passed in onShowCustomView
    private IX5WebChromeClient.CustomViewCallback mVideoViewCallback; // Callback passed in onShowCustomView, used to notify that the custom view has been dismissed

    private View mLoadingView; // The video loading view for Html5 videos (customizable by the client)

    private ViewGroup mActivityVideoView; // This view is where the videos are playing
    private View mActivityNonVideoView; // This view is everything else other than the video view

    private IToggledFullscreenCallback mToggledFullscreenCallback;

    public WDWebChromeClientVideoCompat(WDWebCreator webCreator,
                                        WDWebCreator.VideoFullscreenCompat fullscreenCompat) {
        super(webCreator);

        initVideoCompat(fullscreenCompat);
    }

    /**
     * Reads the two activity views, a loading view and the window from fullscreenCompat; when no
     * loading view is supplied, R.layout.view_loading_video is inflated using the non-video view's
     * context.
     */
    private void initVideoCompat(WDWebCreator.VideoFullscreenCompat fullscreenCompat) {
        mIsVideoFullscreen = false;

        mActivityNonVideoView = fullscreenCompat.getActivityNonVideoView();
        mActivityVideoView = fullscreenCompat.getActivityVideoView();

        mLoadingView = fullscreenCompat.getLoadingView() != null
                ? fullscreenCompat.getLoadingView()
                : LayoutInflater.from(mActivityNonVideoView.getContext()).inflate(R.layout.view_loading_video, null);

        // The window callback is created once here and reused for every show and hide.
        mToggledFullscreenCallback = new WindowFullscreenCallback(fullscreenCompat.getActivityWindow());
    }

    public boolean isVideoFullscreen() {
        return mIsVideoFullscreen;
    }


    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        // Without both activity views there is nowhere to move the video, so the parent class
        // handles the custom view instead.
        if (mActivityNonVideoView == null || mActivityVideoView == null) {
            super.onShowCustomView(view, callback);
            return;
        }

        // Store the view and its callback for later (to kill it properly)
        if (view instanceof FrameLayout) {
            // Reached only for FrameLayout custom views; for any other view nothing is stored or
            // shown and fullscreen is not toggled. The focused child is read before the container
            // is re-parented, and its type picks the playback path below.
            FrameLayout frameLayout = (FrameLayout) view;
            View focusedChild = frameLayout.getFocusedChild();

            mIsVideoFullscreen = true;
            mVideoViewContainer = frameLayout;
            mVideoViewCallback = callback;

            // Hide the non-video view
            mActivityNonVideoView.setVisibility(View.INVISIBLE);

            // Add the video view to our wrapper view
            mActivityVideoView.addView(mVideoViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Finally show the custom video view fullscreen
            mActivityVideoView.setVisibility(View.VISIBLE);

            // Observe what type of view is being shown, and register event listeners as appropriate
            if (focusedChild instanceof VideoView) {
                // A native VideoView reports its own lifecycle: prepare hides the loading view,
                // completion leaves fullscreen, and errors are passed on unhandled.
                VideoView videoView = (VideoView) focusedChild;
                videoView.setOnPreparedListener(this);
                videoView.setOnCompletionListener(this);
                videoView.setOnErrorListener(this);
            } else {
                // When both an X5-based WDWebView and a system WebView are present, the script is
                // injected into both.
                if (mWebCreator.getWebView() != null) {
                    handleWDWebView(focusedChild);
                }
                if (mWebCreator.getSystemWebView() != null) {
                    handleSystemWebView(focusedChild);
                }
            }

            if (mToggledFullscreenCallback != null)
                mToggledFullscreenCallback.toggledFullscreen(true);
        }

    }

    /**
     * Injects script only when JavaScript is enabled and the focused child is a SurfaceView. The
     * script finds the first video element and attaches an 'ended' listener that calls
     * _VideoEnabledWebView.notifyVideoEnd(). A var redeclaration without an initializer keeps the
     * existing global value, so _ytrp_html5_video_last survives repeated injections and the same
     * element gets the listener only once. If the page has no video element, nothing is attached.
     */
    private void handleWDWebView(View view) {
        WDWebView webView = mWebCreator.getWebView();
        if (webView != null && webView.getSettings().getJavaScriptEnabled()) {
            if (view instanceof SurfaceView) {
                String js = "javascript:";

                js += "var _ytrp_html5_video_last;";
                js += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
                js += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
                {
                    js += "_ytrp_html5_video_last = _ytrp_html5_video;";
                    js += "function _ytrp_html5_video_ended() {";
                    {
                        js += "_VideoEnabledWebView.notifyVideoEnd();"; // Android method
                    }
                    js += "}";
                    js += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
                }
                js += "}";

                webView.loadUrl(js);
            }
        }
    }

    /**
     * Same script and conditions as handleWDWebView, loaded into the system WebView instead of the
     * WDWebView.
     */
    private void handleSystemWebView(View view) {
        WebView webView = mWebCreator.getSystemWebView();
        if (webView != null && webView.getSettings().getJavaScriptEnabled()) {
            if (view instanceof SurfaceView) {
                String js = "javascript:";

                js += "var _ytrp_html5_video_last;";
                js += "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
                js += "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
                {
                    js += "_ytrp_html5_video_last = _ytrp_html5_video;";
                    js += "function _ytrp_html5_video_ended() {";
                    {
                        js += "_VideoEnabledWebView.notifyVideoEnd();"; // Android method
                    }
                    js += "}";
                    js += "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
                }
                js += "}";

                webView.loadUrl(js);
            }
        }
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) {
        // The requested orientation is ignored; the call is handled exactly like the two-argument
        // form.
        onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        // Mirrors the guard in onShowCustomView, so without both activity views show and hide both
        // go to the parent class.
        if (mActivityNonVideoView == null || mActivityVideoView == null) {
            super.onHideCustomView();
            return;
        }

        // Acts only after a successful onShowCustomView; a repeated call, such as completion
        // followed by a back press, finds the flag cleared and does nothing.
        if (mIsVideoFullscreen) {
            // Hide the video view, remove it, and show the non-video view
            mActivityVideoView.setVisibility(View.INVISIBLE);
            mActivityVideoView.removeView(mVideoViewContainer);
            mActivityNonVideoView.setVisibility(View.VISIBLE);

            // Call back, except for chromium callbacks
            if (mVideoViewCallback != null && !mVideoViewCallback.getClass().getName().contains(".chromium.")) {
                mVideoViewCallback.onCustomViewHidden();
            }

            // Reset video state
            mIsVideoFullscreen = false;
            mVideoViewContainer = null;
            mVideoViewCallback = null;
            // The window flags are cleared last, after the views and state have been restored.
            if (mToggledFullscreenCallback != null)
                mToggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The view is made visible on every request because onPrepared sets it to GONE, so a
        // reused view would otherwise stay hidden.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            return mLoadingView;
        } else {
            return super.getVideoLoadingProgressView();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onHideCustomView();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false reports the error as not handled here, so the default error handling
        // still runs.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true when the back press was used to leave fullscreen, false when the caller should
     * handle it as usual.
     */
    public boolean onBackPressed() {
        if (mIsVideoFullscreen) {
            onHideCustomView();
            return true;
        }

        return false;
    }

    /**
     * Applies fullscreen state to the activity window by setting or clearing FLAG_FULLSCREEN and
     * FLAG_KEEP_SCREEN_ON together; the flags are edited on the attributes object and take effect
     * when it is passed back through setAttributes.
     */
    public class WindowFullscreenCallback implements IToggledFullscreenCallback {
        private Window window;

        public WindowFullscreenCallback(Window window) {
            this.window = window;
        }

        @Override
        public void toggledFullscreen(boolean fullscreen) {
            if (fullscreen) {
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                window.setAttributes(attrs);
            } else {
                WindowManager.LayoutParams attrs = window.getAttributes();
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                window.setAttributes(attrs);
            }
        }
    }

}
