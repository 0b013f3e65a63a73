package framework.util2;

import org.json.JSONObject;

/**
 * Lenient reads of the filter parameter JSON.
 */
public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * The number under key (also when written as a string); 0 when absent or not a number.
     */
    public static float getFloat(JSONObject object, String key) {
        if (object == null) {
            return 0f;
        }
        double value = object.optDouble(key, 0d);
        return Double.isNaN(value) ? 0f : (float) value;
    }
}
