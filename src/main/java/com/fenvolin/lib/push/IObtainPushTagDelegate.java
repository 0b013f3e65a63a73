/*
 * Callback interface that receives a PushTag.
 */
package com.fenvolin.lib.push;

/**
 * 获得推送tag的委托类
 */
@Deprecated
public interface IObtainPushTagDelegate {
    void obtainPushTag(PushTag pushTag);
}
