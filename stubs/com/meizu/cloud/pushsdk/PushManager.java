// Stand-in for the Meizu push SDK's client calls (the push service can't be had): gives this install a push id and keeps its tags,
// answering each call with a broadcast to the app's MzPushMessageReceiver.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.platform.message.BasicPushStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PushManager {
    private static final String PREFS = "meizu_push_standin";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void register(Context context, String appId, String appKey) {
        String pushId = getPushId(context);
        if (TextUtils.isEmpty(pushId)) {
            pushId = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("push_id", pushId).apply();
        }
        boolean ok = !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        send(context, MzPushMessageReceiver.KIND_REGISTER, new RegisterStatus(ok ? BasicPushStatus.SUCCESS_CODE : "110000",
                ok ? "success" : "no app id or key", ok ? pushId : null));
    }

    public static String getPushId(Context context) {
        return prefs(context).getString("push_id", null);
    }

    public static void subScribeTags(Context context, String appId, String appKey, String pushId, String tags) {
        Set<String> current = new LinkedHashSet<>(prefs(context).getStringSet("tags", new LinkedHashSet<String>()));
        current.addAll(split(tags));
        answerTags(context, pushId, current);
    }

    public static void unSubScribeTags(Context context, String appId, String appKey, String pushId, String tags) {
        Set<String> current = new LinkedHashSet<>(prefs(context).getStringSet("tags", new LinkedHashSet<String>()));
        current.removeAll(split(tags));
        answerTags(context, pushId, current);
    }

    private static void answerTags(Context context, String pushId, Set<String> tags) {
        if (TextUtils.isEmpty(pushId) || !pushId.equals(getPushId(context))) {
            send(context, MzPushMessageReceiver.KIND_SUB_TAGS, new SubTagsStatus("110002", "unknown push id", null));
            return;
        }
        prefs(context).edit().putStringSet("tags", tags).apply();
        send(context, MzPushMessageReceiver.KIND_SUB_TAGS, new SubTagsStatus(BasicPushStatus.SUCCESS_CODE, "success",
                new ArrayList<>(tags)));
    }

    private static List<String> split(String tags) {
        List<String> result = new ArrayList<>();
        if (!TextUtils.isEmpty(tags)) {
            for (String tag : Arrays.asList(tags.split(","))) {
                if (!tag.trim().isEmpty()) {
                    result.add(tag.trim());
                }
            }
        }
        return result;
    }

    private static void send(Context context, String kind, Serializable status) {
        Intent intent = new Intent(MzPushMessageReceiver.ACTION_PUSH);
        intent.setPackage(context.getPackageName());
        intent.putExtra(MzPushMessageReceiver.EXTRA_KIND, kind);
        intent.putExtra(MzPushMessageReceiver.EXTRA_STATUS, status);
        context.sendBroadcast(intent);
    }
}
