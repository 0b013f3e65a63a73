/*
 * Lets several values share a View's single tag slot by storing a private HashMap subclass there
 * and addressing entries by string key. setTag and getTag use the fixed "DraweeHolder" key. A tag
 * of any other type counts as foreign: reads return the default, and writes replace it unless told
 * not to.
 */
package com.qualator.lib.imagehunter.frescohunter;

import android.view.View;

import androidx.annotation.Nullable;

import java.util.HashMap;

public class TagCompat {
    public static final String KEY = "DraweeHolder";
    private static final boolean OVERWRITE_DEFAULT = true;

    /**
     * Private, so only this class creates instances, and the instanceof TagMap checks tell these
     * maps apart from any other HashMap set as a tag.
     */
    private static class TagMap extends HashMap<String, Object> {

        private TagMap(String key, Object value) {
            put(key, value);
        }

    }

    public static void setTag(@Nullable View view, Object tag) {
        putTagValue(view, "DraweeHolder", tag);
    }

    public static Object getTag(@Nullable View view) {
        return getTagValue(view, "DraweeHolder");
    }

    public static boolean putTagValue(@Nullable View view, String key, @Nullable Object value) {
        return putTagValue(view, key, value, OVERWRITE_DEFAULT);
    }

    /**
     * When a TagMap is present, the value is added or replaced in place. A null tag, or a foreign
     * tag when overwriteNonArrayTags is true, is replaced by a fresh one-entry TagMap, and the
     * foreign tag is lost. A foreign tag with the flag false, or a null view, returns false.
     */
    public static boolean putTagValue(@Nullable View view, String key, @Nullable Object value, boolean overwriteNonArrayTags) {
        if (view != null) {
            Object tagObject = view.getTag();
            if (tagObject instanceof TagMap) {
                ((TagMap) tagObject).put(key, value);
                return true;
            } else {
                if (tagObject == null || overwriteNonArrayTags) {
                    view.setTag(new TagMap(key, value));
                    return true;
                }
            }
        }
        return false;
    }

    @Nullable
    public static Object getTagValue(@Nullable View view, String key) {
        return getTagValueOrDefault(view, key, null);
    }

    @Nullable
    public static Object getTagValueOrDefault(@Nullable View view, String key, @Nullable Object defaultValue) {
        if (view != null) {
            Object tagObject = view.getTag();
            if (tagObject instanceof TagMap) {

                Object value = ((TagMap) tagObject).get(key);
                // A stored null cannot be told apart from a missing key here, so both yield
                // defaultValue; hasTagValue can tell them apart.
                if (value != null) {
                    return value;
                }
            }
        }
        return defaultValue;
    }

    public static boolean hasTagValue(@Nullable View view, @Nullable String key) {
        if (view != null && key != null) {
            Object tagObject = view.getTag();
            if (tagObject instanceof TagMap) {
                // containsKey is true even for a key stored with a null value. A null key returns
                // false above, even though a HashMap can hold one.
                return ((TagMap) tagObject).containsKey(key);
            }
        }
        return false;
    }


}
