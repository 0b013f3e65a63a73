/*
 * Plain image paster with no extra fields; it always reports TYPE_STATIC and is not dynamic.
 */
package com.jalnelix.android.lib.media.materialbox.effect.paster;

/**
 * 贴纸类型：static
 */
public class StaticPaster extends PasterEffect {

    @Override
    public int getType() {
        return TYPE_STATIC;
    }

    @Override
    public boolean isDynamic() {
        return false;
    }
}
