/*
 * Converts JSON text to objects or typed lists and objects back to compact JSON, using a converter
 * chosen anew on every call. In fast-app mode that converter is a static one picked when the class
 * loads, by trying Fastjson, then Gson, then Jackson. Otherwise the converter comes from the Thor
 * manager. The parse methods return null for empty text, a null class or any conversion exception.
 * toJson passes Strings through and throws NullPointerException for null input or a failed
 * conversion.
 */
package melrelor.json2;

import android.text.TextUtils;

import com.jalnelix.android.lib.adaptee.JSONConverter;
import com.jalnelix.android.lib.adaptee.Types;
import com.jalnelix.android.lib.adapter.FastjsonConverter;
import com.jalnelix.android.lib.adapter.GsonConverter;
import com.jalnelix.android.lib.adapter.JacksonConverter;
import com.jalnelix.android.lib.configmap.ConfigMap;
import com.jalnelix.android.lib.protocol.thor.ThorManager;

import java.util.List;

/**
 * JSON工具2
 */
@Deprecated
public class JsonUtils2 {

    /**
     * Stays null if all three constructors throw. A fast-app parse then fails with a
     * NullPointerException that the parse methods catch and turn into null.
     */
    private static JSONConverter converter;

    static {
        // Throwable is caught, not just Exception, so a missing library class (a
        // NoClassDefFoundError) falls through to the next candidate.
        try {
            converter = new FastjsonConverter();
        } catch (Throwable throwable) {
        }

        if (converter == null) {
            try {
                converter = new GsonConverter();
            } catch (Throwable throwable) {
            }
        }

        if (converter == null) {
            try {
                converter = new JacksonConverter();
            } catch (Throwable throwable) {
            }
        }
    }

    private JsonUtils2() {
    }

    /**
     * json -> object
     */
    @Deprecated
    public static final <T> T parseObject(String json, Class<T> tClass) {
        if (!TextUtils.isEmpty(json) && tClass != null) {
            try {
                return getConverter().parseToObject(tClass, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * json -> List
     */
    @Deprecated
    public static final <T> List<T> parseList(String json, Class<T> tClass) {
        if (!TextUtils.isEmpty(json) && tClass != null) {
            try {
                // Types.arrayList carries the element class to the converter, which the erased
                // List<T> type alone could not.
                return getConverter().parseToObject(Types.arrayList(tClass), json);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Object -> json String
     */
    @Deprecated
    public static final String toJson(Object object) throws NullPointerException {
        if (object != null) {
            // A String is returned unchanged rather than encoded, so the text abc comes back as
            // abc, not as a quoted JSON string.
            if (object instanceof String) {
                return (String) object;
            }
            try {
                return getConverter().toUglyJSONString(object);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Also reached after a conversion exception, so callers get this NullPointerException in
        // both cases.
        throw new NullPointerException("object is null");
    }

    /**
     * 快应用使用本地转换器，否则使用Thor提供的转换器
     */
    private static final JSONConverter getConverter() {
        // The mode is checked on each call, not cached, so a change in ConfigMap applies from the
        // next call.
        if (ConfigMap.getDefault().isFastApp()) {
            return converter;
        } else {
            return ThorManager.getInstance().getAdapteeManager().getJsonConverter();
        }
    }
}
