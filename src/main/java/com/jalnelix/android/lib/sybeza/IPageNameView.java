/*
 * Declares how a view supplies its own overlay page name.
 */
package com.jalnelix.android.lib.sybeza;

public interface IPageNameView {

    /**
     * 返回当前视图对应的页面名
     *
     * @return 当前视图对应的页面名
     */
    String getTrickPageName();
}
