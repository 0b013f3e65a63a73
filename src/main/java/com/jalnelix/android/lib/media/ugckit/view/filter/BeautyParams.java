package com.jalnelix.android.lib.media.ugckit.view.filter;

import android.graphics.Bitmap;
import android.util.Pair;

import com.jalnelix.android.lib.media.materialbox.model.FilterMaterial;

import java.util.HashMap;

/**
 * One change on the beauty, filter or effect panel, handed to the camera: the levels (0..10), the
 * chosen filter or effect material and its parameter values.
 */
public class BeautyParams {
    public Bitmap mFilterBmp;
    public int filterIndex;
    public boolean isClick;
    public int mFilterMixLevel;
    public int mBeautyStyle;
    public int mBeautyLevel;
    public int mWhiteLevel;
    public int mRuddyLevel;

    public String identifer;
    public String mBeautyName;
    public String title;
    public String tablePath;
    public String mFilterDesc;

    public FilterMaterial filterMaterial;
    public FilterMaterial effectMaterial;
    public String alphaVideoPath;
    /**
     * One effect parameter that changed: its name and value.
     */
    public Pair<String, Float> extraLevel;
    public HashMap<String, Float> values;
}
