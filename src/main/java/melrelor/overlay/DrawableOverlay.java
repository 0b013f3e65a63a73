/*
 * Shows a Drawable as a sticker element: its size comes from the drawable's intrinsic width and
 * height, and its content is a plain View with the drawable as background. The name is only stored
 * for callers.
 */
package melrelor.overlay;

import android.graphics.drawable.Drawable;
import android.view.View;

public class DrawableOverlay extends BaseStickerElement {
    private Drawable drawable;
    private String name;
    public DrawableOverlay(Drawable drawable) {
        super(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        this.drawable = drawable;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    protected View createContentView() {
        View view = new View(container.getContext());
        view.setBackground(drawable);
        return view;
    }
}
