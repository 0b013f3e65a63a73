/*
 * Lists the kinds of card action handed to IDynamicActionListener; only a click exists.
 */
package com.jalnelix.android.lib.vdynamic.card.action;

public enum DynamicActionType {
    ACTION_CLICK
}
