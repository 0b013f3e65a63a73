package com.jalnelix.android.lib.raisewidget;

/**
 * Whether the widget may ask the server for new data (else it shows what it kept).
 */
final class WidgetSettings {

    private final boolean updatable;

    WidgetSettings(boolean updatable) {
        this.updatable = updatable;
    }

    boolean isUpdatable() {
        return updatable;
    }
}
