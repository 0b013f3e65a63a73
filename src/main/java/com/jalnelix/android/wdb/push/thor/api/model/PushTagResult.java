package com.jalnelix.android.wdb.push.thor.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * The answer of push.gettag: the tags this device belongs to.
 */
public class PushTagResult implements Serializable {
    public List<String> tags;

    /**
     * The tags as a JSON array, the form PushTag reads.
     */
    public String getPushTag() {
        org.json.JSONArray array = new org.json.JSONArray();
        if (tags != null) {
            for (String tag : tags) {
                array.put(tag);
            }
        }
        return array.toString();
    }
}
