/*
 * RoundCornerHelper.updateStrokeColor passes state-resolved border colors back through
 * setStrokeColor; the other members get and set the corner radii, stroke width, background
 * clipping and circle mode.
 */
package framework.round;

public interface RoundCornerView {
    float getTopLeftRadius();

    float getTopRightRadius();

    float getBottomLeftRadius();

    float getBottomRightRadius();

    void setRadius(int radius);

    void setTopLeftRadius(int topLeftRadius);

    void setTopRightRadius(int topRightRadius);

    void setBottomLeftRadius(int bottomLeftRadius);

    void setBottomRightRadius(int bottomRightRadius);

    void setStrokeColor(int strokeColor);

    void setStrokeWidth(int strokeWidth);

    int getStrokeColor();

    int getStrokeWidth();

    boolean isClipBackground();

    void setClipBackground(boolean clipBackground);

    boolean isRoundAsCircle();

    void setRoundAsCircle(boolean roundAsCircle);
}
