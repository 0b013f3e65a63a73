package melrelor.listener;

import android.view.View;

import melrelor.listener2.ThrottledClickListener;

/**
 * Passes a click on unless it follows the last one too closely (see ThrottledClickListener).
 */
public class SafeClickListener extends ThrottledClickListener {

    public SafeClickListener(View.OnClickListener delegate) {
        super(delegate);
    }
}
