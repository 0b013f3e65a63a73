/*
 * Holds a list of filter business groups. It also loads the built-in original filter from the app
 * assets. getOriginFilterMaterial reads the packaged Content.json, joins its lines and parses the
 * result into a FilterMaterial.
 */
package com.jalnelix.android.lib.media.materialbox.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.jalnelix.android.lib.media.base.SdkContext;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * <p>
 * 滤镜下发数据结构model
 */
public class FilterBizMaterialList extends MaterialList<FilterBusiness> {
    private static final long serialVersionUID = 1208683047012174363L;

    /**
     * Overridden with an empty body, so nothing is added to the list here.
     */
    @Override
    public void addOrigin() {
    }

    public static FilterMaterial getOriginFilterMaterial() {
        Context context = SdkContext.getContext();
        FilterMaterial originalMaterial = null;
        // The folder name matches FilterMaterial.ORIGINAL_FILTER_EFFECT_ID (1000000000).
        String contentPath = "effect/1000000000/Content.json";
        InputStream is = null;
        BufferedReader bufferedReader = null;
        try {
            is = context.getAssets().open(contentPath);
            bufferedReader = new BufferedReader(new InputStreamReader(is));
            String line = null;
            StringBuilder builder = new StringBuilder();
            // readLine drops the line breaks, so the JSON text is joined without separators. This
            // does not change how the JSON parses.
            while ((line = bufferedReader.readLine()) != null) {
                builder.append(line);
            }
            originalMaterial = JSON.parseObject(builder.toString(), FilterMaterial.class);
            originalMaterial.setPath("");
            is.close();
            bufferedReader.close();
        } catch (Exception e) {
            // Any failure is printed and swallowed, including a missing asset or a null parse
            // result hitting setPath. In that case the method returns null.
            e.printStackTrace();
        }
        return originalMaterial;
    }
}
