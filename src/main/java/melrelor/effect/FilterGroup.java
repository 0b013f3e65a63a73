/*
 * Runs an ordered list of child filters off-screen, each reading the previous one's output, by
 * ping-ponging between two textures attached in turn to one framebuffer. When flipping is on, one
 * more pass through a plain filter with a vertical-flip texture matrix is appended. The list is
 * guarded by the group's monitor, so add, remove and the draw loop serialize. The FBO and textures
 * are created lazily in applyFilter and released by onRestore, which onSizeChanged calls so they
 * are rebuilt at the new size.
 */
package melrelor.effect;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import melrelor.image.GlUtils;
import melrelor.image.ListUtils;
import melrelor.image.MatrixUtils;

/**
 * 有序的滤镜组，用于组织多滤镜应用
 */
public class FilterGroup extends BaseFilter {
    private List<BaseFilter> filters;
    private Comparator<BaseFilter> comparator;
    private BaseFilter outputFilter;
    private int framebuffer;
    private int[] textures;
    private boolean flipEnabled;
    /**
     * Shared by every group: the matrix translates y by -1 and then negates it, mapping y to 1 -
     * y, so 0.25 becomes 0.75.
     */
    private static float[] flipMatrix;

    static {
        flipMatrix = MatrixUtils.newIdentityMatrix();
        Matrix.scaleM(flipMatrix, 0, 1.0f, -1.0f, 1.0f);
        Matrix.translateM(flipMatrix, 0, 0.0f, -1.0f, 0.0f);
    }

    public FilterGroup() {
        filters = new ArrayList<>();
        framebuffer = 0;
        textures = new int[2];
        flipEnabled = false;
    }

    @Override
    public int applyFilter(int texture) {
        // A disabled group, or one with no children and no flip, hands back the input texture
        // unchanged.
        if (!isEnabled()) return texture;

        prepareProgram();

        initBuffers();

        if (textures != null && textures.length > 0) {
            int existPos = -1; // 大于等于0表示存在
            for (int k = 0; k < textures.length; ++k) {
                if (textures[k] == texture) existPos = k;
            }
            // Drawing into the texture being sampled would read and write the same image, so that
            // slot gets a new screen-sized texture; the old id is not deleted here.
            if (existPos >= 0) {
                // 输入纹理是输出纹理之一时换用新纹理
                textures[existPos] = GlUtils.createTexture();
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, getScreenWidth(),
                        getScreenHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            }
        }

        int i;
        synchronized (this) {
            i = 0;
            for (BaseFilter filter : filters) {
                filter.setSize(getScreenWidth(), getScreenHeight());
                GlUtils.bindFramebuffer(framebuffer);
                // With three children the outputs go to textures[0], [1], [0], and the flip pass
                // then writes textures[1]; i carries over to keep the alternation.
                int out = textures[i % textures.length]; // 两个纹理交替作为输出
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                        GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, out, 0);
                filter.applyFilter(texture);
                ++i;
                // 下一个滤镜以本次输出纹理为输入
                texture = out;
            }
        }

        // The extra pass exists only while flipped, and it renders into the group's FBO.
        if (outputFilter != null) {
            outputFilter.setSize(getScreenWidth(), getScreenHeight());
            GlUtils.bindFramebuffer(framebuffer);
            int out =  textures[i % textures.length]; // 两个纹理交替作为输出
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, out, 0);
            outputFilter.applyFilter(texture);
            texture = out;
        }

        return texture;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        onRestore();
    }

    /**
     * 创建FBO和纹理：宽高与需要渲染图的宽高一样，用于离屏渲染
     */
    private void initBuffers() {
        // framebuffer is 0 before first use and -1 after releaseFramebuffer, so either state
        // triggers a rebuild of the FBO and both textures at the current screen size.
        if (framebuffer <= 0) {
            framebuffer = GlUtils.createFramebuffer();
            for (int i = 0; i < textures.length; ++i) {
                textures[i] = GlUtils.createTexture();
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, getScreenWidth(),
                        getScreenHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            }
        }
    }

    private void unbindFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void onRestore() {
        synchronized (this) {
            super.onRestore();
            synchronized (this) {
                for (BaseFilter filter : filters) {
                    filter.onRestore();
                }
            }

            if (outputFilter != null) {
                outputFilter.onRestore();
            }

            GlUtils.deleteTextures(textures);
            // A zeroed array of the same length keeps the two-slot layout while dropping the ids
            // that were just deleted.
            textures = new int[textures.length];
            releaseFramebuffer(); // 释放FBO
        }
    }

    // 释放FBO
    public void releaseFramebuffer() {
        GlUtils.deleteFramebuffer(framebuffer);
        framebuffer = -1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        synchronized (this) {
            for (BaseFilter filter : filters) {
                filter.onDestroy();
            }
            filters.clear();
        }
        if (outputFilter != null) {
            outputFilter.onDestroy();
        }

        comparator = null;
        flipEnabled = false;
    }

    public void addFilter(BaseFilter filter) {
        synchronized (this) {
            // The list is re-sorted after every change when a comparator is set; setComparator
            // alone does not reorder the current list.
            ListUtils.addIfAbsent(filters, filter);
            if (comparator != null) {
                Collections.sort(filters, comparator);
            }
        }
    }

    public void removeFilter(BaseFilter filter) {
        synchronized (this) {
            ListUtils.removeItem(filters, filter);
            if (comparator != null) {
                Collections.sort(filters, comparator);
            }
        }
    }

    public void setComparator(Comparator<BaseFilter> comparator) {
        this.comparator = comparator;
    }

    public void setFlipped(boolean flipped) {
        // Posted to the GL thread because turning the flip on or off creates or destroys a filter.
        runOnGlThread(() -> applyFlip(flipped));
    }

    private void applyFlip(boolean value) {
        // The early return also ensures outputFilter is non-null when the flip is turned off.
        if (flipEnabled == value) return;

        flipEnabled = value;
        if (value) {
            outputFilter = new BaseFilter();
            outputFilter.setTexMatrix(flipMatrix);
        } else {
            outputFilter.onDestroy();
            outputFilter = null;
        }
    }
}
