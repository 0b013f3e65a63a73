/*
 * Typed MaterialList of BubbleMaterial entries with a fixed serialization version id.
 */
package com.jalnelix.android.lib.media.materialbox.model;

public class BubbleMaterialList extends MaterialList<BubbleMaterial> {

    private static final long serialVersionUID = 3175124455215059999L;
}
