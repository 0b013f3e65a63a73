/*
 * Holds the canvas size and sticker list that ParamFilterStage draws onto the bitmap. Stickers are
 * composed only when the list is non-empty and both sizes are positive.
 */
package melrelor.imagefilter;

import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;

import java.util.List;

public class FilterParams {
    private int width;
    private int height;
    private List<StickerElement> stickers;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public List<StickerElement> getStickers() {
        return stickers;
    }

    public void setStickers(List<StickerElement> stickers) {
        this.stickers = stickers;
    }
}
