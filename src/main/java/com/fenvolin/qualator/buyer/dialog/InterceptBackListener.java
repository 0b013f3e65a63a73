/*
 * Declares a single callback that receives a boolean switch about intercepting back presses.
 */
package com.fenvolin.qualator.buyer.dialog;

public interface InterceptBackListener {

    public void markInterceptBack(boolean bSwitch);
}
