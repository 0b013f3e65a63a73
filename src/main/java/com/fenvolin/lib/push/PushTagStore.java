package com.fenvolin.lib.push;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's push tags: the current list, and per channel the tags still to be deleted (those
 * whose deletion failed).
 */
class PushTagStore {
    private static final String KEY_TAGS = "key_push_tags";
    private static final String KEY_FAIL_TAGS = "key_push_fail_tags_";

    static void saveTags(Context context, List<String> tags) {
        PushPrefs.putString(context, KEY_TAGS, toJson(tags));
    }

    static List<String> getTags(Context context) {
        return fromJson(PushPrefs.getString(context, KEY_TAGS));
    }

    /**
     * The tags last set; a channel carries the current list once it has a token.
     */
    static List<String> getTags(Context context, IPushChannel channel) {
        return getTags(context);
    }

    static void putFailTag(Context context, PushConstants.PushType pushType, String tag) {
        List<String> tags = getDeletedTags(context, pushType);
        if (!TextUtils.isEmpty(tag) && !tags.contains(tag)) {
            tags.add(tag);
            PushPrefs.putString(context, KEY_FAIL_TAGS + pushType.getPushName(), toJson(tags));
        }
    }

    static void removeFailTag(Context context, PushConstants.PushType pushType, String tag) {
        List<String> tags = getDeletedTags(context, pushType);
        if (tags.remove(tag)) {
            PushPrefs.putString(context, KEY_FAIL_TAGS + pushType.getPushName(), toJson(tags));
        }
    }

    static List<String> getDeletedTags(Context context, PushConstants.PushType pushType) {
        return fromJson(PushPrefs.getString(context, KEY_FAIL_TAGS + pushType.getPushName()));
    }

    private static String toJson(List<String> tags) {
        JSONArray array = new JSONArray();
        if (tags != null) {
            for (String tag : tags) {
                array.put(tag);
            }
        }
        return array.toString();
    }

    private static List<String> fromJson(String json) {
        List<String> tags = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return tags;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                tags.add(array.getString(i));
            }
        } catch (Exception e) {
            PushHelper.logger.e("bad tag list " + json, e);
        }
        return tags;
    }
}
