/*
 * Adds a new TemplateCaptureProvider to ServiceRegistry through either register method, or removes
 * it by service name.
 */
package com.jalnelix.android.lib.media.template;

import melrelor.service.ServiceRegistry;

public class TemplateLauncher {

    public static void register() {
        ServiceRegistry.getInstance().register(new TemplateCaptureProvider());
    }

    public static void registerAlternate() {
        ServiceRegistry.getInstance().register(new TemplateCaptureProvider());
    }

    public static void registerName() {
        // The new instance serves only to obtain the service name, which is the provider's class
        // name.
        ServiceRegistry.getInstance().unregister(new TemplateCaptureProvider().getServiceName());
    }
}
