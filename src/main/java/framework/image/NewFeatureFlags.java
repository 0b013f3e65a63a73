/*
 * Persists a one-way flag in an MMKV store: it reads false until enableImageSwitch sets it true,
 * and nothing here clears it.
 */
package framework.image;

import com.tencent.mmkv.MMKV;

public class NewFeatureFlags {

    private static final String STORE_NAME = "media_create_image";

    private static final String SWITCH_KEY = "new_feature_btn_switch_image";

    public static boolean isImageSwitchOn() {
        MMKV mmkv = MMKV.mmkvWithID(STORE_NAME);
        return mmkv.getBoolean(SWITCH_KEY, false);
    }

    public static void enableImageSwitch() {
        MMKV mmkv = MMKV.mmkvWithID(STORE_NAME);
        mmkv.putBoolean(SWITCH_KEY, true);
        mmkv.commit();
    }

}
