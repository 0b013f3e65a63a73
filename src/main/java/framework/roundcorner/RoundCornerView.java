/*
 * Contract for views rounded by RoundCornerHelper: accessors for stroke color and width, circle
 * mode, the four corner radii and background clipping, plus setRadius. Radius setters take int
 * while getters return float; updateStrokeColor calls setStrokeColor on implementing views.
 */
package framework.roundcorner;

public interface RoundCornerView {
    
    void setStrokeColor(int strokeColor);
    
    int getStrokeColor();
    
    void setStrokeWidth(int strokeWidth);
    
    int getStrokeWidth();
    
    void setRoundAsCircle(boolean roundAsCircle);
    
    boolean isRoundAsCircle();
    
    void setTopLeftRadius(int topLeftRadius);
    
    float getTopLeftRadius();
    
    void setTopRightRadius(int topRightRadius);
    
    float getTopRightRadius();
    
    void setBottomLeftRadius(int bottomLeftRadius);
    
    float getBottomLeftRadius();
    
    void setBottomRightRadius(int bottomRightRadius);
    
    float getBottomRightRadius();
    
    void setClipBackground(boolean clipBackground);
    
    boolean isClipBackground();
    
    void setRadius(int cornerRadius);

}
