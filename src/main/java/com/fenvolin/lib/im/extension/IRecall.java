package com.fenvolin.lib.im.extension;

/**
 * 可撤回的消息
 */
public interface IRecall {

    boolean enableRecall();

    void recall();
}
