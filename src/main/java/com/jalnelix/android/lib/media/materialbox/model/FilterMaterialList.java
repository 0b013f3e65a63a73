/*
 * Paged list of filter materials with no behaviour of its own.
 */
package com.jalnelix.android.lib.media.materialbox.model;

/**
 * 滤镜下发数据结构model
 *
 */
public final class FilterMaterialList extends MaterialList<FilterMaterial> {
    private static final long serialVersionUID = 5402682530486731857L;
}
