/*
 * Typed MaterialList of BubbleTextMaterial entries with a fixed serialization version id.
 */
package com.jalnelix.android.lib.media.materialbox.model;

public class BubbleTextMaterialList extends MaterialList<BubbleTextMaterial> {

    private static final long serialVersionUID = 3595892794990024860L;
}
