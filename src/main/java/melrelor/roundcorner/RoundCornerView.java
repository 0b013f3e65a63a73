/*
 * Contract for views with rounded or circular corners and a border: getters and setters for radii,
 * border color and width, circle mode and background clipping. RoundCornerHelper uses
 * setStrokeColor to push state-based colors.
 */
package melrelor.roundcorner;

public interface RoundCornerView {

  boolean isRoundAsCircle();

  void setRoundAsCircle(boolean roundAsCircle);

  boolean isClipBackground();

  void setClipBackground(boolean clipBackground);

  int getStrokeColor();

  void setStrokeColor(int strokeColor);

  int getStrokeWidth();

  void setStrokeWidth(int dp);

  float getTopLeftRadius();

  void setTopLeftRadius(int dp);

  float getTopRightRadius();

  void setTopRightRadius(int dp);

  float getBottomLeftRadius();

  void setBottomLeftRadius(int dp);

  float getBottomRightRadius();

  void setBottomRightRadius(int dp);

  void setRadius(int dp);
}
