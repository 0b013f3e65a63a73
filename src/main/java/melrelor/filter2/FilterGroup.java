/*
 * Composites a sorted list of child filters into one offscreen RGBA texture the size of the
 * viewport and returns that texture from renderFrame. The texture is reallocated whenever the
 * viewport size changes and attached to a lazily created framebuffer on each frame. The group
 * clears the texture to the background colour, then each child draws into it with
 * premultiplied-alpha blending in list order.
 */
package melrelor.filter2;

import android.graphics.Color;
import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import melrelor.image.GlUtils;
import melrelor.image.ListUtils;

public class FilterGroup extends BaseFilter {

    private List<Filter> filters = new ArrayList<>();
    private int framebuffer = 0;
    private int textureId;
    private Comparator<Filter> comparator;

    @Override
    protected void onViewportChanged(int width, int height) {
        super.onViewportChanged(width, height);
        createOutputTexture();
    }

    /**
     * glTexImage2D with null data allocates uninitialised viewport-sized RGBA storage for whatever
     * texture is bound to GL_TEXTURE_2D, so this relies on the texture just created being bound.
     */
    private void createOutputTexture() {
        // 删除纹理
        GlUtils.deleteTexture(textureId);
        // 创建纹理
        textureId = GlUtils.createTexture();
        // 创建2D图像
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D,                // 纹理类型
                0,                            // 纹理的层次，0表示基本图像层，可以理解为直接贴图
                GLES20.GL_RGBA,               // 纹理格式，GL_RGBA
                getViewWidth(), getViewHeight(),                       // 纹理宽、高
                0,                            // 纹理边框尺寸
                GLES20.GL_RGBA,               // 数据的格式，RGBA
                GLES20.GL_UNSIGNED_BYTE,      // 数据类型
                null);
    }

    @Override
    public int renderFrame() {
        final int textureId = this.textureId;
        // Zero before the first viewport change and -1 after destroy; either way nothing is drawn
        // and that value is returned.
        if (textureId <= 0) {
            return textureId;
        }
        if (framebuffer <= 0) {
            this.framebuffer = GlUtils.createFramebuffer();
        }
        // 混合
        GLES20.glEnable(GLES20.GL_BLEND);
        // The source is added unscaled and the destination kept by one minus source alpha: a child
        // pixel (0.5, 0, 0, 0.5) over a white clear gives (1, 0.5, 0.5, 1).
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // 使用framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        // 指定纹理附着
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textureId, 0);
        int backgroundColor = getBackgroundColor();
        GLES20.glClearColor(Color.red(backgroundColor) / 255.0f, Color.green(backgroundColor) / 255.0f, Color.blue(backgroundColor) / 255.0f, Color.alpha(backgroundColor) / 255.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        // 清空缓冲区
        clearBuffers();
        applyViewport();
        // Later filters composite over earlier ones; their return values are ignored, and each
        // still needs its own input and viewport to draw.
        for (Filter filter : filters) {
            filter.drawFrame();
        }
        // 取消混合
        GLES20.glDisable(GLES20.GL_BLEND);
        return this.textureId;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GlUtils.deleteFramebuffer(framebuffer);
        GlUtils.deleteTexture(textureId);
        for (Filter filter : filters) {
            filter.destroy();
        }
        framebuffer = -1;
        textureId = -1;
    }

    /**
     * The comparator is reapplied after every add or remove, so setComparator alone does not
     * reorder the list.
     */
    public void addFilter(Filter filter) {
        ListUtils.addIfAbsent(filters, filter);
        ListUtils.sortList(filters, comparator);
    }

    public void removeFilter(Filter filter) {
        ListUtils.removeItem(filters, filter);
        ListUtils.sortList(filters, comparator);
    }

    public void clearFilters() {
        filters.clear();
    }

    public void setComparator(Comparator<Filter> comparator) {
        this.comparator = comparator;
    }
}
