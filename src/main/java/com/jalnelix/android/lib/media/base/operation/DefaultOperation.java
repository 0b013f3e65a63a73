package com.jalnelix.android.lib.media.base.operation;

/**
 * The operation an asset always supports and that is never listed to the user.
 */
public class DefaultOperation implements Operation {
    @Override
    public String operationDescription() {
        return "默认";
    }

    @Override
    public int operationType() {
        // Type code 5; the other Operation classes use 0 to 4.
        return 5;
    }
}
