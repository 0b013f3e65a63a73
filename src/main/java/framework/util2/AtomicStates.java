package framework.util2;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * State transitions of the exporter workers.
 */
public final class AtomicStates {

    private AtomicStates() {
    }

    public static boolean compareAndSet(AtomicInteger state, int expect, int update) {
        return state.compareAndSet(expect, update);
    }

    /**
     * Sets update unless the state already is terminal; returns whether it changed the state.
     */
    public static boolean setUnless(AtomicInteger state, int terminal, int update) {
        while (true) {
            int current = state.get();
            if (current == terminal) {
                return false;
            }
            if (state.compareAndSet(current, update)) {
                return true;
            }
        }
    }
}
