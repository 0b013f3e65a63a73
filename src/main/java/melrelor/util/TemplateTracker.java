package melrelor.util;

import com.jalnelix.android.lib.media.materialbox.model.TemplateMaterial;

import java.util.Map;

/**
 * Events of the template lists, sent through the template tracker with its common arguments.
 */
public final class TemplateTracker {

    private TemplateTracker() {
    }

    public static void track(String event, String page, Map<String, Object> args) {
        melrelor.template.TemplateTracker.trackPageEventWithArgs(event, page, args);
    }

    /**
     * The template as the JSON the events carry under "model".
     */
    public static String toModel(TemplateMaterial material) {
        return melrelor.template.TemplateTracker.materialToJson(material);
    }
}
