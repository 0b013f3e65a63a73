/*
 * Deprecated JSON facade over the converter taken from ThorManager's adaptee manager. The parsing
 * methods return null for empty input, a null class or any converter exception, so callers cannot
 * tell bad input from absent input. toJson passes strings through and converts other objects.
 */
package melrelor.util2;

import android.text.TextUtils;

import com.jalnelix.android.lib.adaptee.Types;
import com.jalnelix.android.lib.protocol.thor.ThorManager;

import java.util.List;

@Deprecated
public class JsonUtil2 {

    private JsonUtil2() {
    }

    @Deprecated
    public static final <T> T parseObject(String json, Class<T> clz) {
        if (!TextUtils.isEmpty(json) && clz != null) {
            T result = null;

            try {
                result = ThorManager.getInstance().getAdapteeManager().getJsonConverter().parseToObject(clz, json);

            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }

            return result;
        }
        return null;
    }

    @Deprecated
    public static final <T> List<T> parseList(String str, Class<T> clz) {
        if (!TextUtils.isEmpty(str) && clz != null) {
            List<T> list = null;

            try {
                // Types.arrayList(clz) gives the converter the element type; the cast to List<T>
                // is unchecked.
                list = (List<T>) ThorManager.getInstance().getAdapteeManager().getJsonConverter().parseToObject(Types.arrayList(clz), str);

            } catch (Exception e) {
                e.printStackTrace();
                list = null;
            }

            return list;
        }
        return null;
    }

    @Deprecated
    public static final String toJson(Object object) throws NullPointerException {

        if (object != null) {
            if (object instanceof String) {
                // A String is returned as is, neither quoted nor escaped, so toJson("a") gives a
                // and not "a".
                return (String) object;
            } else {
                try {
                    return ThorManager.getInstance().getAdapteeManager().getJsonConverter().toUglyJSONString(object);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached both for a null object and when conversion throws, so both cases surface as
        // NullPointerException with this message.
        throw new NullPointerException("object is null");
    }
}
