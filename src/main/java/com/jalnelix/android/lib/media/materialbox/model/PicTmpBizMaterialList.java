package com.jalnelix.android.lib.media.materialbox.model;

/**
 * Picture templates of the server grouped by business category.
 */
public class PicTmpBizMaterialList extends MaterialList<PicTmpBusiness> {
    private static final long serialVersionUID = 1L;

    @Override
    public void addOrigin() {
    }
}
