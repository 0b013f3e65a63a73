/*
 * Serializable metadata for an asset: a video duration string, lists of material and extra ids,
 * and a gif filter id. The duration can only be set through Builder2. The id lists start empty,
 * and the getters return the live lists, so callers edit them directly.
 */
package com.jalnelix.android.lib.media.base;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AssetInfo implements Serializable {
    /**
     * Fixed so that serialized instances keep matching this class; changing it makes earlier
     * serialized data unreadable.
     */
    private static final long serialVersionUID = 5799989159613562797L;
    private String videoDuration; // 视频时长

    private ArrayList<Long> materialIds = new ArrayList<>();// 特效

    private ArrayList<Long> extraIds = new ArrayList<>();// 自定义id

    private String dynFilterGif = null; // gif动态滤镜素材ID

    public ArrayList<Long> getExtraIds() {
        return extraIds;
    }

    /**
     * Replaces the list outright, so a null argument makes getExtraIds return null.
     */
    public void setExtraIds(ArrayList<Long> extraIds) {
        this.extraIds = extraIds;
    }

    public String getDynFilterGif() {
        return dynFilterGif;
    }

    public void setDynFilterGif(String dynFilterGif) {
        this.dynFilterGif = dynFilterGif;
    }

    public List<Long> getMaterialIds() {
        return materialIds;
    }

    public void addMaterialId(long materialId) {
        materialIds.add(materialId);
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public static class Builder2 {
        private String videoDuration;

        public Builder2 setVideoDuration(String videoDuration) {
            this.videoDuration = videoDuration;
            return this;
        }

        public AssetInfo build() {
            AssetInfo assetInfo = new AssetInfo();
            // Only the duration is copied; the id lists start empty and the gif id stays null.
            assetInfo.videoDuration = videoDuration;
            return assetInfo;
        }
    }
}
