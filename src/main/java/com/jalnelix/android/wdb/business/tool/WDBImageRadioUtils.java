package com.jalnelix.android.wdb.business.tool;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The height to width ratio of an image whose url carries its size, as "name_WIDTH_HEIGHT.ext"
 * or "...?w=WIDTH&h=HEIGHT"; urls without a size give the caller's default ratio.
 */
public final class WDBImageRadioUtils {
    private WDBImageRadioUtils() {}

    private static final Pattern NAME_SIZE = Pattern.compile("_(\\d+)_(\\d+)\\.(?:jpg|jpeg|png|gif|webp)", Pattern.CASE_INSENSITIVE);
    private static final Pattern PARAM_W = Pattern.compile("[?&]w=(\\d+)");
    private static final Pattern PARAM_H = Pattern.compile("[?&]h=(\\d+)");

    public static float getImageRatio(String url, float defaultRatio) {
        if (TextUtils.isEmpty(url)) {
            return defaultRatio;
        }
        try {
            int width = 0;
            int height = 0;
            Matcher name = NAME_SIZE.matcher(url);
            if (name.find()) {
                width = Integer.parseInt(name.group(1));
                height = Integer.parseInt(name.group(2));
            } else {
                Matcher w = PARAM_W.matcher(url);
                Matcher h = PARAM_H.matcher(url);
                if (w.find() && h.find()) {
                    width = Integer.parseInt(w.group(1));
                    height = Integer.parseInt(h.group(1));
                }
            }
            if (width > 0 && height > 0) {
                return (float) height / width;
            }
        } catch (NumberFormatException e) {
            // a size too long for an int: the default ratio
        }
        return defaultRatio;
    }
}
