/*
 * A Serializable holder of public fields: an element count, group and shop names, a reason text
 * and a nested creator.
 */
package com.jalnelix.android.lib.vdynamic.card.extension.customview;

import java.io.Serializable;

public class SingleCollectBean implements Serializable{
    public int eleNum;
    public String groupName;
    public String relateShopName;
    public String recommendReason;
    public FeedCreaterInfo creator;

    /**
     * This is also Serializable, so a non-null creator does not stop the outer bean from
     * serializing.
     */
    public static class FeedCreaterInfo implements Serializable{
        public String userHeadUrl;
        public String userNickName;
    }
}
