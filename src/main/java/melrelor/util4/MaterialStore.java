/*
 * Keeps JSON array strings in one MMKV instance, keyed by storeKey. Each edit loads the string,
 * parses it with fastjson, changes the array and writes the whole string back through save. An
 * exception during an edit is caught and ignored, which leaves the stored value as it was.
 */
package melrelor.util4;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.tencent.mmkv.MMKV;

public class MaterialStore {
    private static final String MATERIAL_STORE_ID = "wdbuyer_create_material_file";

    public static void save(String storeKey, String json) {
        MMKV mmkv = MMKV.mmkvWithID(MATERIAL_STORE_ID);
        mmkv.putString(storeKey, json);
        mmkv.apply();
    }

    public static void removeAt(String storeKey, int index) {
        String json = load(storeKey);
        try {
            JSONArray array =  JSON.parseArray(json);
            array.remove(index);
            save(storeKey, array.toString());
        } catch (Exception e) {
            e.getMessage();
        }
    }

    public static void moveItem(String storeKey, int from, int to) {
        String json = load(storeKey);
        try {
            JSONArray array =  JSON.parseArray(json);
            // remove runs first, so to indexes the shortened array: with [a,b,c,d], from 0 and to
            // 2 gives [b,c,a,d].
            array.add(to, array.remove(from));
            save(storeKey, array.toString());
        } catch (Exception e) {
            e.getMessage();
        }
    }

    private static String load(String storeKey) {
        MMKV mmkv = MMKV.mmkvWithID(MATERIAL_STORE_ID);
        return mmkv.getString(storeKey, "");
    }

    public static String loadCompacted(String storeKey) {
        MMKV mmkv = MMKV.mmkvWithID(MATERIAL_STORE_ID);
        String json = mmkv.getString(storeKey, "");
        try {
            JSONArray array =  JSON.parseArray(json);
            for (int i = 0; i < array.size(); i++) {
                JSONArray item = array.getJSONArray(i);
                if (item.isEmpty()) {
                    // Stepping i back rechecks the slot the next element moved into, so for
                    // [[1],[],[],[2]] both empty arrays go, giving [[1],[2]]. The compacted string
                    // is returned but not saved.
                    array.remove(item);
                    // 删除后下一个元素移到当前位置
                    i--;
                }
            }
            return array.toString();
        } catch (Exception e) {
            e.getMessage();
            return json;
        }
    }

    public static void delete(String storeKey) {
        MMKV mmkv = MMKV.mmkvWithID(MATERIAL_STORE_ID);
        mmkv.remove(storeKey);
    }
}
