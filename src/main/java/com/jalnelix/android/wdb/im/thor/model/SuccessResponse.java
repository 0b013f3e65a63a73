package com.jalnelix.android.wdb.im.thor.model;

/**
 * 关注、取消关注等操作是否成功
 */
public class SuccessResponse {
    public boolean success;
}
