package com.fenvolin.qualator.buyer.image.crop;

import java.util.ArrayList;
import java.util.List;

/**
 * The crop screens' base: a swipe-back activity that tells registered listeners when it is
 * paused, resumed or destroyed (work running beside the screen, such as a progress dialog, follows
 * it).
 */
public abstract class BaseActivity2 extends SwipeBackActivity {

    public abstract static class LifeCycleListener {
        public void onPaused(BaseActivity2 activity) {
        }

        public void onResumed(BaseActivity2 activity) {
        }

        public void onDestroyed(BaseActivity2 activity) {
        }
    }

    private final List<LifeCycleListener> lifeCycleListeners = new ArrayList<>();

    public void addLifeCycleListener(LifeCycleListener listener) {
        if (!lifeCycleListeners.contains(listener)) {
            lifeCycleListeners.add(listener);
        }
    }

    public void removeLifeCycleListener(LifeCycleListener listener) {
        lifeCycleListeners.remove(listener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (LifeCycleListener listener : new ArrayList<>(lifeCycleListeners)) {
            listener.onPaused(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (LifeCycleListener listener : new ArrayList<>(lifeCycleListeners)) {
            listener.onResumed(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (LifeCycleListener listener : new ArrayList<>(lifeCycleListeners)) {
            listener.onDestroyed(this);
        }
        lifeCycleListeners.clear();
    }
}
