/*
 * Static helpers that register a fresh TemplateProvider with the shared ComponentRegistry, either
 * as an instance or by its fully qualified class name.
 */
package com.jalnelix.android.lib.media.template;

import framework.service.ComponentRegistry;

public class TemplateRegistry {

    public static void registerTemplate() {
        ComponentRegistry.getInstance().register(new TemplateProvider());
    }

    public static void registerDefaultTemplate() {
        ComponentRegistry.getInstance().register(new TemplateProvider());
    }

    public static void registerTemplateName() {
        ComponentRegistry.getInstance().registerByName(new TemplateProvider().getName());
    }

}
