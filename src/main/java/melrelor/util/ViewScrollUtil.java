package melrelor.util;

import android.view.View;

/**
 * Scrolls a view's content to a position along one axis, keeping the other.
 */
public final class ViewScrollUtil {

    private ViewScrollUtil() {
    }

    public static void setScrollY(View view, int y) {
        view.scrollTo(view.getScrollX(), y);
    }

    public static void setScrollX(View view, int x) {
        view.scrollTo(x, view.getScrollY());
    }
}
