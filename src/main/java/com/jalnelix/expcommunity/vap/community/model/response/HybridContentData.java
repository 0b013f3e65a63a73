/*
 * Wraps one HybridItem with an integer type code; the item extends ExpInfo with a content count,
 * creator id, description, manager and publish flag. Both classes override toString to print their
 * own fields.
 */
package com.jalnelix.expcommunity.vap.community.model.response;

import com.jalnelix.expcommunity.vap.community.model.ExpInfo;

import java.io.Serializable;

public class HybridContentData implements Serializable {
    /**
     * Created eagerly, so data is non-null on a fresh instance and toString prints the item rather
     * than null.
     */
    public HybridItem data = new HybridItem();
    public int type;

    @Override
    public String toString() {
        // Concatenation calls HybridItem.toString on data, so a fresh instance prints as
        // HybridContentData{data=HybridItem{contentCount=0, creatorId='null', ...}, type=0}.
        return "HybridContentData{" +
                "data=" + data +
                ", type=" + type +
                '}';
    }

    public static class HybridItem extends ExpInfo{
        public int contentCount;
        public String creatorId;
        public String description;
        public String manager;
        public boolean publishAble;

        /**
         * Lists only the five fields declared in HybridItem, none inherited from ExpInfo.
         */
        @Override
        public String toString() {
            return "HybridItem{" +
                    "contentCount=" + contentCount +
                    ", creatorId='" + creatorId + '\'' +
                    ", description='" + description + '\'' +
                    ", manager='" + manager + '\'' +
                    ", publishAble=" + publishAble +
                    '}';
        }
    }
}
