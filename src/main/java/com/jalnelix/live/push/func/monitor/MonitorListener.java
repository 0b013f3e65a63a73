package com.jalnelix.live.push.func.monitor;

import android.content.Context;
import android.content.Intent;

/**
 * Hears the broadcasts a monitor receives.
 */
public interface MonitorListener {
    void onEvent(Context context, Intent intent);
}
