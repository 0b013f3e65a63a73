package framework.tracker;

import android.content.Context;

import framework.analytics.DeviceInfoCollector;

/**
 * Syncs the tracking data of this device (device info report) in the background start work.
 */
public final class TrackerSync {

    private TrackerSync() {
    }

    public static void sync(Context context) {
        DeviceInfoCollector.reportDeviceInfo(context);
    }
}
