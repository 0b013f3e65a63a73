/*
 * Callback told when a loading animation starts and when it ends.
 */
package com.jalnelix.lib.pulltorefresh.base.loadview;

public interface LoadingAnimListener {

    void onAnimStart(ILoadingAnimation animation);

    void onAnimEnd(ILoadingAnimation animation);

}
