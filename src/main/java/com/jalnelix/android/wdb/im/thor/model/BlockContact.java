package com.jalnelix.android.wdb.im.thor.model;

/**
 * 屏蔽名单里的一个人（头像、名字、聊天 uid），与 com.fenvolin.qualator.buyer.model.box.BlockContact 相同：imId 相同即相等
 */
public class BlockContact extends com.fenvolin.qualator.buyer.model.box.BlockContact {
}
