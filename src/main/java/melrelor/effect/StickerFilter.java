/*
 * Draws a list of sticker renderers over the output texture after the base draw, and lets touch
 * events drag them. List order is draw order, so later entries appear on top. A touch-down
 * hit-tests from the end and moves the hit sticker to the end, bringing it to the front.
 * setStickers reuses renderers for stickers that are equal to previous ones and destroys the rest.
 */
package melrelor.effect;

import android.graphics.PointF;
import android.opengl.GLES20;
import android.view.MotionEvent;

import com.jalnelix.android.lib.media.mediakit.gpuimage.GpuSticker;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 贴纸滤镜
 */
public class StickerFilter extends BaseFilter {
    // 移动最小距离
    private final static float TOUCH_SLOP = 4;

    private List<StickerRenderer> stickers = new ArrayList<>();

    private StickerRenderer selectedSticker;
    private PointF lastTouchPoint = new PointF(0f, 0f);

    private boolean touchEnabled = true;

    @Override
    public void onDrawEnd() {
        super.onDrawEnd();

        // Blending is toggled even when touchEnabled is false; in that case nothing is drawn
        // between enable and disable.
        GLES20.glEnable(GLES20.GL_BLEND);
        if (touchEnabled) {
            for (StickerRenderer sticker : stickers) {
                // Each sticker receives the current filter size before it draws.
                sticker.onSizeChanged(getWidth(), getHeight());
                if (sticker.isMix()) {
                    // 叠加混合: src + dst
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
                } else {
                    // Over blending with GL_ONE as the source factor treats the sticker's color as
                    // already multiplied by its alpha.
                    GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                }
                // 这个传入的是 outputTexture
                sticker.drawWithTexture(outputTexture);
            }
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    @Override
    public void onRestore() {
        super.onRestore();
        for (StickerRenderer sticker : stickers) {
            sticker.reset();
        }
    }

    /**
     * 设置是否绘制贴纸
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearStickers();
    }

    public void onTouchEvent(MotionEvent event) {
        // Actions other than down, move and up, such as cancel, are ignored, so a selection stays
        // set until the next down or up.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event.getX(), event.getY());
                break;
        }
    }

    private void onTouchDown(float x, float y) {
        selectedSticker = null;
        // Iterates from the end, so the first hit is the last-drawn, topmost sticker.
        for (int i = stickers.size() - 1; i >= 0; --i) {
            StickerRenderer sticker = stickers.get(i);
            if (sticker.hitTest(x, y)) {
                selectedSticker = sticker;
                break;
            }
        }

        if (null != selectedSticker) {
            // Moving the hit sticker to the end of the list draws it last, on top of the others.
            stickers.remove(selectedSticker);
            stickers.add(selectedSticker);
            lastTouchPoint.set(x, y);
        }
    }

    private void onTouchMove(float x, float y) {
        if (null != selectedSticker) {
            float dx = x - lastTouchPoint.x;
            float dy = y - lastTouchPoint.y;
            // The anchor advances only when a step is taken, so small moves accumulate. Three x
            // moves of 2 px give deltas of 2, 4 and 6, and only the third translates the sticker,
            // by 6.
            if (Math.abs(dx) > TOUCH_SLOP || Math.abs(dy) > TOUCH_SLOP) {
                selectedSticker.translateBy(dx, dy);
                lastTouchPoint.set(x, y);
            }
        }
    }

    private void onTouchUp(float x, float y) {
        selectedSticker = null;
    }

    public void addSticker(GpuSticker sticker) {
        // Null is ignored. Equal stickers are not checked for, so each call adds a new renderer.
        if (null == sticker) {
            return;
        }
        StickerRenderer renderer = new StickerRenderer(sticker);
        stickers.add(renderer);
    }

    /**
     * 设置贴小片的时间
     */
    public void updateTime(long time) {
        if (stickers != null && stickers.size() > 0) {
            for (StickerRenderer renderer : stickers) {
                renderer.setTime(time);
            }
        }
    }

    public void removeSticker(GpuSticker sticker) {
        StickerRenderer renderer = findSticker(stickers, sticker);
        if (null != renderer) {
            // Only the first renderer whose sticker is equal to the argument is removed and
            // destroyed.
            stickers.remove(renderer);
            renderer.destroy();
        }
    }

    private StickerRenderer findSticker(List<StickerRenderer> sources, GpuSticker sticker) {
        if (null == sources) {
            return null;
        }
        for (StickerRenderer renderer : sources) {
            // Objects.equals makes the match null-safe. The first equal entry wins, and null is
            // returned when none match.
            if (Objects.equals(sticker, renderer.getSticker())) {
                return renderer;
            }
        }
        return null;
    }

    public void setStickers(List<GpuSticker> stickers) {
        List<StickerRenderer> prevStickers = this.stickers;
        this.stickers = new ArrayList<>();

        if (null != stickers) {
            // 保留与先前相同的布局与设置, 对于新的,增加
            for (GpuSticker sticker : stickers) {
                // A reused renderer is taken out of prevStickers, so it is not destroyed below. A
                // duplicate of the same sticker later in the input gets a fresh renderer, because
                // its match has already been removed.
                StickerRenderer renderer = findSticker(prevStickers, sticker);
                if (null != renderer) {
                    renderer.setSticker(sticker);
                    prevStickers.remove(renderer);
                    this.stickers.add(renderer);
                } else {
                    // addSticker appends to the new list, since this.stickers has already been
                    // replaced.
                    addSticker(sticker);
                }
            }
        }

        // 释放不用的
        for (StickerRenderer renderer : prevStickers) {
            renderer.destroy();
        }
    }

    public void addStickers(List<GpuSticker> stickers) {
        if (null == stickers) {
            return;
        }
        for (GpuSticker sticker : stickers) {
            addSticker(sticker);
        }
    }

    public void clearStickers() {
        // Each renderer is destroyed before the list is emptied.
        for (StickerRenderer renderer : stickers) {
            renderer.destroy();
        }
        stickers.clear();
    }
}
