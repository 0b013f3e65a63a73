package com.fenvolin.qualator.buyer.appconfig;

/**
 * Reads configuration parameters: a whole category, or one title within it.
 */
public final class ConfigAgent {

    private ConfigAgent() {
    }

    public static String getConfigParams(String category) {
        return AppConfig.getSectionValue(category);
    }

    public static String getConfigParams(String category, String title) {
        return AppConfig.getConfig(category, title);
    }
}
