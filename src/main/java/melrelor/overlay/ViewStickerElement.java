package melrelor.overlay;

import android.graphics.RectF;
import android.view.View;

import com.jalnelix.android.lib.media.ugckit.sticker.ElementContainerView;
import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;

/**
 * A sticker that shows a view it is given. Its place is set as the offset of its centre from the
 * container's centre; the padding widens the frame around the view.
 */
public class ViewStickerElement extends StickerElement {

    protected int verticalPadding;
    protected int horizontalPadding;

    private final View view;
    private float offsetX;
    private float offsetY;

    public ViewStickerElement(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }

    @Override
    protected View createContentView() {
        return view;
    }

    /** An element that is not selectable shows no frame. */
    protected boolean isSelectable() {
        return true;
    }

    @Override
    public void showDecoration() {
        if (isSelectable()) {
            super.showDecoration();
        }
    }

    @Override
    public void attach(ElementContainerView containerView) {
        super.attach(containerView);
        refresh();
    }

    public void setX(float x) {
        offsetX = x;
    }

    public void setY(float y) {
        offsetY = y;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** Places the element by its offset, scale and rotation once it is in a container. */
    public void refresh() {
        if (container == null) {
            return;
        }
        posX = container.getWidth() / 2f + offsetX;
        posY = container.getHeight() / 2f + offsetY;
        updateLayout();
    }

    @Override
    public RectF getFrameRect() {
        RectF rect = super.getFrameRect();
        rect.inset(-horizontalPadding * scale, -verticalPadding * scale);
        return rect;
    }
}
