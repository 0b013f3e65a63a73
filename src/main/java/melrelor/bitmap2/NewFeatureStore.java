/*
 * Keeps one one-way flag in an MMKV store: isNewFeatureOn reads false until markNewFeatureShown
 * writes true and commits it.
 */
package melrelor.bitmap2;

import com.tencent.mmkv.MMKV;

public class NewFeatureStore {
    private static final String STORE_ID = "media_create_image";
    private static final String SWITCH_KEY = "new_feature_btn_switch_image";

    public static boolean isNewFeatureOn() {
        return MMKV.mmkvWithID(STORE_ID).getBoolean(SWITCH_KEY, false);
    }

    public static void markNewFeatureShown() {
        MMKV mmkv = MMKV.mmkvWithID(STORE_ID);
        mmkv.putBoolean(SWITCH_KEY, true);
        mmkv.commit();
    }
	
}
