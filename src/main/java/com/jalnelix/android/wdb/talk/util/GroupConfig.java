/*
 * Holds group-relation cache settings: a three-minute expiry (180000 ms) and the
 * shared-preferences key prefix.
 */
package com.jalnelix.android.wdb.talk.util;

public class GroupConfig {

    /** 关系信息过期时间：3分钟 */
    public static final long GROUP_RELATION_EXPIRE_MS = 3 * 60 * 1000L;

    /** 群关系信息缓存 SP key 前缀 */
    public static final String GROUP_RELATION_KEY_PREFIX = "SP_GROUP_RELATION_INFO_";
}
