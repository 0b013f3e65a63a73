/*
 * Describes a cover selection operation with a fixed Chinese label and type code 4.
 */
package com.jalnelix.android.lib.media.base.operation;

/**
 * 选取封面操作
 */
public class SelectCoverOperation implements Operation {
    @Override
    public String operationDescription() {
        return "选择封面";
    }

    @Override
    public int operationType() {
        return 4;
    }
}
