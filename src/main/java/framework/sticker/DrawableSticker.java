/*
 * A sticker whose content is a plain view painted with the given drawable. Its size comes from the
 * drawable's intrinsic width and height, and it can carry an optional text label.
 */
package framework.sticker;

import android.graphics.drawable.Drawable;
import android.view.View;

public class DrawableSticker extends StickerElement {

    private Drawable drawable;

    private String label;

    public DrawableSticker(Drawable drawable) {
        super(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        this.drawable = drawable;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    protected View createContentView() {
        View drawableView = new View(parentLayout.getContext());
        drawableView.setBackground(drawable);
        return drawableView;
    }

}
