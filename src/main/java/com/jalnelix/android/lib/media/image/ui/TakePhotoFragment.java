/*
 * Turns the inherited photo-capture screen into one step of a capture flow. execute stores the
 * flow callback. When a shot completes, onRecordComplete packs the file path plus the current
 * dynamic filter, effect id and filter id into a single TakePhotoAsset and hands it to that
 * callback, or to the hosting activity's capture callback when no flow callback is set. Cancelling
 * reports failure code -1, and finishActivity reports cancel before closing the activity. Outcomes
 * also send analytics events with the chosen beauty, filter and effect settings, and bindView
 * hides an external shutter that uiHandler shows again after a shot completes or is cancelled.
 */
package com.jalnelix.android.lib.media.image.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.lib.media.base.WDCaptureAssetType;
import com.jalnelix.android.lib.media.base.flow.CaptureFragmentStep;
import com.jalnelix.android.lib.media.base.flow.AssetSelectCallback;
import com.jalnelix.android.lib.media.base.flow.CaptureLifecycleListener;
import com.jalnelix.android.lib.media.base.util.DebugLogger;
import com.jalnelix.android.lib.media.image.ImageEditConfig;
import com.jalnelix.android.lib.media.image.data.TakePhotoAsset;
import com.jalnelix.android.lib.media.imagebox.R;
import com.jalnelix.android.lib.media.materialbox.model.SceneType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.capture.CaptureCallbackProvider;
import melrelor.bitmap2.EditTracker;
import melrelor.util4.UtTracker;

public class TakePhotoFragment extends TxTakePhotoFragment implements CaptureFragmentStep<ImageEditConfig, AssetSelectCallback> {
	/**
	 * Set by execute; while null, results go to the hosting activity if it implements
	 * CaptureCallbackProvider.
	 */
	private AssetSelectCallback captureFlow;
	/**
	 * Set by handleEvent; beauty panel open and close events are forwarded to it.
	 */
	private CaptureLifecycleListener flowListener;
	// Message 1 shows the shutter view again
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The null check covers a completion or cancel that arrives before bindView has stored
			// a shutter view.
			if (null != shutterView && 1 == msg.what) {
				shutterView.setVisibility(View.VISIBLE);
			}
		}
	};
	/**
	 * Supplied by bindView and hidden while a shot is being taken.
	 */
	private View shutterView;

	public TakePhotoFragment() {
	}

	/**
	 * The bundle becomes the fragment arguments, so it survives fragment re-creation.
	 */
	public static TakePhotoFragment newInstance(Bundle extras) {
		TakePhotoFragment f = new TakePhotoFragment();
		f.setArguments(extras);
		return f;
	}

	@Override
	public void onRecordComplete(String path) {
		super.onRecordComplete(path);
		// Queues the shutter restore on the main looper rather than touching the view directly.
		uiHandler.sendEmptyMessage(1);
		List assetList = new ArrayList<>();
		TakePhotoAsset asset = new TakePhotoAsset(path);
		if (filterContext != null) {
			asset.setDynamicFilter(filterContext);
		}
		// A null id or one equal to "0" is left unset; "12" becomes 12L. A non-numeric id throws
		// NumberFormatException, which is caught, so the asset is still delivered without that id.
		if (effectId != null && !TextUtils.equals(effectId, "0")) {
			try {
				asset.setEffectId(Long.parseLong(effectId));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (filterId != null && !TextUtils.equals(filterId, "0")) {
			try {
				asset.setFilterId(Long.parseLong(filterId));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		assetList.add(asset);
		// The flow callback takes priority; the activity callback is used only when execute has
		// not supplied one.
		if (captureFlow != null) {
			captureFlow.onAssetsSelected(assetList);
		} else {
			FragmentActivity containerActivity = getActivity();
			try {
				// Catching NullPointerException covers a provider whose getCaptureCallback returns
				// null; a null activity fails the instanceof check.
				if (containerActivity instanceof CaptureCallbackProvider) {
					((CaptureCallbackProvider) containerActivity).getCaptureCallback().onAssetsSelected(assetList);
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		// Sends a success record (result 0), then one event each for the applied filter, effect
		// and beauty where they are set.
		setBeautyTab(0);
		initViews();
		requestLayoutDelayed();
		initCamera();
	}

	/**
	 * Sends an appliedFaceBeauty event with scene, id, name and level, unless the beauty name is
	 * empty or equals the literal compared here.
	 */
	private void initCamera() {
		if (!TextUtils.isEmpty(beautyName) && !TextUtils.equals(beautyName, "原图")) {
			Map<String, Object> beautyMap = new HashMap<>(4);
			beautyMap.put("sceneType", SceneType.TAKE_PHOTO);
			beautyMap.put("id", beautyId);
			beautyMap.put("name", beautyName);
			beautyMap.put("level", beautyLevel);
			UtTracker.trackEvent("capture_photo", "appliedFaceBeauty", beautyMap);
		}
	}

	/**
	 * Sends an appliedFilter event with scene, filter id, name, mix level and type 0, under the
	 * same empty-or-literal skip rule.
	 */
	private void initViews() {
		if (!TextUtils.isEmpty(filterName) && !TextUtils.equals(filterName, "原图")) {
			Map<String, Object> beautyMap = new HashMap<>(4);
			beautyMap.put("sceneType", SceneType.TAKE_PHOTO);
			beautyMap.put("id", filterId);
			beautyMap.put("name", filterName);
			beautyMap.put("level", filterMixLevel);
			beautyMap.put("type", 0);
			UtTracker.trackEvent("capture_photo", "appliedFilter", beautyMap);
		}
	}

	/**
	 * Sends an appliedFxEffects event with id and name but no level, under the same skip rule.
	 */
	private void requestLayoutDelayed() {
		if (!TextUtils.isEmpty(effectName) && !TextUtils.equals(effectName, "原图")) {
			Map<String, Object> beautyMap = new HashMap<>(4);
			beautyMap.put("sceneType", SceneType.TAKE_PHOTO);
			beautyMap.put("id", effectId);
			beautyMap.put("name", effectName);
			UtTracker.trackEvent("capture_photo", "appliedFxEffects", beautyMap);
		}
	}

	/**
	 * type is the result code: 0 after a completed shot, 1 after a cancel. Duration is the
	 * milliseconds on the elapsedRealtime clock since recordStartTime.
	 */
	private void setBeautyTab(int type) {
		Map<String, Object> beautyMap = new HashMap<>(5);
		beautyMap.put("result", type);
		beautyMap.put("filterName", filterName);
		beautyMap.put("beautyName", beautyName);
		beautyMap.put("duration", SystemClock.elapsedRealtime() - recordStartTime);
		beautyMap.put("from", sourceFrom);
		EditTracker.trackCapture("takePhoto", beautyMap);
	}

	@Override
	public void onRecordCancel() {
		super.onRecordCancel();
		uiHandler.sendEmptyMessage(1);
		// Failure goes to the flow callback if one is set, and separately to the activity callback
		// if the activity provides one.
		if (captureFlow != null) {
			captureFlow.onFailure(-1, "");
		}
		FragmentActivity containerActivity = getActivity();
		try {
			if (containerActivity instanceof CaptureCallbackProvider) {
				((CaptureCallbackProvider) containerActivity).getCaptureCallback().onFailure(-1, "");
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		setBeautyTab(1);
	}

	@Override
	public WDCaptureAssetType getAssetType() {
		return WDCaptureAssetType.TakePhoto;
	}

	@Override
	public void execute(ImageEditConfig editConfig, AssetSelectCallback flowCallback) {
		captureFlow = flowCallback;
	}

	/**
	 * Does nothing when detached. Otherwise it reports cancel to the flow, or failure -1 to the
	 * activity callback when there is no flow, and then finishes the activity.
	 */
	@Override
	public void finishActivity() {
		FragmentActivity containerActivity = getActivity();
		if (containerActivity == null) {
			return;
		}
		if (captureFlow != null) {
			captureFlow.onCancel();
		} else {
			try {
				if (containerActivity instanceof CaptureCallbackProvider) {
					((CaptureCallbackProvider) containerActivity).getCaptureCallback().onFailure(-1, "");
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		containerActivity.finish();
	}

	@Override
	public Fragment getFragment() {
		return this;
	}

	@Override
	public int getTitleRes() {
		return 0;
	}

	@Override
	public int getIconRes() {
		return 0;
	}

	/**
	 * Fixed literal key identifying this step.
	 */
	@Override
	public String getKey() {
		return "拍照";
	}

	@Override
	public void onShow() {
		// Both onShow and onHide are no-ops before the view exists or after it is destroyed.
		if (getView() == null) {
			return;
		}
		getView().findViewById(R.id.compose_record_btn).setVisibility(View.VISIBLE);
	}

	@Override
	public void onHide() {
		if (getView() == null) {
			return;
		}
		// INVISIBLE rather than GONE keeps the record button's layout space.
		getView().findViewById(R.id.compose_record_btn).setVisibility(View.INVISIBLE);
	}

	@Override
	public void handleEvent(CaptureLifecycleListener captureLifecycleListener) {
		this.flowListener = captureLifecycleListener;
	}

	@Override
	public void onBeautyPanelOpened() {
		// Parent handling runs first; the event is then forwarded only if handleEvent set a
		// listener.
		super.onBeautyPanelOpened();
		if (flowListener != null) {
			flowListener.onBeautyPanelOpened();
		}
	}

	@Override
	public void onBeautyPanelClosed() {
		super.onBeautyPanelClosed();
		if (flowListener != null) {
			flowListener.onBeautyPanelClosed();
		}
	}

	@Override
	public void bindView(View shutterView) {
		shutterView.setVisibility(View.GONE);
		// Stored so uiHandler can show it again once the shot completes or is cancelled.
		this.shutterView = shutterView;
		// Hides the external shutter and triggers the capture right away
		recordButton.performClick();
	}

	/**
	 * Set in onResume; onPause reports the visible time as now minus this value.
	 */
	private long resumedAtMillis;

	@Override
	public void onPause() {
		super.onPause();
		Map<String, Object> beautyMap = new HashMap<>(1);
		// Example: resumed at 10000 ms and paused at 13500 ms gives a duration of 3500.
		beautyMap.put("duration", SystemClock.elapsedRealtime() - resumedAtMillis);
		EditTracker.trackCapture("pageDisappear", beautyMap);
		DebugLogger.logMessage("<> page TakePhotoFragment onPause ");
	}

	@Override
	public void onResume() {
		super.onResume();
		resumedAtMillis = SystemClock.elapsedRealtime();
		EditTracker.trackArg("pageAppear");
		DebugLogger.logMessage("<> page TakePhotoFragment onResume ");
	}

}
