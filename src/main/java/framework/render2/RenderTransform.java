/*
 * Per-frame hook that may replace a render's frame; the two default callbacks do nothing.
 */
package framework.render2;

import framework.frame.Timestamped;

public interface RenderTransform<T extends Render, F extends Timestamped> {

    default void onPrepare() {
    }

    default void onRenderStart(T render, long timeUs) {
    }

    F transform(T render, long timeUs, int[] trackIds, F frame);
}
