/*
 * Reads float values from org.json objects and arrays and falls back to a caller-supplied default
 * when the container is null, the key or index is absent, or the conversion fails; the
 * two-argument forms use 0 as that default.
 */
package melrelor.image;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonNumbers {
    public static float optFloat(JSONObject jsonObject, String str) {
        return optFloat(jsonObject, str, 0.0f);
    }

    public static float optFloat(JSONObject jsonObject, String str, float f) {
        if (jsonObject != null) {
            try {
                // optDouble returns the default for a missing or non-numeric value, and
                // BigDecimal.valueOf goes through the double's decimal string before the value is
                // narrowed to float.
                f = (float) BigDecimal.valueOf(jsonObject.optDouble(str, (double) f)).floatValue();
            } catch (Exception e) {
            }
        }
        return f;
    }

    public static float optFloat(JSONArray jsonArray, int index) {
        return optFloat(jsonArray, index, 0.0f);
    }

    public static float optFloat(JSONArray jsonArray, int index, float f) {
        // Indices past the end keep the default, and negative indices reach optDouble, which also
        // returns the default for them.
        if (jsonArray != null && index < jsonArray.length()) {
            try {
                f = (float) BigDecimal.valueOf(jsonArray.optDouble(index, (double) f)).floatValue();
            } catch (Exception e) {
            }
        }
        return f;
    }
}
