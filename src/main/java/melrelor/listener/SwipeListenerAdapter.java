package melrelor.listener;

import com.billy.android.swipe.SmartSwipeWrapper;
import com.billy.android.swipe.SwipeConsumer;
import com.billy.android.swipe.SwipeListener;

/**
 * A swipe listener whose three events (start, opened, closed) do nothing unless overridden.
 */
public class SwipeListenerAdapter implements SwipeListener {

    @Override
    public void b(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {
    }

    @Override
    public void a(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {
    }

    @Override
    public void c(SmartSwipeWrapper wrapper, SwipeConsumer consumer, int direction) {
    }
}
