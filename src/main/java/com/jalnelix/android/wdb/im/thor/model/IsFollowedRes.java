package com.jalnelix.android.wdb.im.thor.model;

/**
 * 是否已关注
 */
public class IsFollowedRes {
    public boolean followed;
}
