package com.fenvolin.lib.im.extension;

/**
 * 可删除的消息
 */
public interface IDelete {

    boolean enableDelete();

    void delete();
}
