/*
 * Puts an entry only when both the map and the key are non-null; a null value is still stored.
 */
package melrelor.image;

import java.util.Map;

public class MapUtils {
    public static <K, V> void putEntry(Map<K, V> map, K k, V v) {
        if (map != null && k != null) {
            map.put(k, v);
        }
    }
}
