/*
 * Static helpers that add or remove picker services in the shared ServiceRegistry. Both
 * no-argument capture registrations add a PickerCaptureImp with the default done text and an empty
 * business source.
 */
package com.jalnelix.android.lib.media.choose;

import com.jalnelix.android.lib.media.base.flow.ActivityLauncher;
import melrelor.service.Service2;
import melrelor.service.ServiceRegistry;

public class PickerLauncher {
    public static void registerPickerCapture(String doneText, String businessFrom) {
        ServiceRegistry.getInstance().register(new PickerCaptureImp(doneText, businessFrom));
    }

    public static void registerPickerCapture() {
        ServiceRegistry.getInstance().register(new PickerCaptureImp());
    }

    /**
     * Registers PickerService only when no registered service is already an ActivityLauncher, so
     * an existing launcher keeps that role.
     */
    public static void registerPickerService() {
        boolean flag = true;
        for (Service2 service : ServiceRegistry.getInstance().getServices()) {
            if (service instanceof ActivityLauncher) {
                flag = false;
                break;
            }
        }
        if (flag) {
            ServiceRegistry.getInstance().register(new PickerService());
        }
    }

    public static void registerDefaultPickerCapture() {
        ServiceRegistry.getInstance().register(new PickerCaptureImp());
    }

    public static void registerPickerCaptureName() {
        // Removes by the name that a fresh instance reports, which is the same fixed string for
        // every PickerCaptureImp.
        ServiceRegistry.getInstance().unregister(new PickerCaptureImp().getServiceName());
    }
}
