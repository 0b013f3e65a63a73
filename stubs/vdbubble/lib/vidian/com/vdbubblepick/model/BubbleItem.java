// Stand-in for the bubble picker library (vdbubble.lib.vidian.com.vdbubblepick), a renderer not rebuilt here: one bubble, its title and its looks.
package vdbubble.lib.vidian.com.vdbubblepick.model;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class BubbleItem {

    private String title;
    private boolean showTitle;
    private float overlayAlpha;
    private float textSize;
    private int textColor;
    private Typeface typeface;
    private Drawable background;
    private Drawable selectedBackground;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public void setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public float getOverlayAlpha() {
        return overlayAlpha;
    }

    public void setOverlayAlpha(float overlayAlpha) {
        this.overlayAlpha = overlayAlpha;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getSelectedBackground() {
        return selectedBackground;
    }

    public void setSelectedBackground(Drawable selectedBackground) {
        this.selectedBackground = selectedBackground;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
