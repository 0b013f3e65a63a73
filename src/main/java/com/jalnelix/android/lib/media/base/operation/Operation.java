/*
 * Gives each operation a display description and an integer type code.
 */
package com.jalnelix.android.lib.media.base.operation;

public interface Operation {
    public String operationDescription();

    public int operationType();
}
