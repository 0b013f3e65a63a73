/*
 * Holds one extended-item configuration and converts it to and from a JSON string whose keys match
 * the field names. toJsonString writes the fields, with jumpUrl as a JSON array, and
 * toExtendItemObject reads the same keys back, so a value round-trips only while both methods use
 * the same key names.
 */
package com.fenvolin.lib.im.request.http.bean;

import android.text.TextUtils;

import com.fenvolin.lib.im.util.ImLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExtenedItem {
    public String iconId;
    public String name;
    public String newFlag;
    public String type;
    public String url;
    public String clickUrl;
    
    public String urlV1;
    public String clickUrlV1;
    public boolean showPrompt;
    public String prompt;
    public ArrayList<String> jumpUrl;

    /**
     * Any exception from put is swallowed, so the string holds the keys added before it. org.json
     * drops a key whose value is null, so null fields are left out of the output.
     */
    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("iconId", iconId);
            object.put("name", name);
            object.put("newFlag", newFlag);
            object.put("type", type);
            object.put("url", url);
            object.put("clickUrl", clickUrl);
            object.put("urlV1", urlV1);
            object.put("clickUrlV1", clickUrlV1);
            object.put("showPrompt", showPrompt);
            object.put("prompt", prompt);
            if(jumpUrl != null) {
                JSONArray array = new JSONArray();
                for(String url : jumpUrl) {
                    array.put(url);
                }
                object.put("jumpUrl", array);
            }
        } catch(Exception e) {

        }
        return object.toString();
    }

    /**
     * Returns null for null or empty input. If the text is not a JSON object, the catch returns an
     * item with every field still null; otherwise missing strings become "" and a missing
     * showPrompt becomes false.
     */
    public static ExtenedItem toExtendItemObject(String jsonStr) {
        if(TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        ExtenedItem extenedItem = new ExtenedItem();
        try {
            JSONObject object = new JSONObject(jsonStr);
            extenedItem.iconId = object.optString("iconId", "");
            extenedItem.name = object.optString("name", "");
            extenedItem.newFlag = object.optString("newFlag", "");
            extenedItem.type = object.optString("type", "");
            extenedItem.url = object.optString("url", "");
            extenedItem.clickUrl = object.optString("clickUrl", "");
            extenedItem.urlV1 = object.optString("urlV1", "");
            extenedItem.clickUrlV1 = object.optString("clickUrlV1", "");
            extenedItem.showPrompt = object.optBoolean("showPrompt", false);
            extenedItem.prompt = object.optString("prompt", "");
            // getJSONArray throws when jumpUrl is absent or not an array, so jumpUrl stays null
            // while the fields above are already filled. A non-string element ends the loop with a
            // ClassCastException and keeps the entries read so far.
            JSONArray array = object.getJSONArray("jumpUrl");
            extenedItem.jumpUrl = new ArrayList<String>();
            for(int i = 0; i < array.length(); i++) {
                extenedItem.jumpUrl.add((String)array.get(i));
            }
        } catch (Exception e) {
            ImLog.debug("解析配置出错" + e.getMessage());
        }
        return extenedItem;
    }
}
