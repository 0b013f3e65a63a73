/*
 * Paged list of music materials. Its original entry is simply a default-constructed MusicMaterial.
 */
package com.jalnelix.android.lib.media.materialbox.model;

public class MusicMaterialList extends MaterialList<MusicMaterial> {
    private static final long serialVersionUID = -8005980670367310081L;

    @Override
    public void addOrigin() {
    }

    /**
     * Returns a new instance on every call, so callers never share one object.
     */
    public static MusicMaterial getOriginMaterial() {
        return new MusicMaterial();
    }
}
