package com.fenvolin.lib.im.extension.base;

import com.fenvolin.lib.im.extension.MsgEventProxy;

/**
 * BigFace 消息的点击与长按：长按出撤回、删除菜单，由 MsgEventProxy 处理
 */
public class BigFaceMsgEvent extends MsgEventProxy {
}
