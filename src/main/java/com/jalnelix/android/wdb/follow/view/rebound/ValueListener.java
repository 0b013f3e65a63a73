/*
 * Receives changing int values and a final value for an animation type; four int constants follow.
 */
package com.jalnelix.android.wdb.follow.view.rebound;

public interface ValueListener {

    void onValueChanged(int animationType, int value);

    void onValueEnded(int animationType, int value);

    int VALUE_ONE = 1;

    int VALUE_TWO = 2;

    int VALUE_THREE = 3;

    int VALUE_FOUR = 4;

}
