package com.fenvolin.qualator.buyer.application;

/**
 * A page that waits for the fast start, as FastAppControllerReflect subscribes it.
 */
public interface StartAppListener extends FastAppStartListener {
}
