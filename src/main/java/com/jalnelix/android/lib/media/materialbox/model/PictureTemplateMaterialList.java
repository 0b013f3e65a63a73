/*
 * List of picture-template materials that can place a synthetic "original" entry at its head.
 */
package com.jalnelix.android.lib.media.materialbox.model;

/**
 * 图片模板列表
 */
public class PictureTemplateMaterialList extends MaterialList<PictureTemplateMaterial> {

    private static final long serialVersionUID = -6666254608878568800L;

    @Override
    public void addOrigin() {
        // Does nothing while data is null. Otherwise it inserts a fresh origin entry at index 0 on
        // every call, so two calls add two entries.
        if (data != null) {
            data.add(0, getOriginMaterial());
        }
    }

    /**
     * Returns a new entry flagged original, with crop ratio 1.0f and the title 原图.
     */
    public static PictureTemplateMaterial getOriginMaterial() {
        PictureTemplateMaterial originMaterial = new PictureTemplateMaterial();
        originMaterial.setOriginal(true);
        originMaterial.setCropRatio(1.0f);
        originMaterial.setTitle("原图");
        return originMaterial;
    }
}
