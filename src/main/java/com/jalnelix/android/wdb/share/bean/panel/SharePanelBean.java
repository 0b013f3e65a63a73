package com.jalnelix.android.wdb.share.bean.panel;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 分享面板的公共部分。panelType：1 链接，2 海报，3、4 文本，104 海报。
 */
public class SharePanelBean implements Serializable {

    public int panelType;

    /**
     * 面板描述。
     */
    public String desc;

    /**
     * 此面板不支持的渠道，与 scene 同样以 '_' 分隔，如 "3_4"。
     */
    public String notSupportScene;

    /**
     * 不支持的渠道 id；非数字的项跳过。
     */
    public Set<Integer> notSupport() {
        Set<Integer> set = new HashSet<>();
        if (TextUtils.isEmpty(notSupportScene)) {
            return set;
        }
        for (String s : notSupportScene.split("_")) {
            try {
                set.add(Integer.valueOf(s.trim()));
            } catch (NumberFormatException e) {
                // 跳过非数字的项
            }
        }
        return set;
    }
}
