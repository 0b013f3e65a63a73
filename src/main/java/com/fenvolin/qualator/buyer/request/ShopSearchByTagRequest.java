/*
 * Paged request naming a tag by tagName and tagId, with page and limit left at 0 until set.
 */
package com.fenvolin.qualator.buyer.request;

/**
 * @desc 根据标签获取微店列表
 */

public class ShopSearchByTagRequest extends BaseVapRequest {

    public String tagName;

    public String tagId;

    public int page;

    public int limit;

}
