/*
 * Small boolean helpers, including the rule that dispatch needs an initialized host that is
 * neither paused nor hidden.
 */
package com.cocos.lib.jalnelix;

final class FlagRules {

    private FlagRules() {
    }

    static boolean negate(boolean value) {
        return !value;
    }

    static boolean shouldDispatch(boolean hostInitialized, boolean paused, boolean hidden) {
        return hostInitialized && !paused && !hidden;
    }
}
