/*
 * Drives the WdCamera instance through the CameraControl calls and mirrors each chosen setting in
 * a RecordConfig, so settings can be saved per activity in CameraRegistry and pushed back later.
 * openCamera has to run first: it fetches the camera and registers this object as listener and
 * record callback, and nearly every other method dereferences the camera field. Setters update
 * config and forward the value to the camera at once, while applyFilter, applyBeautyAndFilter and
 * applyConfig re-push the stored state as a whole. Recording events from the camera are translated
 * into calls on the one RecordCallback, when one is set.
 */
package com.jalnelix.android.lib.media.ugckit.camera;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSON;
import com.fenvolin.util.BitmapFactoryWrapper;
import com.jalnelix.android.lib.media.base.SdkContext;
import com.jalnelix.android.lib.media.base.util.FileUtils2;
import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;
import com.jalnelix.android.lib.media.mediakit.camera.CameraPreviewLayout;
import com.jalnelix.android.lib.media.mediakit.camera.WdCamera;
import com.jalnelix.android.lib.media.mediakit.camera.callback.ErrorCallback;
import com.jalnelix.android.lib.media.mediakit.camera.param.CameraConfig;
import com.jalnelix.android.lib.media.mediakit.core.render.ValueParameter;
import com.jalnelix.android.lib.media.ugckit.view.filter.BeautyParams;
import com.jalnelix.android.lib.ut.WDUT;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melrelor.editor.EditSession;
import melrelor.effect.ShaderParamFilter;
import melrelor.image.MediaLog;

public class WDCameraWrapper implements WdCamera.RecordCallback, CameraRegistry.CameraEventListener, CameraControl {

    /**
     * Null until openCamera runs.
     */
    private WdCamera camera;
    /**
     * Replaced wholesale by applyConfig; startRecordWithMode stores this same object in
     * CameraRegistry, so later edits also show up in the saved entry.
     */
    private RecordConfig config = new RecordConfig();
    private boolean ugcMode;
    /**
     * All of these must be granted before applyCameraSettings resumes or switches the camera.
     */
    private String[] permissions;

    public WDCameraWrapper(boolean ugcMode, String... permissions) {
        this.ugcMode = ugcMode;
        // The object from CameraConfig.getInstance() is shared state: values written here are read
        // back by getMinBitrate, getMaxBitrate and getCameraAspectIndex.
        CameraConfig config = CameraConfig.getInstance();
        // The edit session's width and height are scaled by 1000, so a width of 720 gives 720000.
        config.focusTimeoutMs = EditSession.getInstance().getWidth() * 1000;
        config.autoFocusDelayMs = EditSession.getInstance().getHeight() * 1000;
        config.captureTimeoutMs = EditSession.getInstance().getRotation();
        config.previewWidth = 2560;
        config.previewHeight = 1440;
        // 0.5625 is 1440 divided by 2560, the shape of the preview size above;
        // getCameraAspectIndex maps it to 0.
        config.aspectRatio = 0.5625f;
        WindowManager wm = (WindowManager) WDUT.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // zoomLevel receives the display rotation constant.
        config.zoomLevel = wm.getDefaultDisplay().getRotation();
        config.stabilizationEnabled = true;
        // Cloned so later changes to the caller's array do not alter the permissions checked.
        this.permissions = permissions.clone();
    }

    @Override
    public View attachPreview(FrameLayout container) {
        // Returns the preview only when the caller still has to add it to container: a detached
        // view comes back as is, a view in another parent is removed from it first, and a view
        // already in container yields null.
        ViewGroup parent = (ViewGroup) camera.getPreviewLayout().getParent();
        if (parent == null) {
            return camera.getPreviewLayout();
        }
        if (parent != container) {
            parent.removeView(camera.getPreviewLayout());
            return camera.getPreviewLayout();
        }
        return null;
    }

    @Override
    public CameraPreviewLayout getPreviewLayout() {
        // Returns null before openCamera has run.
        if (camera != null) {
            return camera.getPreviewLayout();
        }
        return null;
    }

    @Override
    public void openCamera() {
        camera = WdCamera.getInstance(ugcMode);
        camera.addListener(this);
        camera.addRecordCallback(this);
        // Camera errors are tracked as a camera_exception event keyed by the error tag, along with
        // the camera API version, and logged; they do not reach the RecordCallback.
        camera.setErrorCallback(new ErrorCallback() {
            @Override
            public void onError(String tag, Exception e) {
                Map<String, Object> map = new HashMap<>(2);
                map.put(tag, e.getMessage());
                map.put("version", camera.getApiVersion());
                WDUT.trackClickEvent("camera_exception", map);
                MediaLog.debug("<><> throwException " + e.getMessage());
            }
        });

        // Resets torch, aspect and speed and takes the facing from the camera; beautyParams keeps
        // whatever it held.
        config.torchEnable = false;
        config.front = camera.isFrontFacing();
        config.aspectRatio = CameraRegistry.RATIO_DEFAULT;
        config.recordSpeed = 1.0f;
    }

    @Override
    public void onResume() {
        // Calls the camera's pause; a failure is logged and tracked as camera_exception instead of
        // propagating.
        try {
            camera.pause();
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> map = new HashMap<>(2);
            map.put("onResume_exception", e.getMessage());
            map.put("version", camera.getApiVersion());
            WDUT.trackClickEvent("camera_exception", map);
        }
    }

    @Override
    public void onStart() {
        // onStart resumes the camera and onStop releases it.
        camera.resume();
    }

    @Override
    public void onStop() {
        camera.release();
    }

    @Override
    public void onPause() {
        try {
            // exposureLocked is the flag toggleTorch reads back as the torch state, so a lit torch
            // is toggled off before stopping; each step has its own try so that a flash failure
            // does not skip stop().
            if (CameraConfig.getInstance().exposureLocked) {
                camera.toggleFlash();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> map = new HashMap<>(2);
            map.put("switchFlash_exception", e.getMessage());
            map.put("version", camera.getApiVersion());
            WDUT.trackClickEvent("camera_exception", map);
        }
        try {
            camera.stop();
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> map = new HashMap<>(2);
            map.put("onPause_exception", e.getMessage());
            map.put("version", camera.getApiVersion());
            WDUT.trackClickEvent("camera_exception", map);
        }
    }

    @Override
    public void unregisterListeners() {
        // Detaches the listeners added in openCamera; after this no recording events reach the
        // RecordCallback.
        camera.removeListener(this);
        camera.removeRecordCallback(this);
    }

    @Override
    public void release() {
        // Stops recording on the camera; the camera itself is released by onStop.
        camera.stopRecording();
    }

    @Override
    public void switchCamera() {
        camera.switchCamera();
        // Facing is read back from the camera instead of being flipped locally; on the front
        // camera the torch flag is cleared because applyCameraSettings reconciles it only for the
        // rear camera.
        config.front = camera.isFrontFacing();
        if (camera.isFrontFacing()) {
            config.torchEnable = false;
        }
    }

    @Override
    public void toggleTorch() {
        try {
            // The flag is read from CameraConfig after the toggle instead of being negated, which
            // keeps it in step with the camera; if toggling throws, the flag stays as it was.
            camera.toggleFlash();
            config.torchEnable = CameraConfig.getInstance().exposureLocked;
        } catch (Exception e) {
            e.printStackTrace();
            Map<String, Object> map = new HashMap<>(2);
            map.put("switchFlash_exception", e.getMessage());
            map.put("version", camera.getApiVersion());
            WDUT.trackClickEvent("camera_exception", map);
        }
    }

    @Override
    public void applyFilter() {
        // Pushes the shared settings, then the filter: its image is decoded from disk on every
        // call and the mix level is scaled by a tenth, so 7 becomes 0.7; without a filter material
        // the watermark and sticker are cleared.
        applyCameraSettings();

        if (config.beautyParams.filterMaterial != null) {
            FilterMaterial filter = config.beautyParams.filterMaterial;
            Bitmap mFilterBmp = BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), filter.getPath());
            camera.setWatermark(mFilterBmp);
            float mFilterLevel = config.beautyParams.mFilterMixLevel / 10.0f;
            camera.setBeauty(mFilterLevel);
            camera.setStickerPath(filter.getResourcePath());
        } else {
            camera.setWatermark((Bitmap) null);
            camera.setStickerPath((String) null);
        }
    }

    @Override
    public void updateFilterMaterial() {
        if (config.beautyParams.filterMaterial != null) {
            FilterMaterial filter = config.beautyParams.filterMaterial;
            camera.setStickerPath(filter.getResourcePath());
        }
    }

    @Override
    public void applyBeautyAndFilter() {
        // Same filter image and mix level handling as applyFilter.
        applyCameraSettings();

        if (config.beautyParams.filterMaterial != null) {
            FilterMaterial filter = config.beautyParams.filterMaterial;
            Bitmap mFilterBmp = BitmapFactoryWrapper.decodeFile(SdkContext.getContext(), filter.getPath());
            camera.setWatermark(mFilterBmp);
            camera.setBeauty(config.beautyParams.mFilterMixLevel / 10.0f);
            camera.setStickerPath(filter.getResourcePath());
        } else {
            camera.setWatermark((Bitmap) null);
        }

        camera.setStickerPath((String) null);
    }

    /**
     * Re-applies the stored levels, effect, facing, torch and aspect to the camera and ends with
     * refreshPreview; applyFilter and applyBeautyAndFilter both start with it.
     */
    private void applyCameraSettings() {
        // Without every permission granted the camera is not resumed, and the facing switch below
        // is skipped as well.
        if (hasPermissions()) {
            camera.resume();
        }
        // Beauty, white and ruddy levels go to the filter, sticker and effect index setters in
        // that order, as in updateBeauty and applyConfig.
        camera.setFilterIndex(config.beautyParams.mBeautyLevel);
        camera.setStickerIndex(config.beautyParams.mWhiteLevel);
        camera.setEffectIndex(config.beautyParams.mRuddyLevel);
        if (config.beautyParams.effectMaterial != null) {
            FilterMaterial material = config.beautyParams.effectMaterial;
            // The effect's parameter list is parsed from a JSON file and combined with its
            // fragment and vertex shader paths; the stored values map is applied only after the
            // effect is set.
            List<ValueParameter> parameters = JSON.parseArray(FileUtils2.readFile(material.getParameterPath()), ValueParameter.class);
            ShaderParamFilter effect = new ShaderParamFilter(material.getFshPath(), material.getVshPath(), material.getDownloadPath(), parameters);
            camera.setEffect(effect);
            camera.setFilterParams(config.beautyParams.values);
        } else {
            camera.setEffect((ShaderParamFilter) null);
        }
        // When the switch cannot run, config.front takes the camera's actual facing, so the stored
        // choice is replaced rather than retried.
        if (config.front != camera.isFrontFacing()) {
            if (hasPermissions()) {
                camera.switchCamera();
            }
            config.front = camera.isFrontFacing();
        }
        // The torch is reconciled only on the rear camera, toggling when the stored flag differs
        // from the camera's current state.
        if (!config.front && config.torchEnable != CameraConfig.getInstance().exposureLocked) {
            toggleTorch();
        }
        // setAspectRatio2 runs only when the index derived from CameraConfig differs from the
        // stored one.
        if (getCameraAspectIndex() != config.aspectRatio) {
            camera.setAspectRatio2(config.aspectRatio);
        }
        camera.refreshPreview();
    }

    @Override
    public void setAspectRatio3(int index) {
        int aspect = CameraRegistry.RATIO_DEFAULT;
        // Inputs 0 to 3 map to the RATIO constants of the same value; any other input falls back
        // to RATIO_DEFAULT, so 7 gives 0.
        switch (index) {
            case 0:
                aspect = CameraRegistry.RATIO_DEFAULT;
                break;
            case 1:
                aspect = CameraRegistry.RATIO_SQUARE;
                break;
            case 2:
                aspect = CameraRegistry.RATIO_4_3;
                break;
            case 3:
                aspect = CameraRegistry.RATIO_16_9;
                break;
        }
        config.aspectRatio = aspect;
        camera.setAspectRatio2(aspect);
    }

    @Override
    public void updateBeauty(BeautyParams beautyParams, int dataType) {
        // The config is updated for every data type, but only types 1, 2 and 10 change the camera
        // now; types 5 and 6 are only stored and reach the camera on the next full apply.
        config.setBeautyParamsChange(beautyParams, dataType);

        switch (dataType) {
            case 2:
            case 10:
                camera.setFilterIndex(beautyParams.mBeautyLevel);
                camera.setStickerIndex(beautyParams.mWhiteLevel);
                camera.setEffectIndex(beautyParams.mRuddyLevel);
                break;

            case 1:
                // Style -1 sets all three levels to zero, matching what RecordConfig stores for
                // that case.
                if (beautyParams.mBeautyStyle == -1) {
                    camera.setFilterIndex(0);
                    camera.setStickerIndex(0);
                    camera.setEffectIndex(0);
                } else {
                    camera.setFilterIndex(beautyParams.mBeautyLevel);
                    camera.setStickerIndex(beautyParams.mWhiteLevel);
                    camera.setEffectIndex(beautyParams.mRuddyLevel);
                }
                break;

        }
    }

    @Override
    public void setFilter(BeautyParams beautyParams) {
        // The config keeps either the new material or the new mix level, while the camera always
        // receives the mix level scaled by a tenth.
        config.setFilterChange(beautyParams);
        if (beautyParams.filterMaterial != null) {
            camera.setWatermark(beautyParams.mFilterBmp);
            camera.setStickerPath(beautyParams.alphaVideoPath);
        }
        camera.setBeauty(beautyParams.mFilterMixLevel / 10.0f);
    }

    @Override
    public void applyEffectChange(BeautyParams beautyParams) {
        // With a material, the effect is rebuilt from its shader files and parameter JSON; without
        // one, only the single parameter pair in extraLevel is pushed.
        config.setEffectChange(beautyParams);
        if (beautyParams.effectMaterial != null) {
            FilterMaterial material = beautyParams.effectMaterial;
            List<ValueParameter> parameters = JSON.parseArray(FileUtils2.readFile(material.getParameterPath()), ValueParameter.class);
            ShaderParamFilter effect = new ShaderParamFilter(material.getFshPath(), material.getVshPath(), material.getDownloadPath(), parameters);
            camera.setEffect(effect);
        } else {
            camera.setFilterParam(beautyParams.extraLevel);
        }
    }

    @Override
    public void setEffectMaterial(ShaderParamFilter material) {
        // A null material is ignored, and the config is not updated in either case, so a later
        // full apply restores the stored effect.
        if (material != null) {
            camera.setEffect(material);
        }
    }

    @Override
    public boolean isFrontCamera() {
        return config.front;
    }

    @Override
    public boolean isTorchEnabled() {
        return config.torchEnable;
    }

    @Override
    public int getAspectRatio() {
        // Any value outside the four RATIO constants is reported as RATIO_DEFAULT.
        switch (config.aspectRatio) {
            case CameraRegistry.RATIO_DEFAULT:
                return CameraRegistry.RATIO_DEFAULT;
            case CameraRegistry.RATIO_SQUARE:
                return CameraRegistry.RATIO_SQUARE;
            case CameraRegistry.RATIO_4_3:
                return CameraRegistry.RATIO_4_3;
            case CameraRegistry.RATIO_16_9:
                return CameraRegistry.RATIO_16_9;
        }
        return CameraRegistry.RATIO_DEFAULT;
    }

    // Maps the aspect ratio currently set on the camera config to an aspect index.
    private int getCameraAspectIndex() {
        // These are exact float comparisons: 0.5625 gives 0, 1 gives 2, 0.75 gives 1, 1.3333334
        // gives 3, and any other value, such as 0.56, gives 0.
        float aspect = CameraConfig.getInstance().aspectRatio;
        int aspectIndex;
        if (aspect == 1f) {
            aspectIndex = 2;
        } else if (aspect == 0.5625f) {
            aspectIndex = 0;
        } else if (aspect == 0.75f) {
            aspectIndex = 1;
        } else if (aspect == 1.3333334f) {
            aspectIndex = 3;
        } else {
            aspectIndex = 0;
        }
        return aspectIndex;
    }

    @Override
    public int getMaxZoomIndex() {
        // Starts recording on the camera and always returns 0.
        camera.startRecording();
        return 0;
    }

    @Override
    public void commitSettings() {
        // commitSettings pauses, stopRecording resumes and resetRecord cancels the camera's
        // current recording.
        camera.pauseRecording();
    }

    @Override
    public void stopRecording() {
        camera.resumeRecording();
    }

    @Override
    public void resetRecord() {
        camera.cancelRecording();
    }

    @Override
    public int getMinBitrate() {
        // Returns the value the constructor derived from the edit session height times 1000,
        // unless other code has rewritten the shared CameraConfig.
        return CameraConfig.getInstance().autoFocusDelayMs;
    }

    @Override
    public int getMaxBitrate() {
        // Returns the value the constructor derived from the edit session width times 1000, unless
        // other code has rewritten the shared CameraConfig.
        return CameraConfig.getInstance().focusTimeoutMs;
    }

    @Override
    public int getExposure() {
        // The camera's record duration, truncated to int.
        return (int) camera.getRecordDuration();
    }

    @Override
    public int getSpeedIndex() {
        // Reads the speed back from camera.getBeautyLevel and inverts setRecordSpeed: one third
        // gives 0, 0.5 gives 1, 1 gives 2, 1.25 gives 3 and 2 gives 4, while any other value gives
        // 2; 1.0f / 3 is the same float expression used when setting, so the exact comparison
        // matches.
        float speed = camera.getBeautyLevel();
        if (speed == 1.25f) {
            return 3;
        } else if (speed == 2.0f) {
            return 4;
        } else if (speed == 1.0f) {
            return 2;
        } else if (speed == 0.5f) {
            return 1;
        } else if (speed == 1.0f / 3) {
            return 0;
        } else {
            return 2;
        }
    }

    @Override
    public void setRecordSpeed(int index) {
        // Indices outside 0 to 4 keep the speed of 1; the value is stored in config.recordSpeed
        // and passed to camera.setBrightness.
        float speed = 1f;
        switch (index) {
            case 4:
                speed = 2f;
                break;
            case 3:
                speed = 1.25f;
                break;
            case 2:
                speed = 1f;
                break;
            case 1:
                speed = 0.5f;
                break;
            case 0:
                speed = 1f / 3;
                break;
        }
        config.recordSpeed = speed;
        camera.setBrightness(speed);
    }

    @Override
    public boolean isBeautyEnabled() {
        // Reports whether the camera is recording.
        return camera.isRecording();
    }

    @Override
    public int getCurrentZoom() {
        // The camera's frame count, truncated to int.
        return (int) camera.getFrameCount();
    }

    @Override
    public void lockFocus() {
        // lockFocus stops and unlockFocus releases the camera's effects.
        camera.stopEffects();
    }

    @Override
    public void unlockFocus() {
        camera.releaseEffects();
    }

    /**
     * The one receiver of translated recording events; setting a new one replaces it, and null
     * silences them.
     */
    private RecordCallback callback;

    @Override
    public void setRecordCallback(RecordCallback callback) {
        this.callback = callback;
    }

    @Override
    public void startRecordWithMode(Activity activity, int mode) {
        if (mode == 3) {
            RecordConfig config = new RecordConfig();
            config.front = true;
            config.aspectRatio = CameraRegistry.RATIO_16_9;
        } else {
            // Mode 0 saves into the main map and every other mode into the alternate map; the live
            // config object is stored, not a copy.
            if (mode == 0) {
                CameraRegistry.saveConfig(activity, config);
            } else {
                CameraRegistry.saveAltConfig(activity, config);
            }
        }
    }

    @Override
    public void prepareRecord(Activity activity, int mode) {
        RecordConfig config;
        // Mode 3 uses a fixed front-camera, 16:9 preset instead of saved settings.
        if (mode == 3) {
            config = new RecordConfig();
            config.front = true;
            config.aspectRatio = CameraRegistry.RATIO_16_9;
        } else if (mode == 0) {
            config = CameraRegistry.loadConfig(activity);
        } else {
            config = CameraRegistry.loadAltConfig(activity);
        }

        // A null result, meaning nothing was saved for this activity, leaves the current settings
        // untouched; a null activity yields fresh defaults, which are applied.
        if (config != null) {
            applyConfig(config);
        }
    }

    @Override
    public Bundle buildTrackBundle() {
        Bundle bundle = new Bundle();
        // A missing material is reported as -1, and an id equal to 1000000000 is also reported as
        // -1.
        final long filter = config.beautyParams.filterMaterial == null ? -1 : config.beautyParams.filterMaterial.getEffectId();
        final long mEffectMaterial = config.beautyParams.effectMaterial == null ? -1 : config.beautyParams.effectMaterial.getEffectId();
        bundle.putLong("effect_id", mEffectMaterial == 1000000000 ? -1 : mEffectMaterial);
        bundle.putLong("filter_id", filter == 1000000000 ? -1 : filter);
        return bundle;
    }

    @Override
    public int getVersion() {
        return camera.getApiVersion();
    }

    private void applyConfig(RecordConfig config) {
        // Adopts the given object itself, so it stays shared with the CameraRegistry entry it came
        // from.
        this.config = config;
        camera.setFilterIndex(this.config.beautyParams.mBeautyLevel);
        camera.setStickerIndex(this.config.beautyParams.mWhiteLevel);
        camera.setEffectIndex(this.config.beautyParams.mRuddyLevel);
        camera.setWatermark(this.config.beautyParams.mFilterBmp);
        camera.setBeauty(this.config.beautyParams.mFilterMixLevel / 10.0f);
        // Here the facing is reconciled without the permission check that applyCameraSettings
        // makes, and the torch, speed and effect are left as they are.
        if (this.config.front != camera.isFrontFacing()) {
            camera.switchCamera();
            this.config.front = camera.isFrontFacing();
        }
        if (getCameraAspectIndex() != this.config.aspectRatio) {
            camera.setAspectRatio2(this.config.aspectRatio);
        }
        camera.refreshPreview();
    }

    @Override
    public void onDuration(long duration) {
        // Forwards the elapsed recording duration as progress.
        if (callback != null) {
            callback.onRecordProgress(duration);
        }
    }

    @Override
    public void onError(Exception e) {
        // Camera errors and onStop3 both reach the callback as event type 1 with no bundle.
        if (callback != null) {
            callback.onRecordEvent(1, null);
        }
    }

    @Override
    public void onProgress(float f) {

    }

    @Override
    public void onStart3() {

    }

    @Override
    public void onPause3() {

    }

    @Override
    public void onStop3() {
        if (callback != null) {
            callback.onRecordEvent(1, null);
        }
    }

    @Override
    public void onSaved(String path, long time) {
        // A successful save is reported through onRecordError with RESULT_SUCCESS and an empty
        // message and tag.
        if (callback != null) {
            callback.onRecordError(CameraRegistry.RESULT_SUCCESS, "", path, "");
        }
    }

    @Override
    public void onStopError(Exception e) {
        if (callback != null) {
            // Stop failures become ERROR_UNKNOWN carrying the exception message.
            callback.onRecordError(CameraRegistry.ERROR_UNKNOWN, e.getMessage(), "path", "");
        }
    }

    @Override
    public void onPauseError(Exception e) {
        // A pause failure is reported as a cancel.
        if (callback != null) {
            callback.onRecordCancel();
        }
    }

    @Override
    public void onFileSaved(String path) {
        // A null or empty path counts as a cancelled recording rather than a completed one.
        if (callback != null && !TextUtils.isEmpty(path)) {
            callback.onRecordComplete(path);
        } else if (callback != null) {
            callback.onRecordCancel();
        }
    }

    private boolean hasPermissions() {
        // Without an Application there is no context to check against, so the result is false; an
        // empty permission list passes.
        Application application = WDUT.getApplication();
        if (application == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(application, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Serializable settings kept per activity; beautyParams is private, but the outer class reads
     * it directly.
     */
    public final static class RecordConfig implements Serializable {
        public boolean front = false;
        public int aspectRatio = CameraRegistry.RATIO_DEFAULT;
        public float recordSpeed = 1f;
        public boolean torchEnable = false;
        private BeautyParams beautyParams = new BeautyParams();

        public void setBeautyParamsChange(BeautyParams beautyParams, int dataType) {
            // Copies only the fields that belong to dataType: 5 takes the filter mix level, image
            // and material, 2 and 10 the three levels, 1 the levels or zeros for style -1, and 6
            // the mix level alone; other types change nothing.
            switch (dataType) {
                case 5:
                    this.beautyParams.mFilterMixLevel = beautyParams.mFilterMixLevel;
                    this.beautyParams.mFilterBmp = beautyParams.mFilterBmp;
                    this.beautyParams.filterMaterial = beautyParams.filterMaterial;
                    break;

                case 2:
                case 10:
                    this.beautyParams.mBeautyLevel = beautyParams.mBeautyLevel;
                    this.beautyParams.mWhiteLevel = beautyParams.mWhiteLevel;
                    this.beautyParams.mRuddyLevel = beautyParams.mRuddyLevel;
                    break;

                case 1:
                    if (beautyParams.mBeautyStyle == -1) {
                        this.beautyParams.mBeautyLevel = 0;
                        this.beautyParams.mWhiteLevel = 0;
                        this.beautyParams.mRuddyLevel = 0;
                    } else {
                        this.beautyParams.mBeautyLevel = beautyParams.mBeautyLevel;
                        this.beautyParams.mWhiteLevel = beautyParams.mWhiteLevel;
                        this.beautyParams.mRuddyLevel = beautyParams.mRuddyLevel;
                    }
                    break;

                case 6:
                    this.beautyParams.mFilterMixLevel = beautyParams.mFilterMixLevel;
                    break;

            }
        }

        public void setFilterChange(BeautyParams beautyParams) {
            // Keeps either the new material or the new mix level, never both.
            if (beautyParams.filterMaterial != null) {
                this.beautyParams.filterMaterial = beautyParams.filterMaterial;
            } else {
                this.beautyParams.mFilterMixLevel = beautyParams.mFilterMixLevel;
            }
        }

        public void setEffectChange(BeautyParams beautyParams) {
            // A new effect material starts with an empty values map; otherwise the extraLevel pair
            // is recorded with first as key and second as value, and a repeated key overwrites the
            // earlier value.
            if (beautyParams.effectMaterial != null) {
                this.beautyParams.effectMaterial = beautyParams.effectMaterial;
                this.beautyParams.values = new HashMap();
            } else {
                this.beautyParams.extraLevel = beautyParams.extraLevel;
                if (this.beautyParams.values == null) {
                    this.beautyParams.values = new HashMap();
                }
                this.beautyParams.values.put(beautyParams.extraLevel.first, beautyParams.extraLevel.second);
            }
        }
    }
}
