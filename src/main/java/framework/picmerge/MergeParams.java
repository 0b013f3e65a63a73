/*
 * Plain holder for the output width, height and sticker list read by the geometry stage, which
 * draws nothing unless the list is non-empty and both sizes are positive.
 */
package framework.picmerge;

import com.jalnelix.android.lib.media.ugckit.sticker.StickerElement;

import java.util.List;

/**
 * 编辑组贴纸及尺寸参数
 */

public class MergeParams {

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
