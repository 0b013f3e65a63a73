/*
 * Callback that receives an activity's result code and returned Intent.
 */
package com.jalnelix.android.lib.media.base;

import android.content.Intent;

public interface ActivityResultListener {
    /**
     * activity of resultCode callback
     */
    void onResult(int resultCode, Intent data);
}
