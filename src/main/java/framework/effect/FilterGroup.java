/*
 * Chains a list of child filters on the GL thread. Each child renders into an offscreen texture
 * through one shared framebuffer, so it reads what the previous child wrote. process alternates
 * between the texture slots, may run an extra output filter that holds a vertical flip matrix, and
 * returns the last texture written. The framebuffer and textures are created lazily on the first
 * process and torn down by release; onSizeChanged also calls release, so they are rebuilt at the
 * new size. Changes to the filter list synchronize on this, so addFilter and removeFilter may run
 * on another thread while processing.
 */
package framework.effect;

import android.opengl.GLES20;
import android.opengl.Matrix;

import framework.util2.GlUtils;
import framework.util2.ListUtils;
import framework.util2.MatrixUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FilterGroup extends BaseFilter {

    private static float[] flipMatrix = MatrixUtils.createIdentity();

    static {
        // Scaling and then translating right-multiplies, so a point is first shifted by -1 in y
        // and then negated, giving y' = 1 - y; texture coordinates in [0, 1] stay in [0, 1] but
        // are mirrored.
        Matrix.scaleM(flipMatrix, 0, 1.0f, -1.0f, 1.0f);
        Matrix.translateM(flipMatrix, 0, 0, -1.0f, 0);
    }

    private List<BaseFilter> filters = new ArrayList<>();
    private int framebufferId = 0;
    /**
     * The array holds the offscreen targets, and each slot is 0 until ensureFramebuffers creates
     * it; release swaps in a zeroed array of the same length.
     */
    private int[] textures = new int[2];
    private BaseFilter outputFilter;
    private Comparator<BaseFilter> sorter;
    private boolean flipped = false;

    @Override
    public int process(int textureId) {
        if (!isEnabled()) {
            return textureId;
        }
        runPendingTasks();
        ensureFramebuffers();
        // the input must not be one of the textures rendered into below
        if (textures != null && textures.length > 0) {
            int index = -1;
            for (int i = 0; i < textures.length; ++i) {
                if (textures[i] == textureId) {
                    index = i;
                }
            }
            if (index >= 0) {
                // Puts a fresh texture in that slot instead of touching the caller's, because
                // rendering into a texture that is also being sampled is undefined in GL. The next
                // call gives the currently bound texture empty RGBA storage at the current size.
                textures[index] = GlUtils.createTexture();
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, getWidth(), getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            }
        }

        int textureIndex = 0;
        synchronized (this) {
            // each filter renders into the next of the alternating textures
            for (BaseFilter filter : filters) {
                filter.setSize(getWidth(), getHeight());
                GlUtils.bindFramebuffer(framebufferId);
                // With two slots and three filters, the writes go to slots 0, 1, 0. Each filter
                // reads the texture written just before it, and the first filter reads the
                // caller's input.
                int texture = textures[textureIndex % textures.length];
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
                filter.process(textureId);
                ++textureIndex;
                textureId = texture;
            }
        }
        // With no children and no output filter, the input texture id is returned unchanged.
        int texture = textureId;
        if (outputFilter != null) {
            outputFilter.setSize(getWidth(), getHeight());
            GlUtils.bindFramebuffer(framebufferId);
            // Continues the alternation, so the flip pass writes into the slot the last child did
            // not write to.
            texture = textures[textureIndex % textures.length];
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texture, 0);
            outputFilter.process(textureId);
        }
        return texture;
    }

    @Override
    public void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);
        // Drops the GL objects sized for the old dimensions. release leaves framebufferId at -1,
        // so the next process recreates everything at the new size.
        release();
    }

    private void ensureFramebuffers() {
        // Any id of zero or below triggers creation of the framebuffer and of every texture slot;
        // that covers both the initial 0 and the -1 set by deleteFramebuffer.
        if (framebufferId <= 0) {
            framebufferId = GlUtils.createFramebuffer();
            for (int i = 0; i < textures.length; ++i) {
                textures[i] = GlUtils.createTexture();
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, getWidth(), getHeight(), 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            }
        }
    }

    private void unbindFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void release() {
        synchronized (this) {
            super.release();
            synchronized (this) {
                for (BaseFilter filter : filters) {
                    filter.release();
                }
            }
            if (outputFilter != null) {
                outputFilter.release();
            }

            GlUtils.deleteTextures(textures);
            // A zeroed array of the same length keeps the slot count for the next
            // ensureFramebuffers.
            textures = new int[textures.length];
            deleteFramebuffer();
        }
    }

    public void deleteFramebuffer() {
        GlUtils.deleteFramebuffer(framebufferId);
        framebufferId = -1;
    }

    @Override
    public void reset() {
        super.reset();
        synchronized (this) {
            for (BaseFilter filter : filters) {
                filter.reset();
            }
            // Children are reset before they are removed from the list.
            filters.clear();
        }
        if (outputFilter != null) {
            outputFilter.reset();
        }
        sorter = null;
        flipped = false;
    }

    public void addFilter(BaseFilter filter) {
        synchronized (this) {
            ListUtils.add(filters, filter);
            if (sorter != null) {
                // When a sorter is set, the list is re-sorted after each add or remove; setSorter
                // itself does not re-sort filters already present.
                Collections.sort(filters, sorter);
            }
        }
    }

    public void removeFilter(BaseFilter filter) {
        synchronized (this) {
            ListUtils.remove(filters, filter);
            if (sorter != null) {
                Collections.sort(filters, sorter);
            }
        }
    }

    public void setSorter(Comparator<BaseFilter> sorter) {
        this.sorter = sorter;
    }

    public void setFlipped(boolean flipped) {
        // Deferred to the GL thread because turning the flip off releases the output filter's GL
        // resources.
        runOnGlThread(() -> applyFlip(flipped));
    }

    private void applyFlip(boolean flipped) {
        // Repeating the current state does nothing, so the output filter is created only on a
        // false-to-true change and released only on a true-to-false change.
        if (this.flipped == flipped) {
            return;
        }
        this.flipped = flipped;
        if (this.flipped) {
            outputFilter = new BaseFilter();
            outputFilter.setTransformMatrix(flipMatrix);
        } else {
            outputFilter.release();
            outputFilter = null;
        }
    }
}
