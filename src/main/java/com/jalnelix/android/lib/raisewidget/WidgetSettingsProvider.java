package com.jalnelix.android.lib.raisewidget;

import com.fenvolin.Globals;
import com.jalnelix.android.lib.raisewidget.util.PreferenceHelper;

/**
 * The widget's settings: it updates unless its preference "widget_updatable" is "false"; none
 * without the app.
 */
final class WidgetSettingsProvider {

    private WidgetSettingsProvider() {
    }

    static WidgetSettings get() {
        if (Globals.getApplication() == null) {
            return null;
        }
        return new WidgetSettings(!"false".equals(PreferenceHelper.get(Globals.getApplication(), "widget_updatable")));
    }
}
