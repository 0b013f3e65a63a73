package melrelor.drawable;

/**
 * White card background with rounded corners, as RoundCornerDrawable draws it.
 */
public class RoundedDrawable extends RoundCornerDrawable {

    public RoundedDrawable(float radius) {
        super(radius);
    }
}
