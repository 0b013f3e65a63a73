/*
 * Turns one JSON object describing a paster into a PasterEffect. It resolves the effect directory
 * from the id and picks the concrete class from which keys are present. It then fills the
 * subclass-specific fields and sets the shared id, offsets, text and paths on whichever object was
 * built.
 */
package com.jalnelix.android.lib.media.materialbox.effect.paster;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import framework.material.MaterialPath;

/**
 * 从JsonObject解析出贴纸信息对象
 */
public class PasterParser {
    /**
     * 解析
     */
    public static PasterEffect parse(JSONObject jsonObject, Context context) {
        PasterEffect effect;
        // A missing or non-numeric effectId becomes 0, and the directory is then resolved for id
        // 0.
        long pasterId = jsonObject.optLong("effectId");
        String baseDir = MaterialPath.getEffectDir(context, pasterId);
        String title = jsonObject.optString("title");
        // The icon and path values are joined to baseDir by plain string concatenation, so no
        // separator is added between them.
        String icon = baseDir + jsonObject.optString("icon");
        // The offsets are read from the width and height keys.
        int offsetX = jsonObject.optInt("width");
        int offsetY = jsonObject.optInt("height");
        String description = jsonObject.optString("description");

        String path = baseDir + jsonObject.optString("path");

        //贴纸类型接入一共有 3 种:特殊贴纸--地点，动画贴纸, 静态贴纸
        if(jsonObject.has("require")) {//地点贴纸
            LocationPaster ph = new LocationPaster();
            ph.setLocation(jsonObject.optString("require"));
            ph.subtitle = resolveLocation(pasterId);
            ph.type = PasterBase.TYPE_LOCATION;
            effect = ph;
        }  else if(jsonObject.has("keyframe") && jsonObject.has("count") &&
                jsonObject.has("items")) {//keyframe 贴纸
            KeyframeEffect kf = new KeyframeEffect();
            kf.type = PasterBase.TYPE_KEYFRAME;
            kf.setCount(jsonObject.optInt("count"));
            // Period defaults to 1000 when the key is absent.
            kf.setPeriod(jsonObject.optInt("period", 1000));
            kf.setKeyframe(jsonObject.optInt("keyframe"));
            JSONArray jsonArray = jsonObject.optJSONArray("items");
            List<String> items = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                items.add(baseDir + jsonArray.optString(i));
            }
            kf.setItems(items);
            effect = kf;
        } else {//静态贴纸
            StaticPaster sp = new StaticPaster();
            sp.type = PasterBase.TYPE_STATIC;
            effect = sp;
        }

        // These shared fields are set after the branch so that each paster type receives them.
        effect.setId(pasterId);
        effect.setOffsetX(offsetX);
        effect.setOffsetY(offsetY);
        effect.title = title;
        effect.description = description;
        effect.setPath(path);
        effect.setIcon(icon);

        return effect;
    }

    /**
     * Maps five known ids to fixed location names, and any other id falls back to "location1". For
     * example, id 3000000014 gives "location3".
     */
    private static String resolveLocation(long pasterId) {
        String location;

        if(3000000012L == pasterId) {
            location = "location1";
        } else if(3000000013L == pasterId) {
            location = "location2";
        } else if(3000000014L == pasterId) {
            location = "location3";
        } else if(3000000015L == pasterId) {
            location = "location4";
        } else if(3000000016L == pasterId) {
            location = "location5";
        } else {
            location = "location1";
        }
        return location;
    }
}
