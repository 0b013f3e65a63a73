/*
 * Holds an ordered list of child renderers and forwards the base filter's lifecycle to them. Size
 * changes, restore and destroy reach every child. Each draw passes the group's output texture to
 * the children in insertion order. Alpha blending is switched on in onDrawStart and off in
 * onDrawEnd, so it stays on between those two calls.
 */
package melrelor.effect;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.List;

import melrelor.image.ListUtils;

/**
 * 滤镜组, 绘制时将输出纹理依次交给各个子滤镜
 */
public class FilterGroup2 extends BaseFilter {

    private List<Renderer2> filters = new ArrayList<>();

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        for (Renderer2 item : filters) {
            item.setSize(width, height);
        }
    }

    @Override
    public void onDrawStart() {
        super.onDrawStart();
        GLES20.glEnable(GLES20.GL_BLEND);
        // Alpha-over blending gives result = src*srcAlpha + dst*(1-srcAlpha). For example, a
        // fragment with alpha 0.25 keeps 75% of the color already in the target.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void onDraw() {
        super.onDraw();
        for (Renderer2 filter : filters) {
            filter.getTextureIndex(outputTexture);
        }
    }

    @Override
    public void onDrawEnd() {
        super.onDrawEnd();
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void onRestore() {
        super.onRestore();
        for (Renderer2 item : filters) {
            item.reset();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (Renderer2 item : filters) {
            item.destroy();
        }
        // Once the children are destroyed, emptying the list makes a second onDestroy call a no-op
        // for them.
        filters.clear();
    }

    public void addFilter(Renderer2 filter) {
        ListUtils.addIfAbsent(filters, filter);
    }

    public void removeFilter(Renderer2 filter) {
        // destroy runs only when removeItem reports that the filter was in the list, so passing a
        // filter that isn't there leaves it untouched.
        if (ListUtils.removeItem(filters, filter)) {
            filter.destroy();
        }
    }
}
