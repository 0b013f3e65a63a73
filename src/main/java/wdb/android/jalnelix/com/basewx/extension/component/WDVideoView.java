/*
 * Player view for the Weex video component, plus a FrameLayout wrapper that creates the actual
 * player lazily. The wrapper starts empty with a dark background and listens for global layout. On
 * each layout, or when tryCreateIfVisible is called, it builds the player once it has a non-empty
 * visible area, and then it stops listening. A URI set before the player exists is kept and
 * applied when the player is created; until then, the listener and playback methods do nothing.
 * The player view passes touches on to a registered Weex gesture listener.
 */
package wdb.android.jalnelix.com.basewx.extension.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.taobao.weex.ui.view.gesture.WXGesture;
import com.taobao.weex.ui.view.gesture.WXGestureObservable;
import com.taobao.weex.utils.WXResourceUtils;
import com.jalnelix.android.lib.vdplayer.view.DefaultMediaPanel;
import com.jalnelix.android.lib.vdplayer.view.IjkVideoView;
import com.jalnelix.android.lib.vdplayer.view.PlayerView;

public class WDVideoView extends PlayerView implements WXGestureObservable {

	private WXGesture gesture;

	public WDVideoView(Context context, PlayerViewOptions options) {
		super(context, options);
	}

	@Override
	public void registerGestureListener(WXGesture wxGesture) {
		gesture = wxGesture;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		if (gesture != null) {
			result |= gesture.onTouch(this, event);
		}
		return result;
	}

	public static class Wrapper extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

		private WDVideoView videoView;
		private Uri videoUri;

		public Wrapper(Context context) {
			super(context);
			init(context);
		}

		public Wrapper(Context context, AttributeSet attributeSet) {
			super(context, attributeSet);
			init(context);
		}

		public Wrapper(Context context, AttributeSet attributeSet, int defStyle) {
			super(context, attributeSet, defStyle);
			init(context);
		}

		private void init(Context context) {
			// The alpha byte is ee, so the empty wrapper is nearly opaque black.
			setBackgroundColor(WXResourceUtils.getColor("#ee000000"));
			LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			setLayoutParams(layoutParams);
			// Layout passes drive lazy creation through onGlobalLayout until a video view exists.
			getViewTreeObserver().addOnGlobalLayoutListener(this);
		}

		@Nullable
		public WDVideoView getVideoView() {
			return videoView;
		}

		@NonNull
		public WDVideoView ensureVideoView() {
			if (videoView == null) {
				createVideoView();
			}
			return videoView;
		}

		public void setAutoPlay(boolean autoPlay) {
			// Unlike the other forwarding methods this one has no null check, so a video view has
			// to exist first.
			videoView.setAutoPlay(autoPlay);
		}

		public void setVideoURI(Uri uri) {
			// The URI is always stored, so createVideoView can apply it to a player created later.
			videoUri = uri;
			if (videoView != null) {
				videoView.setVideoSource(uri, null);
			}
		}

		public void start() {
			if (videoView != null) {
				videoView.pause();
			}
		}

		public void pause() {
			if (videoView != null) {
				videoView.stop(false);
			}
		}

		public void stop() {
			if (videoView != null) {
				videoView.release();
			}
		}

		public void addPlayListener(IjkVideoView.PlayStateListener listener) {
			if (videoView != null) {
				videoView.addPlayStateListener(listener);
			}
		}

		public void removePlayListener(IjkVideoView.PlayStateListener listener) {
			if (videoView != null) {
				videoView.removePlayStateListener(listener);
			}
		}

		/**
		 * The inner null check makes repeat calls do nothing, so the layout listener,
		 * ensureVideoView and tryCreateIfVisible can all call this method.
		 */
		private synchronized void createVideoView() {
			if (videoView == null) {
				Context context = getContext();
				PlayerView.PlayerViewOptions option = new PlayerView.PlayerViewOptions();

				IjkVideoView.VideoViewOptions videoOptions = new IjkVideoView.VideoViewOptions();
				videoOptions.setEnabled(true);
				videoOptions.setRenderType(IjkVideoView.RenderType.TEXTURE_VIEW);
				// The player renders into a TextureView with hardware decoding, and its own
				// autoplay is off when it is created; autoplay is set later through setAutoPlay.
				videoOptions.setDecodeType(IjkVideoView.DecodeType.HARDWARE);
				option.setSource(videoOptions);
				option.setAutoPlay2(false);
				WDVideoView view = new WDVideoView(context, option);
				LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				layoutParams.gravity = Gravity.CENTER;
				view.setLayoutParams(layoutParams);
				// Index 0 puts the player underneath any other children of the wrapper.
				this.addView(view, 0);

				DefaultMediaPanel panel = new DefaultMediaPanel(context);
				view.setMediaPanel(panel);

				// Assigned before setVideoURI, so that call reaches the new player instead of only
				// storing the URI.
				videoView = view;
				if (videoUri != null) {
					setVideoURI(videoUri);
				}
			}
		}

		@SuppressLint("NewApi")
		private void removeLayoutListener() {
			// removeOnGlobalLayoutListener exists from API 16; older devices use the deprecated
			// removeGlobalOnLayoutListener.
			if (Build.VERSION.SDK_INT >= 16) {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			} else {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		}

		/**
		 * Returns true when a video view exists, whether made now or earlier. Returns false when
		 * there is none yet and the wrapper is off screen or has a visible rect of zero area, such
		 * as 0x0.
		 */
		public boolean tryCreateIfVisible() {
			Rect rect = new Rect();
			if (this.videoView == null) {
				if (this.getGlobalVisibleRect(rect) && !rect.isEmpty()) {
					this.createVideoView();
				} else {
					return false;
				}
			}
			return true;
		}

		@Override
		public void onGlobalLayout() {
			if (this.tryCreateIfVisible()) {
				// Layout callbacks stop after creation, so later layouts do no visibility work.
				removeLayoutListener();
			}

		}
	}
}
