/*
 * Callback receiving the selected material, typed to any Material subtype.
 */
package com.jalnelix.android.lib.media.ugckit;

import com.jalnelix.android.lib.media.materialbox.model.Material;

/**
 * 资源选择回调
 */
public interface MaterialCallback<M extends Material> {
    void onMaterialSelected(M model);


}
