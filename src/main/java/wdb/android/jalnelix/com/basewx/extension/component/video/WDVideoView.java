/*
 * Supplies the player view used by the video component, plus a container that delays building it.
 * WDVideoView adds Weex gesture reporting on top of the player's own touch handling. Wrapper is a
 * centered FrameLayout that holds the source URI and forwards play, pause, stop and listener calls
 * to the inner player; these do nothing while the player is absent. The player is built on demand
 * by ensureVideoView, or by createViewIfVisible once the wrapper has a non-empty visible area. A
 * global layout listener keeps trying createViewIfVisible and removes itself after the first
 * success.
 */
package wdb.android.jalnelix.com.basewx.extension.component.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.net.ConnectivityManager;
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

import com.fenvolin.lib.utils.NetworkUtils;
import com.taobao.weex.ui.view.gesture.WXGesture;
import com.taobao.weex.ui.view.gesture.WXGestureObservable;
import com.taobao.weex.utils.WXResourceUtils;
import com.jalnelix.android.lib.vdplayer.view.DefaultMediaPanel;
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;
import com.jalnelix.android.lib.vdplayer.view.player.VDPlayerView;

/**
 * 小视频播放 view，使用 exoPlayer 播放。
 *
 */

public class WDVideoView extends VDPlayerView implements WXGestureObservable {

    /**
     * Stays null until Weex calls registerGestureListener.
     */
    private WXGesture gesture;

    public WDVideoView(Context context) {
        super(context);
    }

	public WDVideoView(@NonNull Context context, VDVideoView.Config config) {
		super(context, config);
	}

	@Override
    public void registerGestureListener(WXGesture wxGesture) {
        gesture = wxGesture;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The player handles the touch first. The result is true if either the player or the
        // gesture consumed it.
        boolean result = super.onTouchEvent(event);
        if (gesture != null) {
            result |= gesture.onTouch(this, event);
        }
        return result;
    }

	/**
	 * 使用 Container 包住真实播放的 WDVideoView，在自身可见之后才创建 WDVideoView
	 */
	public static class Wrapper extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {
		/**
		 * Null until createVideoView runs. play, pause, stop, setVideoURI and the listener methods
		 * check for it before use.
		 */
		private WDVideoView videoView;
		/**
		 * The last URI given, kept so that a player created later can load it.
		 */
		private Uri videoUri;

		public Wrapper(Context context) {
			super(context);
			setUpView(context);
		}

		public Wrapper(Context context, AttributeSet attrs) {
			super(context, attrs);
			setUpView(context);
		}

		public Wrapper(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
			setUpView(context);
		}

		private void setUpView(Context context) {
			setBackgroundColor(WXResourceUtils.getColor("#ee000000"));
			LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			setLayoutParams(params);
			// Listens to every layout pass so the wrapper can build the player as soon as it
			// becomes visible.
			getViewTreeObserver().addOnGlobalLayoutListener(this);
		}

		@Nullable
		public WDVideoView getVideoView() {
			return videoView;
		}

		/**
		 * 保证 videoView 被创建
		 */
		@NonNull
		public WDVideoView ensureVideoView() {
			if (videoView == null) {
				createVideoView();
			}
			return videoView;
		}

		/**
		 * Writes straight to the player, so ensureVideoView must have run first. isAutoPlay has
		 * the same precondition.
		 */
		public void setAutoPlay(boolean autoPlay) {
			videoView.getDefaultLogicController().setAutoPlay(autoPlay);
		}

		public boolean isAutoPlay() {
			return videoView.getDefaultLogicController().isAutoPlay();
		}

		public void setVideoURI(Uri uri) {
			// The URI is stored even without a player, and createVideoView loads it later.
			videoUri = uri;
			if (videoView != null) {
				videoView.setDataSource(uri, null);
			}
		}

		public void play() {
			if (videoView != null) {
				videoView.start();
			}
		}

		public void pause() {
			if (videoView != null) {
				videoView.pause();
			}
		}

		public void stop() {
			if (videoView != null) {
				videoView.stop();
			}
		}

		public void addStateListener(VDVideoView.OnStateListener listener) {
			if (videoView != null) {
				videoView.addStateListener(listener);
			}
		}

		public void removeStateListener(VDVideoView.OnStateListener listener) {
			if (videoView != null) {
				videoView.removeStateListener(listener);
			}
		}

		/**
		 * synchronized, together with the inner null check, so that two callers cannot both add a
		 * player.
		 */
		private synchronized void createVideoView() {
			if (videoView == null) {
				Context context = getContext();
				VDVideoView.Config config = VDVideoView.Config.createDefault()
					.setPlayerType(VDVideoView.PlayerType.EXO_PLAYER)
					.setRenderType(VDVideoView.RenderType.TEXTURE_VIEW)
					.setKeepScreenOn(true)
					.setDecodeType(VDVideoView.DecodeType.HARDWARE);
				WDVideoView view = new WDVideoView(context, config);
				// Autoplay starts off. The component turns it on through setAutoPlay.
				view.getDefaultLogicController().setAutoPlay(false);
				view.getDefaultLogicController().setPlayUnique(false);
				// 4 is kept when the network lookup throws. Auto-prepare is enabled only when the
				// lookup returns 0 or 3.
				int networkType = 4;
				try {
					networkType = NetworkUtils.getNetworkType(
							context,
							((ConnectivityManager) context
									.getSystemService(Context.CONNECTIVITY_SERVICE))
									.getActiveNetworkInfo());
				} catch (Exception e) {
				}
				if (networkType == 0 || networkType == 3) {
					view.getDefaultLogicController().setAutoPrepare(true);
				}
				LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
				params.gravity = Gravity.CENTER;
				view.setLayoutParams(params);
				// Index 0 places the player beneath any other children of the wrapper.
				addView(view, 0);
				view.setMediaPanel(new DefaultMediaPanel(context));
				// The field is assigned before setVideoURI so that the call reaches the new player
				// and loads the stored URI.
				videoView = view;
				if (videoUri != null) {
					setVideoURI(videoUri);
				}
			}
		}

		@SuppressLint("NewApi")
		private void removeLayoutListener() {
			// removeOnGlobalLayoutListener exists from API 16, and older systems use the
			// deprecated name.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				getViewTreeObserver().removeOnGlobalLayoutListener(this);
			} else {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		}

		/**
		 * Returns true when a player already exists or was just created. It returns false while
		 * the wrapper is off screen or its visible rect is empty, for example with zero width
		 * after clipping.
		 */
		public boolean createViewIfVisible() {
			Rect rect = new Rect();
			if (videoView == null) {
				if (getGlobalVisibleRect(rect)) {
					if (!rect.isEmpty()) {
						createVideoView();
					} else {
						return false;
					}
				} else {
					return false;
				}
			}
			return true;
		}

		@Override
		public void onGlobalLayout() {
			// Removes itself after the first success so that later layout passes do no work here.
			if (createViewIfVisible()) {
				removeLayoutListener();
			}
		}
	}
}
