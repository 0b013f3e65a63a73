package melrelor.admin;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Motion of the live room's bottom panels: a panel slides up into place once it is laid out.
 */
public class ViewHelper {

    public static final long SLIDE_DURATION_MS = 200;

    /**
     * Starts the panel below its place and slides it up as soon as its height is known.
     */
    public static void prepare(final View panel) {
        panel.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                panel.getViewTreeObserver().removeOnPreDrawListener(this);
                panel.setTranslationY(panel.getHeight());
                panel.animate().translationY(0).setDuration(SLIDE_DURATION_MS).start();
                return true;
            }
        });
    }
}
