package com.jalnelix.android.wdb.im.thor.model;

import java.util.List;

/**
 * 屏蔽名单（imrelation 的屏蔽列表接口）
 */
public class BlockListResponse {
    public List<BlockContact> shieldRelation;
}
