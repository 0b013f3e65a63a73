/*
 * Weex video component hosted in a WDVideoView.Wrapper, which turns player state changes into Weex
 * events and Weex properties into player calls. The host view is created together with its video
 * view, and one listener maps the PREPARING, PLAYING, COMPLETE and PAUSE states to handlers. Those
 * handlers fire start, finish and pause events, and errors fire fail, but only when the DOM
 * registered that event. Events go through notify, which also pushes a playStatus attribute
 * change. Properties reach the wrapper through setProperty and the wrapper stored in mWrapper,
 * which later calls depend on.
 */
package wdb.android.jalnelix.com.basewx.extension.component;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.taobao.weex.WXEnvironment;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.WXSDKManager;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;
import com.taobao.weex.ui.component.WXVideo;
import com.taobao.weex.utils.WXLogUtils;
import com.taobao.weex.utils.WXUtils;
import com.jalnelix.android.lib.vdplayer.view.IjkVideoView;

import java.util.HashMap;
import java.util.Map;

public class WDVideoComponent extends WXVideo {
	/**
	 * Created once and reused, so destroy removes the same instance that was added.
	 */
	private IjkVideoView.PlayStateListener mListener;
	private WDVideoView.Wrapper mWrapper;
	/**
	 * Set to true when PREPARING is seen and back to false on an error.
	 */
	boolean mPrepared;

	public WDVideoComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean lazy) {
		super(instance, dom, parent, lazy);
	}

	@Override
	protected FrameLayout initComponentHostView(@NonNull Context context) {
		WDVideoView.Wrapper view = new WDVideoView.Wrapper(context);
		// The video view has to exist before the listener is added, because the wrapper's
		// addPlayListener does nothing while there is no video view.
		view.ensureVideoView();

		if (mListener == null) {
			mListener = new IjkVideoView.PlayStateListener() {
				@Override
				public void onPlayStateChanging(IjkVideoView.PlayStateParams playStateParams, IjkVideoView.PlayStateParams playStateParams2) {
				}

				@Override
				public void onPlayStateChanged(IjkVideoView.PlayStateParams playStateParams, IjkVideoView.PlayStateParams playStateParams2) {
					// Only the new state, the second argument, is switched on; states other than
					// these four are ignored.
					switch (playStateParams2) {
						case PREPARING:
							onPrepare();
							break;
						case PLAYING:
							onPlay();
							break;
						case COMPLETE:
							onComplete();
							break;
						case PAUSE:
							onPause();
							break;
					}
				}

				@Override
				public void onBufferingStart() {
				}

				@Override
				public void onBufferingEnd() {
				}

				@Override
				public void onError(int frameworkErrorCode, int implErrorCode) {
					if (WXEnvironment.isApkDebugable()) {
						// A positive framework code wins. For example, framework code 1 logs
						// frameworkError1, while framework code 0 with impl code -5 logs
						// implError-5.
						WXLogUtils.d("Video", "onError:" + (frameworkErrorCode > 0 ? "frameworkError" + frameworkErrorCode : "implError" + implErrorCode));
					}
					mPrepared = false;
					if (getDomObject().getEvents().contains("fail")) {
						// Qualified because the anonymous class inherits Object.notify(), which
						// would hide the outer two-argument notify if the name were left
						// unqualified.
						WDVideoComponent.this.notify("fail", "stop");
					}
				}
			};
		}

		view.addPlayListener(mListener);

		mWrapper = view;
		return view;
	}

	private void notify(String event, String playStatus) {
		// The first map is the event payload, and domChanges carries attrs.playStatus so the DOM
		// attribute follows the player. For example, notify("pause", "pause") sends {playStatus:
		// pause, timeStamp: now} with attrs {playStatus: pause}.
		Map<String, Object> params = new HashMap<>(2);
		params.put("playStatus", playStatus);
		params.put("timeStamp", System.currentTimeMillis());
		Map<String, Object> domChanges = new HashMap<>();
		Map<String, Object> attrsChanges = new HashMap<>();
		attrsChanges.put("playStatus", playStatus);
		domChanges.put("attrs", attrsChanges);

		WXSDKManager.getInstance().fireEvent(getInstanceId(), getRef(), event, params, domChanges);
	}

	@Override
	public void bindData(WXComponent component) {
		super.bindData(component);
		// Adds the appear event on each bind, so the check in notifyAppearStateChange can pass.
		addEvent("appear");
	}

	@Override
	public void onActivityPause() {
		super.onActivityPause();
		if(mWrapper != null) {
			// Leaving the activity calls the wrapper's stop, which releases the video view.
			mWrapper.stop();
		}
	}

	@Override
	public void notifyAppearStateChange(String wxEventType, String direction) {
		if (containsEvent("appear") || containsEvent("disappear")) {
			Map<String, Object> params = new HashMap<>();
			params.put("direction", direction);
			fireEvent(wxEventType, params);
		}
		// Runs whether or not an event was fired, so the wrapper can create its video view once it
		// has a visible area.
		mWrapper.tryCreateIfVisible();
	}

	@Override
	public void destroy() {
		if (mListener != null) {
			mWrapper.removePlayListener(mListener);
		}
		super.destroy();
	}

	@Override
	protected boolean setProperty(String key, Object param) {
		// Returns true for src, autoPlay and playStatus even when the value is null or cannot be
		// converted; such values are dropped rather than passed to the base class.
		switch (key) {
			case "src":
				String src = WXUtils.getString(param, null);
				if (src != null) {
					setSrc(src);
				}
				return true;
			case "autoPlay": {
				Boolean autoPlay = WXUtils.getBoolean(param, null);
				if (autoPlay != null) {
					setAutoPlay(autoPlay.booleanValue());
				}
				return true;
			}
			case "playStatus":
				String status = WXUtils.getString(param, null);
				if (status != null) {
					setPlaystatus(status);
				}
				return true;
			default:
				return super.setProperty(key, param);
		}
	}

	@Override
	@WXComponentProp(name = "src")
	public void setSrc(String src) {
		// Nothing happens for a null or empty src, or before the host view exists.
		if (TextUtils.isEmpty(src) || getHostView() == null || TextUtils.isEmpty(src)) {
			return;
		}

		WXSDKInstance instance = getInstance();
		// The instance may rewrite the URI for the video type. The wrapper keeps the URI even when
		// no video view exists yet.
		mWrapper.setVideoURI(instance.rewriteUri(Uri.parse(src), "video"));
	}

	@Override
	@WXComponentProp(name = "autoPlay")
	public void setAutoPlay(boolean autoPlay) {
		if (autoPlay) {
			// Autoplay true creates the video view if needed before the flag is passed on.
			mWrapper.ensureVideoView();
		}
		mWrapper.setAutoPlay(autoPlay);
	}

	@Override
	@WXComponentProp(name = "playStatus")
	public void setPlaystatus(String status) {
		// Matching is case-sensitive, and unknown status strings are ignored.
		if (status.equals("play")) {
			mWrapper.start();
		} else if (status.equals("pause")) {
			mWrapper.pause();
		} else if (status.equals("stop")) {
			mWrapper.stop();
		}
	}

	private void onComplete() {
		if (WXEnvironment.isApkDebugable()) {
			WXLogUtils.d("Video", "onCompletion");
		}
		if (getDomObject().getEvents().contains("finish")) {
			notify("finish", "stop");
		}
	}

	private void onPrepare() {
		if (mWrapper != null) {
			if (WXEnvironment.isApkDebugable()) {
				WXLogUtils.d("Video", "onPrepared");
			}

			// Marks the player as prepared; onError clears this flag.
			mPrepared = true;
			mWrapper.getVideoView().seekTo(5L);
		}
	}

	private void onPause() {
		if (WXEnvironment.isApkDebugable()) {
			WXLogUtils.d("Video", "onPause");
		}

		// Fires the pause event only when the DOM registered a pause event.
		if (getDomObject().getEvents().contains("pause")) {
			notify("pause", "pause");
		}
	}

	private void onPlay() {
		if (WXEnvironment.isApkDebugable()) {
			WXLogUtils.d("Video", "onPlay");
		}

		if (getDomObject().getEvents().contains("start")) {
			notify("start", "play");
		}
	}

}
