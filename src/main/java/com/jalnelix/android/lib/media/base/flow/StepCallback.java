/*
 * Callback marking a step's preparation and its finish.
 */
package com.jalnelix.android.lib.media.base.flow;

public interface StepCallback
{
    void onPrepare();
    void onFinish();
}
