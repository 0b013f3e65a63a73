/*
 * Builds a create_sdk view URI from a path and optional query parameters, puts it on the caller's
 * Intent and starts that Intent. The given activity starts it when present; otherwise the SDK-wide
 * context does.
 */
package com.jalnelix.android.lib.media.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.Map;

public final class MediaRouter {
    /**
     * 相册
     */
    public static final String MEDIA_CHOOSE = "media_choose";

    /**
     * 相片盒子
     */
    public static final String MEDIA_IMAGE_BOX = "media_image_box";

    /**
     * 视频盒子
     */
    public static final String MEDIA_VIDEO_BOX = "media_video_box";

    /**
     * 模板总入口
     */
    public static final String MEDIA_TEMPLATE = "media_template";

    /**
     * 模板选择
     */
    public static final String TEMPLATE_PICKER_PATH = "/template_picker";

    private static final String SCHEME = "create_sdk";

    public static void launch(final Activity activity, final String path, final Map<String, String> params, Intent intent) {
        Uri.Builder uriBuilder = new Uri.Builder();
        uriBuilder.scheme(SCHEME)
                .authority(MEDIA_CHOOSE)
                .path(path);
        if (params != null) {
            for (String key : params.keySet()) {
                uriBuilder.appendQueryParameter(key, params.get(key));
            }
        }

        // The caller's intent must be non-null, and its action and data are replaced here.
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uriBuilder.build());

        if (activity != null) {
            activity.startActivity(intent);
        } else {
            // Android requires NEW_TASK when an activity is started from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            SdkContext.getContext().startActivity(intent);
        }
    }
}
