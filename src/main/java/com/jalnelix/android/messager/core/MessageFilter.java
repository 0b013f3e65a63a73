/*
 * Tests one message against one subscriber and returns a boolean verdict.
 */
package com.jalnelix.android.messager.core;

public interface MessageFilter {

    boolean filter(WDMessage wdMessage, Subscriber subscriber);
}
