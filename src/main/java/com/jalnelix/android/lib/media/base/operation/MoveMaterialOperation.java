/*
 * Deprecated operation with a fixed Chinese label and the type code 0.
 */
package com.jalnelix.android.lib.media.base.operation;

@Deprecated
public class MoveMaterialOperation implements Operation {
    @Override
    public String operationDescription() {
        return "移动素材位置";
    }

    @Override
    public int operationType() {
        return 0;
    }
}
