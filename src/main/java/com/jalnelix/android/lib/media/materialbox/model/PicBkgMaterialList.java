/*
 * Paged list of background, sticker and bubble materials with no behaviour of its own.
 */
package com.jalnelix.android.lib.media.materialbox.model;

/**
 * <p>
 * 背景图，贴纸和气泡下发数据结构model
 */
public class PicBkgMaterialList extends MaterialList<PicBkgMaterial> {
    private static final long serialVersionUID = 3175124455215059999L;
}
