/*
 * Turns one JSON description of a sticker effect into a PasterEffect and picks the subclass from
 * the keys present. "require" gives a RequireEffect, "keyframe" together with "count" and "items"
 * gives a KeyframeEffect, and anything else gives a DefaultEffect. Every file reference (icon,
 * path and each keyframe item) is prefixed with the effect's directory from MaterialFileUtils. The
 * common fields are filled after the subclass is chosen.
 */
package com.jalnelix.android.lib.media.materialbox.effect.paster;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import melrelor.util4.MaterialFileUtils;

public class PasterEffectParser {
  public static PasterEffect parseEffect(JSONObject sourceObject, Context context) {
    // Missing keys fall back to the org.json defaults of 0 for numbers and "" for strings, so a
    // missing icon leaves iconPath equal to the bare directory.
    long effectId = sourceObject.optLong("effectId");
    String effectDir = MaterialFileUtils.getEffectDir(context, effectId);
    String title = sourceObject.optString("title");
    String iconPath = effectDir + sourceObject.optString("icon");
    int width = sourceObject.optInt("width");
    int height = sourceObject.optInt("height");
    String description = sourceObject.optString("description");
    String paster = sourceObject.optString("path");
    String path = effectDir + paster;

    PasterEffect effect;
    // "require" is checked first, so an object that also carries keyframe data still becomes a
    // RequireEffect.
    if (sourceObject.has("require")) {
      RequireEffect require = new RequireEffect();
      effect = require;
      String requirement = sourceObject.optString("require");
      require.setRequirement(requirement);
      require.location = locationForEffectId(effectId);
      require.type = EffectType.REQUIRE;

    } else if (sourceObject.has("keyframe")
            && sourceObject.has("count")
            && sourceObject.has("items")) {
      KeyframeEffect keyframe = new KeyframeEffect();
      keyframe.type = EffectType.KEYFRAME;
      keyframe.setCount(sourceObject.optInt("count"));
      // Falls back to a period of 1000 when the key is absent.
      keyframe.setPeriod(sourceObject.optInt("period", 1000));
      keyframe.setKeyframe(sourceObject.optInt("keyframe"));

      JSONArray values = sourceObject.optJSONArray("items");
      List<String> items = new ArrayList<>();
      for (int i = 0; i < values.length(); i++) {
        items.add(effectDir + values.optString(i));
      }
      keyframe.setItems(items);
      effect = keyframe;

    } else {
      DefaultEffect normal = new DefaultEffect();
      effect = normal;
      normal.type = EffectType.DEFAULT;
    }

    effect.setEffectId(effectId);
    effect.setWidth(width);
    effect.setHeight(height);
    effect.title = title;
    effect.description = description;
    effect.setPath(path);
    effect.setIconPath(iconPath);

    return effect;
  }

  /**
   * Five fixed ids map in order to location1 through location5, so 3000000014 gives "location3".
   * Any other id gets "location1".
   */
  private static String locationForEffectId(long effectId) {
    if (3000000012L == effectId) return "location1";
    if (3000000013L == effectId) return "location2";
    if (3000000014L == effectId) return "location3";
    if (3000000015L == effectId) return "location4";
    if (3000000016L == effectId) return "location5";
    return "location1";
  }
}
