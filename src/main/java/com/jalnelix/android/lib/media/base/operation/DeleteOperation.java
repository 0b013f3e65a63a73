/*
 * Describes a delete operation with a fixed Chinese label and type code 1.
 */
package com.jalnelix.android.lib.media.base.operation;

/**
 * 删除操作
 */
public class DeleteOperation implements Operation {
    @Override
    public String operationDescription() {
        return "删除";
    }

    @Override
    public int operationType() {
        return 1;
    }
}
