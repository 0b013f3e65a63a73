/*
 * Request parameters for a paged material list filtered by scene, business and material type ids,
 * plus an int picNum.
 */
package com.jalnelix.android.lib.media.materialbox.net;

import java.io.Serializable;

/**
 * 获取素材列表
 *
 *
 */
public final class MaterialListRequest implements Serializable {
    public String sceneTypeId;
    public String bizTypeId;
    public String materialTypeId;
    public int pageSize;
    public int pageNum;
    public int picNum;
}
