/*
 * Request parameters for a paged list of all materials, filtered by scene, business and material
 * type ids and an activity type; pageSize and pageNum default to 0.
 */
package com.jalnelix.android.lib.media.materialbox.net;

import java.io.Serializable;

/**
 * 所有素材列表
 */
public final class AllMaterialListRequest implements Serializable {
    public String sceneTypeId;
    public String bizTypeId;
    public String materialTypeId;
    public int pageSize;
    public int pageNum;
    public String activityType;
}
