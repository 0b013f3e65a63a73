/*
 * Chooses between two address maps. flvMap is returned only when playQuality is 1 and flvMap has
 * at least one level from 1 to 3 with a non-empty address. Otherwise originMap is returned, even
 * when it is null.
 */
package melrelor.admin;

import java.util.Map;

public final class QualityMaps {

    private QualityMaps() {
        // 工具类，禁止实例化
    }

    public static Map<String, String> selectMap(
        int playQuality,
        Map<String, String> originMap,
        Map<String, String> flvMap
    ) {
        return hasUsableLevels(playQuality, flvMap) ? flvMap : originMap;
    }

    public static boolean hasUsableLevels(int playQuality, Map<String, String> flvMap) {
        return playQuality == 1 && QualitySelector.hasUsableLevels(flvMap);
    }
}
