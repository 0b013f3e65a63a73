package com.jalnelix.android.messager.common;

/**
 * The value of a message posted without one; subscribers' fields are left as they are for it.
 */
public final class MessageValues {
    private static final MessageValues DEFAULT = new MessageValues();

    private MessageValues() {
    }

    public static MessageValues defaultValue() {
        return DEFAULT;
    }
}
