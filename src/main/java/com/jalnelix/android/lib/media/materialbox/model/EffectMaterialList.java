/*
 * Final typed MaterialList of EffectMaterial entries with a fixed serialization version id.
 */
package com.jalnelix.android.lib.media.materialbox.model;

public final class EffectMaterialList extends MaterialList<EffectMaterial> {

    private static final long serialVersionUID = 5402682530486731857L;

}
