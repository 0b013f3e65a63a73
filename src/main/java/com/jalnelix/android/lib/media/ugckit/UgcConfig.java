/*
 * Static feature flags for video handling, each read from CloudConfig2 with a fallback default
 * passed in; the two SDK flags can first be forced on by a local debug override.
 */
package com.jalnelix.android.lib.media.ugckit;

import android.util.Log;

import com.jalnelix.android.lib.media.base.CloudConfig2;
import com.jalnelix.android.lib.media.base.util.DebugConfig2;

/**
 * 对于视频的配置
 */
public final class UgcConfig {
    /**
     * 是否使用 ugc sdk
     */
    public static boolean isWdSdkEnabled(){
        // The override is consulted only when DebugConfig2.isDebug() is true and can only force
        // true; a false override falls through to cloud config.
        if(DebugConfig2.isDebug() && DebugConfig2.getBoolean("debug.create_sdk_use_wd",false)){
            Log.i("UGC_Config", " use wd ugc sdk");
            return true;
        }
        return CloudConfig2.getBoolean("wdsdkEnable", false);
    }

    /**
     * 是否使用 camera sdk
     */
    public static boolean isWdCameraEnabled(){
        // Same override pattern as the ugc SDK flag, under its own key.
        if(DebugConfig2.isDebug() && DebugConfig2.getBoolean("debug.camera_sdk_use_wd",false)){
            Log.i("UGC_Config", " use wd camera sdk");
            return true;
        }
        return CloudConfig2.getBoolean("wdcameraEnable", false);
    }

    public static boolean isCamera2Enabled(){
        return CloudConfig2.getBoolean("camera2Enable", false);
    }


    /**
     * 未编辑的视频是否需要重新编码
     */
    public static boolean isNeedEncodeForNoEditVideo(){
        return CloudConfig2.getBoolean("needEncodeForNoEditVideo", false);
    }

    /**
     * 是否忽略编辑直接上传
     */
    public static boolean isDirectUploadIgnoreEdit(){
        return CloudConfig2.getBoolean("direct_upload_ignore_edit", false);
    }

    public static boolean isTrackRenderEnabled(){
        // Unlike the flags above, this and the new-editor flag fall back to true.
        return CloudConfig2.getBoolean("track_render_enable",true);
    }

    public static boolean isNewVideoEditorEnabled(){
        return CloudConfig2.getBoolean("newVideoEditor",true);
    }

}
