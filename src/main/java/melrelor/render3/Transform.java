/*
 * Frame hook: tracks and renders call preview before producing a frame and transform on the
 * result, while reset and preview default to doing nothing.
 */
package melrelor.render3;

import melrelor.media4.Timestamped;

/** 数据变换接口（渲染前处理或渲染后处理） */
public interface Transform<T extends TrackRender, F extends Timestamped> {
    F transform(T t, long l, int[] ints, F f);

    default void reset() {
        // 重置变换器
    }

    default void preview(T t, long l) {
        // 渲染前预览帧
    }
}
