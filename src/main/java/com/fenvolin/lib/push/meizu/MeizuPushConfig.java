package com.fenvolin.lib.push.meizu;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fenvolin.lib.push.IPushChannel;
import com.fenvolin.lib.push.PushConstants;
import com.fenvolin.lib.push.PushHelper;
import com.meizu.cloud.pushsdk.PushManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The Meizu channel. appId and appKey come from the manifest meta-data MEIZU_APP_ID and
 * MEIZU_APP_KEY; tags holds the tags this device should carry, which MZPushMsgReceiver reconciles
 * with the server's after each subscription result.
 */
public class MeizuPushConfig implements IPushChannel {
    public static String appId;
    public static String appKey;
    public static List<String> tags = new ArrayList<>();

    @Override
    public PushConstants.PushType getPushType() {
        return PushConstants.PushType.MZ;
    }

    @Override
    public NotifyType getNotifyType() {
        return NotifyType.TYPE_NOTIFICATION;
    }

    @Override
    public void open(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                appId = String.valueOf(info.metaData.get("MEIZU_APP_ID"));
                appKey = info.metaData.getString("MEIZU_APP_KEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            PushHelper.setPushChannelSupport(context, getPushType(), false);
            return;
        }
        PushManager.register(context, appId, appKey);
        PushHelper.setPushChannelSupport(context, getPushType(), true);
    }

    @Override
    public void close(Context context) {
        PushHelper.setPushChannelSupport(context, getPushType(), false);
    }

    @Override
    public void setTags(Context context, List<String> newTags) {
        tags = newTags == null ? new ArrayList<String>() : new ArrayList<>(newTags);
        String pushId = PushManager.getPushId(context);
        if (pushId != null && !tags.isEmpty()) {
            PushManager.subScribeTags(context, appId, appKey, pushId, join(tags));
        }
    }

    @Override
    public void deleteTags(Context context, List<String> removed) {
        String pushId = PushManager.getPushId(context);
        if (pushId != null && removed != null && !removed.isEmpty()) {
            tags.removeAll(removed);
            PushManager.unSubScribeTags(context, appId, appKey, pushId, join(removed));
        }
    }

    private static String join(List<String> list) {
        StringBuilder sb = new StringBuilder();
        for (String tag : list) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(tag);
        }
        return sb.toString();
    }
}
