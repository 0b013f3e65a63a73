/*
 * Describes an edit operation with type code 2; its label defaults to a fixed Chinese text unless
 * the constructor is given one.
 */
package com.jalnelix.android.lib.media.base.operation;

/**
 * 编辑操作
 */
public class EditOperation implements Operation {
    String description = "编辑";

    public EditOperation() {
        this.description = "编辑";
    }

    public EditOperation(String description) {
        this.description = description;
    }

    @Override
    public String operationDescription() {
        return this.description;
    }

    @Override
    public int operationType() {
        return 2;
    }
}
