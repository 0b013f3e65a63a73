/*
 * Single-method contract consulted on back navigation, returning a boolean decision.
 */
package com.jalnelix.android.wdb.webview.interfaces;

public interface IGoBackListener {

    /**
     * 返回是否要关闭
     */
    boolean toFinish();

}
