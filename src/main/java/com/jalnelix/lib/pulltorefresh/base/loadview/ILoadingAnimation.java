/*
 * Contract for a loading animation that is bound to an ImageView, driven through start, end and
 * reset, and observed by listeners.
 */
package com.jalnelix.lib.pulltorefresh.base.loadview;

import android.widget.ImageView;

public interface ILoadingAnimation {

    void bind(ImageView imageView);

    void start();

    void end();

    void reset();

    void addListener(LoadingAnimListener animListener);

    void removeListener(LoadingAnimListener animListener);

    void removeAllListener(LoadingAnimListener animListener);
}
