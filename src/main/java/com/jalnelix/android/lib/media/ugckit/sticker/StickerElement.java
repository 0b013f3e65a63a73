package com.jalnelix.android.lib.media.ugckit.sticker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import com.jalnelix.android.lib.media.materialbox.datacompat.StickerElementLayer;

/**
 * One sticker on an ElementContainerView: a content view that a subclass makes, placed with its
 * centre at (posX, posY) in the container, scaled, rotated and faded, under a DecorationView frame
 * that shows while it is selected. width and height are the content's unscaled size.
 */
public abstract class StickerElement extends DecorationElement {

    protected float posX;
    protected float posY;
    protected float width;
    protected float height;
    protected float scale = 1f;
    protected float rotation;
    protected float alpha = 1f;
    /** The content's frame in the container, scaled but not rotated. */
    protected RectF bounds = new RectF();
    /** Extra room between the content and the frame, on each side. */
    protected int horizontalPadding;
    protected int verticalPadding;

    protected ElementContainerView container;
    protected DecorationView decoration;

    private final ViewGroup.MarginLayoutParams contentParams = new ViewGroup.MarginLayoutParams(0, 0);
    private int elementType;
    private int layer;
    private long startTime;
    private long endTime;
    private boolean selected;
    private boolean movable = true;

    public StickerElement() {
    }

    public StickerElement(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** The view the sticker shows. */
    protected abstract View createContentView();

    /** Adds the sticker's views to the container, centred in it unless a position was set. */
    public void attach(ElementContainerView containerView) {
        container = containerView;
        if (posX == 0 && posY == 0) {
            posX = containerView.getWidth() / 2f;
            posY = containerView.getHeight() / 2f;
        }
        contentView = createContentView();
        if (width <= 0 || height <= 0) {
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = width > 0 ? width : contentView.getMeasuredWidth();
            height = height > 0 ? height : contentView.getMeasuredHeight();
        }
        contentParams.width = (int) width;
        contentParams.height = (int) height;
        int margin = DecorationView.buttonSize / 2;
        contentParams.setMargins(margin + horizontalPadding, margin + verticalPadding,
                margin + horizontalPadding, margin + verticalPadding);
        container.addView(contentView, new AbsoluteLayout.LayoutParams((int) width, (int) height, 0, 0));
        decoration = createDecorationView();
        if (decoration.getParent() == null) {
            container.addView(decoration, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        }
        updateLayout();
        onAdded();
    }

    /** The frame around the content; subclasses add their own buttons to it. */
    protected DecorationView createDecorationView() {
        DecorationView view = new DecorationView(container.getContext());
        view.setElement(this);
        view.setClipChildren(false);
        container.addView(view, new AbsoluteLayout.LayoutParams(0, 0, 0, 0));
        return view;
    }

    /** Called once the views are in the container and laid out. */
    protected void onAdded() {
    }

    /** Places the content and the frame after a change of position, size, scale or rotation. */
    public void updateLayout() {
        if (contentView == null || decoration == null) {
            return;
        }
        if (contentView.getParent() == container) {
            AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) contentView.getLayoutParams();
            lp.width = (int) width;
            lp.height = (int) height;
            lp.x = Math.round(posX - width / 2f);
            lp.y = Math.round(posY - height / 2f);
            contentView.setLayoutParams(lp);
            contentView.setRotation(rotation);
        }
        contentView.setScaleX(scale);
        contentView.setScaleY(scale);
        contentView.setAlpha(alpha);

        AbsoluteLayout.LayoutParams dlp = (AbsoluteLayout.LayoutParams) decoration.getLayoutParams();
        dlp.width = (int) (width * scale + contentParams.leftMargin + contentParams.rightMargin);
        dlp.height = (int) (height * scale + contentParams.topMargin + contentParams.bottomMargin);
        dlp.x = (int) toLayoutX(posX, decoration);
        dlp.y = (int) toLayoutY(posY, decoration);
        decoration.setLayoutParams(dlp);
        decoration.setRotation(rotation);
        bounds.set(getFrameRect());
    }

    /** The left of a view centred on x, by the width of its layout params. */
    protected float toLayoutX(float x, View view) {
        return x - view.getLayoutParams().width / 2f;
    }

    protected float toLayoutY(float y, View view) {
        return y - view.getLayoutParams().height / 2f;
    }

    /** The content's size and its distance from the frame's outer edge. */
    protected ViewGroup.MarginLayoutParams getContentLayoutParams() {
        return contentParams;
    }

    /** The content's frame in the container, scaled, not rotated. */
    public RectF getFrameRect() {
        float halfW = width * scale / 2f;
        float halfH = height * scale / 2f;
        return new RectF(posX - halfW, posY - halfH, posX + halfW, posY + halfH);
    }

    /** Whether a tap or an add selects this sticker. */
    protected boolean isSelectable() {
        return true;
    }

    protected boolean hasEditButton() {
        return false;
    }

    /** The edit button in the container, unrotated: at the frame's top right corner. */
    protected RectF getEditButtonRect() {
        RectF rect = getFrameRect();
        float half = DecorationView.buttonSize / 2f;
        return new RectF(rect.right - half, rect.top - half, rect.right + half, rect.top + half);
    }

    /** The edit button was tapped; subclasses with one act on it. */
    public void onEditButtonClick() {
    }

    /** Whether the text of this sticker is edited on tap. */
    protected boolean isTextElement() {
        return false;
    }

    public void showDecoration() {
        selected = true;
        if (decoration != null) {
            decoration.setVisibility(View.VISIBLE);
            decoration.setDrawDecoration(true);
        }
    }

    public void hideDecoration() {
        selected = false;
        if (decoration != null) {
            decoration.setDrawDecoration(false);
        }
    }

    public boolean isSelected() {
        return selected;
    }

    /** The point (x, y) of the container turned back by the rotation around the centre. */
    float[] toLocal(float x, float y) {
        float[] point = {x, y};
        Matrix matrix = new Matrix();
        matrix.setRotate(-rotation, posX, posY);
        matrix.mapPoints(point);
        return point;
    }

    /** Whether (x, y) of the container falls on the sticker or its frame. */
    public boolean hitTest(float x, float y) {
        float[] p = toLocal(x, y);
        RectF rect = getFrameRect();
        float half = DecorationView.buttonSize / 2f;
        rect.inset(-half, -half);
        return rect.contains(p[0], p[1]);
    }

    /** Whether (x, y) of the container falls on the frame's delete button. */
    boolean hitDelete(float x, float y) {
        return hitCorner(x, y, true);
    }

    /** Whether (x, y) of the container falls on the frame's scale-and-rotate button. */
    boolean hitScale(float x, float y) {
        return hitCorner(x, y, false);
    }

    boolean hitEditButton(float x, float y) {
        if (!hasEditButton()) {
            return false;
        }
        float[] p = toLocal(x, y);
        return getEditButtonRect().contains(p[0], p[1]);
    }

    private boolean hitCorner(float x, float y, boolean topLeft) {
        if (decoration == null || !selected) {
            return false;
        }
        float[] p = toLocal(x, y);
        RectF frame = getFrameRect();
        float half = DecorationView.buttonSize / 2f;
        float cx = topLeft ? frame.left : frame.right;
        float cy = topLeft ? frame.top : frame.bottom;
        return Math.abs(p[0] - cx) <= half && Math.abs(p[1] - cy) <= half;
    }

    /** The content drawn with its scale and rotation, or null before it is laid out. */
    public Bitmap getElementBitmap() {
        if (contentView == null || contentView.getWidth() == 0 || contentView.getHeight() == 0) {
            return null;
        }
        Bitmap content = Bitmap.createBitmap(contentView.getWidth(), contentView.getHeight(), Bitmap.Config.ARGB_8888);
        contentView.draw(new Canvas(content));
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        matrix.postScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(content, 0, 0, content.getWidth(), content.getHeight(), matrix, true);
        if (result != content) {
            content.recycle();
        }
        return result;
    }

    /** The view that shows the sticker's content once it is attached, else null. */
    public View getShowingView() {
        return contentView;
    }

    /** Applies the position, size, scale and rotation set since the sticker was attached. */
    public void bindView() {
        updateLayout();
    }

    /** The content's frame in the container, scaled, not rotated, in whole pixels. */
    public Rect getEditRect() {
        return new Rect(Math.round(bounds.left), Math.round(bounds.top), Math.round(bounds.right), Math.round(bounds.bottom));
    }

    /** Restores a saved frame; it holds until the next layout. */
    public void setEditRect(Rect rect) {
        if (rect != null) {
            bounds.set(rect);
        }
    }

    /** Whether a drag moves, scales or rotates the sticker. */
    public boolean isMovable() {
        return movable;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public StickerElementLayer getLayerInfo() {
        return new StickerElementLayer(layer);
    }

    /** Takes the sticker's views out of its container and forgets the container. */
    public void detach() {
        release();
        container = null;
    }

    /** Takes the sticker's views out of the container. */
    public void release() {
        if (container != null) {
            if (contentView != null && contentView.getParent() == container) {
                container.removeView(contentView);
            }
            if (decoration != null) {
                container.removeView(decoration);
            }
        }
    }

    public float getRotation() {
        return rotation;
    }

    public int getElementType() {
        return elementType;
    }

    public void setElementType(int elementType) {
        this.elementType = elementType;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
