package com.fenvolin.lib.push;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives the tags the server gives this device.
 */
public abstract class PushTag {

    public abstract void onObtainSuccess(List<String> tags);

    public abstract void onObtainFail(String msg);

    /**
     * The server's answer: a JSON array of tag names; anything else is a failure message.
     */
    public void onObtainPushTag(String value) {
        if (value == null) {
            onObtainFail("no tag");
            return;
        }
        List<String> tags = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(value);
            for (int i = 0; i < array.length(); i++) {
                String tag = array.optString(i);
                if (tag != null && !tag.isEmpty()) {
                    tags.add(tag);
                }
            }
        } catch (Exception e) {
            onObtainFail(value);
            return;
        }
        onObtainSuccess(tags);
    }
}
