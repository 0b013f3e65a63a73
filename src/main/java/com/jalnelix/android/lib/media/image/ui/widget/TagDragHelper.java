/*
 * Wraps an EditTextTagView as a sticker element that can be dragged and deleted but never scaled
 * or rotated. After attach, a task posted to the tag view waits for its measured size, shifts the
 * view by half its width and height so its position marks its centre, and copies that size into
 * the element's layout params and content size before updating layout. The three-argument
 * constructor starts with dragging, selection and unselection turned off; bindTag turns them on
 * and re-measures after new tag data is set.
 */
package com.jalnelix.android.lib.media.image.ui.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.jalnelix.android.lib.media.base.tag.TextTag;

import framework.sticker.StickerElement;

/**
 * EditTextTagView 对应的可拖动元素
 */
public class TagDragHelper extends StickerElement {

    private final EditTextTagView tagView;
    /**
     * When true, the first layout after attach moves X by half the element width, adjusted by the
     * margin difference.
     */
    private final boolean centerOnLayout;
    /**
     * One-shot flag: hides downView after the first layout, then is cleared.
     */
    private boolean hideOnLayout = false;
    /**
     * Gates moveBy, select and unselect; it is false only from the three-argument constructor
     * until bindTag runs.
     */
    private boolean dragEnabled = true;

    public TagDragHelper(EditTextTagView view) {
        super(0, 0);
        this.tagView = view;
        this.centerOnLayout = false;
    }

    public TagDragHelper(EditTextTagView view, boolean centerOnLayout) {
        super(0, 0);
        this.tagView = view;
        this.centerOnLayout = centerOnLayout;
    }

    public TagDragHelper(EditTextTagView view, boolean centerOnLayout, boolean hideOnLayout) {
        super(0, 0);
        this.tagView = view;
        this.centerOnLayout = centerOnLayout;
        this.hideOnLayout = hideOnLayout;
        dragEnabled = false;
    }

    @Override
    protected boolean isDraggable() {
        return true;
    }

    @Override
    protected boolean isDeletable() {
        return true;
    }

    @Override
    protected boolean isScalable() {
        return false;
    }

    @Override
    protected View getContentView() {
        return tagView;
    }

    @Override
    protected float getCenteredLeft() {
        ViewGroup.MarginLayoutParams l = getElementLayoutParams();
        // Example: bounds width 1080, width 200 and margins 20 and 20 give (1080 - 240) / 2 = 420.
        return (bounds.width() - (l.width + l.leftMargin + l.rightMargin)) / 2.0f;
    }

    @Override
    public void moveBy(float dx, float dy) {
        if (!dragEnabled) {
            return;
        }
        super.moveBy(dx, dy);
    }

    @Override
    public void scaleBy(float dx, float dy) {
    }

    @Override
    public void rotateBy(float dx, float dy) {
    }

    @Override
    protected float getCenteredTop() {
        ViewGroup.MarginLayoutParams l = getElementLayoutParams();
        return (bounds.height() - (l.height + l.topMargin + l.bottomMargin)) / 2.0f;
    }

    @Override
    public void select() {
        if (!dragEnabled) {
            return;
        }
        super.select();
    }

    @Override
    public void unselect() {
        if (!dragEnabled) {
            return;
        }
        super.unselect();
    }

    @Override
    public void attach() {
        super.attach();
        if (!dragEnabled) {
            // While dragging is off, the attached downView is hidden.
            downView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttached() {
        super.onAttached();
        tagView.post(new Runnable() {
            @Override
            public void run() {
                AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) tagView.getLayoutParams();
                // 重新定位x, y的偏移量
                lp.x = -tagView.getWidth() / 2;
                lp.y = -tagView.getHeight() / 2;
                tagView.setLayoutParams(lp);
                ViewGroup.MarginLayoutParams l = getElementLayoutParams();
                l.width = tagView.getWidth();
                l.height = tagView.getHeight();
                contentWidth = tagView.getWidth();
                contentHeight = tagView.getHeight();
                if (centerOnLayout) {
                    // Example: width 200, leftMargin 30 and rightMargin 10 move X by 100 - 10 =
                    // 90.
                    setX(getX() + l.width / 2 - (l.leftMargin - l.rightMargin) / 2);
                }
                updateLayout();
                if (hideOnLayout) {
                    // Cleared so later layout passes leave downView alone.
                    hideOnLayout = false;
                    downView.setVisibility(View.GONE);
                }
            }
        });
    }

    public EditTextTagView getTagView() {
        return tagView;
    }

    public void bindTag(TextTag tag) {
        if (!dragEnabled) {
            // This attach runs while dragEnabled is still false; the flag is set only afterwards.
            attach();
        }
        dragEnabled = true;
        tagView.setTagData(tag);
        // Posted so the width and height read below reflect the new tag data after the next layout
        // pass.
        tagView.post(new Runnable() {
            @Override
            public void run() {
                AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) tagView.getLayoutParams();
                // 重新定位x, y的偏移量
                lp.x = -tagView.getWidth() / 2;
                lp.y = -tagView.getHeight() / 2;
                tagView.setLayoutParams(lp);
                ViewGroup.MarginLayoutParams l = getElementLayoutParams();
                l.width = tagView.getWidth();
                l.height = tagView.getHeight();
                contentWidth = tagView.getWidth();
                contentHeight = tagView.getHeight();
                updateLayout();
            }
        });
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }
}
