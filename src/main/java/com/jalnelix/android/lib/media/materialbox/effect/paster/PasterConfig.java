/*
 * Plain holder for a paster's config.json contents, with a key constant for each field name and a
 * list of frames, each naming one picture. No parsing is done in this class.
 */
package com.jalnelix.android.lib.media.materialbox.effect.paster;

import java.util.ArrayList;
import java.util.List;

public class PasterConfig {

    public static final String CONFIG_FILE_NAME = "config.json";

    public static final String KEY_NAME = "name";
    public static final String KEY_PERIOD = "period";
    public static final String KEY_COUNT = "count";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    public static final String KEY_KEYFRAME = "keyframe";
    public static final String KEY_FRAME_ARRAY = "frameArray";
    public static class PasterFrame {
        public static final String PICTURE_KEY = "picture";
        public String picture;
    }

    public String name;
    public int period;
    public int count;
    public int width;
    public int height;
    public int keyframe;
    /**
     * Starts as an empty list, so callers can add frames without a null check.
     */
    public List<PasterFrame> frames = new ArrayList<>();
}
