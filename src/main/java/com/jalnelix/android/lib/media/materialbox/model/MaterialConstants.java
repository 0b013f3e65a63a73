package com.jalnelix.android.lib.media.materialbox.model;

/**
 * Values shared by the material box requests.
 */
public final class MaterialConstants {

    private MaterialConstants() {
    }

    /**
     * Scene asked for when a caller names none.
     */
    public static final String DEFAULT_SCENE = SceneType.DEFAULT;
}
