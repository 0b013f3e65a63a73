/*
 * Describes a preview operation with type code 3; its label defaults to a fixed Chinese text
 * unless the constructor is given one.
 */
package com.jalnelix.android.lib.media.base.operation;

/**
 * 预览操作
 */
public class PreviewOperation implements Operation {

    String description = "预览";

    public PreviewOperation() {
        this.description = "预览";
    }

    public PreviewOperation(String description) {
        this.description = description;
    }

    @Override
    public String operationDescription() {
        return this.description;
    }

    @Override
    public int operationType() {
        return 3;
    }
}
