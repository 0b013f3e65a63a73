/*
 * Receives the first and last visible positions of a list.
 */
package com.jalnelix.transaction.widget;

public interface VisibleRangeListener {
    void onVisibleRangeChanged(int first, int last);
}
