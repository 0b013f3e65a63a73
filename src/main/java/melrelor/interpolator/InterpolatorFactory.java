/*
 * Builds cubic Bezier interpolators with the control points of the CSS timing functions ease,
 * ease-out, ease-in and ease-in-out. On API levels below Lollipop, where PathInterpolator does not
 * exist, each method falls back to a LinearInterpolator. Every call returns a new instance.
 */
package melrelor.interpolator;

import android.os.Build;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

class InterpolatorFactory {

    public static Interpolator ease() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The arguments are the control points (x1, y1, x2, y2) of a curve running from (0,0)
            // to (1,1); these are the CSS "ease" values.
            return new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
        } else {
            return new LinearInterpolator();
        }
    }

    public static Interpolator easeOut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new PathInterpolator(0.0f, 0.0f, 0.58f, 1.0f);
        } else {
            return new LinearInterpolator();
        }
    }

    public static Interpolator easeIn() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new PathInterpolator(0.42f, 0.0f, 1.0f, 1.0f);
        } else {
            return new LinearInterpolator();

        }
    }

    public static Interpolator easeInOut() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return new PathInterpolator(0.42f, 0.0f, 0.58f, 1.0f);
        } else {
            return new LinearInterpolator();
        }
    }
}
