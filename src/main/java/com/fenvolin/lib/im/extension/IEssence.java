package com.fenvolin.lib.im.extension;

/**
 * 可设为精华的群消息；enableEssence 给出菜单状态，0 为不可设
 */
public interface IEssence {

    int enableEssence();

    void essence();
}
