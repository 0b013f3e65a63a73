/*
 * Bridges a Weex video element to a player that is created lazily. The host view is a
 * WDVideoView.Wrapper, and its inner player gets one shared state listener. That listener turns
 * player state changes into Weex "start", "pause", "finish" and "fail" events, each with a
 * playStatus attribute update. setProperty routes the src, autoPlay and playStatus properties to
 * the wrapper. Appear notifications also prompt the wrapper to build its player once it is on
 * screen. When the activity pauses, playback stops, and it restarts on resume only if it was
 * auto-playing.
 */
package wdb.android.jalnelix.com.basewx.extension.component.video;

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
import com.jalnelix.android.lib.vdplayer.view.VDVideoView;

import java.util.HashMap;
import java.util.Map;

/**
 * 小视频播放
 *
 */

@SuppressWarnings("deprecation")
public class WDVideoComponent extends WXVideo{

    /**
     * Set in initComponentHostView, then used by the property setters, the appear handling and the
     * activity callbacks.
     */
    private WDVideoView.Wrapper mWrapper;

    /**
     * Set by onPrepare when the player enters a preparing state, and cleared by onError.
     */
    boolean mPrepared;

    /**
     * Mirrors the latest state as started and not paused. It is read on activity pause to decide
     * whether to resume later.
     */
    private boolean mPlaying;

    /**
     * Remembers across an activity pause whether playback should restart on resume. It is cleared
     * once used.
     */
    private boolean mResumeOnActivityResume;

    /**
     * Kept so that destroy can detach the same object that was attached.
     */
    private VDVideoView.OnStateListener mListener;

    public WDVideoComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent, boolean isLazy) {
        super(instance, dom, parent, isLazy);
    }

    @Override
    protected FrameLayout initComponentHostView(@NonNull Context context) {
		// ensureVideoView runs first because the wrapper's addStateListener does nothing without
		// an inner player. Without it the component would get no state changes.
		WDVideoView.Wrapper wrapper = new WDVideoView.Wrapper(context);
        wrapper.ensureVideoView();
		// Built only once per component, so a recreated host view reuses the same listener.
		if (mListener == null) {
			mListener = new VDVideoView.OnStateListener() {
				@Override
				public void onStateChange(VDVideoView.PlayStateParams oldState, VDVideoView.PlayStateParams newState) {
					// Example: a state that is started but paused gives false, and one that is
					// started and not paused gives true.
					mPlaying = newState.isStarted() && !newState.isPause();
					// The checks below are independent, so one state change fires one event for
					// each flag that is set.
					if (newState.isComplete()) {
						WDVideoComponent.this.onComplete();
					}
					if (newState.isPreparing()) {
						WDVideoComponent.this.onPrepare();
					}
					if (newState.isPause()) {
						WDVideoComponent.this.onPause();
					}
					if (newState.isPlaying()) {
						WDVideoComponent.this.onPlay();
					}
				}

				@Override
				public void beforeStateChange(VDVideoView.PlayStateParams oldState, VDVideoView.PlayStateParams newState) {

				}

				@Override
				public void onBufferingStart() {

				}

				@Override
				public void onBufferingEnd() {

				}

				@Override
				public void onError(int frameworkErr, int implErr) {
					// A positive frameworkErr is logged. Otherwise implErr is logged.
					if (WXEnvironment.isApkDebugable()) {
						WXLogUtils.d("Video", "onError:" +
								(frameworkErr > 0
										? ("frameworkError" + frameworkErr)
										: ("implError" + implErr)));
					}
					mPrepared = false;
					// fail is sent only when the page has bound a handler for it, and it carries
					// playStatus stop.
					if (getDomObject().getEvents().contains("fail")) {
						WDVideoComponent.this.notify("fail", "stop");
					}
				}


			};
		}
		// The wrapper attaches the listener to the inner player that was built above.
		wrapper.addStateListener(mListener);
		mWrapper = wrapper;
		return wrapper;
	}

    /**
     * Fires a Weex event whose payload holds playStatus and the current time in milliseconds. It
     * also writes the same playStatus into the element's attrs through the DOM changes map.
     */
    private void notify(String event, String playStatus) {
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
        // Registers appear after the superclass binding so that appear notifications reach this
        // component even without a page handler.
        addEvent("appear");
    }

    @Override
    public void notifyAppearStateChange(String wxEventType, String direction) {
        if (containsEvent("appear") || containsEvent("disappear")) {
            Map<String, Object> params = new HashMap<>();
            params.put("direction", direction);
            fireEvent(wxEventType, params);
        }
        // The wrapper tries to create its player on every appear-state change, whether or not an
        // event was forwarded.
        mWrapper.createViewIfVisible();
    }

    @Override
    public void destroy() {
	    // Detaching goes through the wrapper, which only reaches an inner player that exists.
	    if (mListener != null) {
		    mWrapper.removeStateListener(mListener);
	    }
        super.destroy();
    }

    @Override
    protected boolean setProperty(String key, Object param) {
        // Each handled key returns true even for null or unconvertible values, so those keys never
        // fall through to the superclass. Any other key does.
        switch (key) {
            case "src":
                String src = WXUtils.getString(param, null);
                if (src != null) {
                    setSrc(src);
                }
                return true;
            case "autoPlay":
                Boolean autoPlay = WXUtils.getBoolean(param, null);
                if (autoPlay != null) {
                    setAutoPlay(autoPlay.booleanValue());
                }
                return true;
            case "playStatus":
                String playStatus = WXUtils.getString(param, null);
                if (playStatus != null) {
                    setPlaystatus(playStatus);
                }
                return true;
        }
        return super.setProperty(key, param);
    }

    @Override
    @WXComponentProp(name = "src")
    public void setSrc(String src) {
        // A host view is needed because the URI goes through mWrapper. The instance may rewrite
        // the URI with type video, and the wrapper keeps it for a player created later.
        if (!TextUtils.isEmpty(src) && getHostView() != null && !TextUtils.isEmpty(src)) {
            WXSDKInstance instance = getInstance();
            mWrapper.setVideoURI(instance.rewriteUri(Uri.parse(src), "video"));
        }
    }

    @Override
    @WXComponentProp(name = "autoPlay")
    public void setAutoPlay(boolean value) {
        // Turning autoplay on forces the inner player into existence, because the wrapper's
        // setAutoPlay writes straight to it.
        if (value) {
            mWrapper.ensureVideoView();
        }
        mWrapper.setAutoPlay(value);
    }

    @Override
    @WXComponentProp(name = "playStatus")
    public void setPlaystatus(String status) {
        // Status strings other than play, pause and stop are ignored.
        if (status.equals("play")) {
	        mWrapper.play();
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
        // Completion is reported as finish with playStatus stop, and only when the page listens
        // for finish.
        if (getDomObject().getEvents().contains("finish")) {
            notify("finish", "stop");
        }
    }

    private void onPrepare() {
		// mPrepared is set only once the host view exists.
		if (mWrapper != null) {
			if (WXEnvironment.isApkDebugable()) {
				WXLogUtils.d("Video", "onPrepared");
			}
			mPrepared = true;
		}
	}

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if (mWrapper != null) {
	        // Records the resume decision before pausing. Example: autoplay on and playing gives
	        // true, while autoplay off leaves the video paused after resume.
	        mResumeOnActivityResume = mWrapper.isAutoPlay() && mPlaying;
	        mWrapper.pause();
        }
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
        if (mWrapper != null && mResumeOnActivityResume) {
            // Cleared before play so that a second resume without a pause does not restart
            // playback.
            mResumeOnActivityResume = false;
            mWrapper.play();
        }
    }

    private void onPause() {
        if (WXEnvironment.isApkDebugable()) {
            WXLogUtils.d("Video", "onPause");
        }
        // Reported as pause with playStatus pause, and only when the page listens for it.
        if (getDomObject().getEvents().contains("pause")) {
            notify("pause", "pause");
        }
    }

    private void onPlay() {
        if (WXEnvironment.isApkDebugable()) {
            WXLogUtils.d("Video", "onPlay");
        }
        // A playing state is reported as start with playStatus play.
        if (getDomObject().getEvents().contains("start")) {
            notify("start", "play");
        }
    }

}
