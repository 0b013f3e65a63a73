/*
 * Custom-view hooks: onBind receives an untyped data object, and onUnbind takes no arguments.
 */
package com.jalnelix.android.lib.vdynamic.card.extension.customview;

public interface IViewInterface {
    public void onBind(Object data);

    public void onUnbind();
}
