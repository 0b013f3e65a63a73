/*
 * Receives the intent chosen by LaunchAcDelegateImp and whether it carried outer data.
 */
package com.jalnelix.optimize.launch.delegate;

import android.content.Intent;

public interface LaunchAcCallback {
    void toUri(Intent intent, boolean downLastVersion);
}
