/*
 * Serializable request body carrying a list of config type/version items and the app patch
 * version.
 */
package com.jalnelix.android.lib.vdynamic.config;

import java.io.Serializable;
import java.util.List;

public class DynamicConfigRequest implements Serializable {
    /**
     * 存储需要更新的动态化version信息
     */
    public List<DynamicHeadItem> vt;
    /**
     * 当前app的patch版本号
     */
    public String appPatchVersion;
}
