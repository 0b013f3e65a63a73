/*
 * Registers video-template capture support with the ServiceManager singleton. init and register
 * each add a new VideoTemplateFlow, while registerFlowId adds only that flow's id string.
 */
package com.jalnelix.android.lib.media.template;

import framework.service.ServiceManager;

public class TemplateRegistrar {
    public static void init() {
        ServiceManager.getInstance().register(new VideoTemplateFlow());
    }

    public static void register() {
        ServiceManager.getInstance().register(new VideoTemplateFlow());
    }

    public static void registerFlowId() {
        ServiceManager.getInstance().register((new VideoTemplateFlow()).getFlowId());
    }
}
