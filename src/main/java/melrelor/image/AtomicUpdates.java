package melrelor.image;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * State changes of the media pipelines' atomic state fields.
 */
public class AtomicUpdates {

    /** Sets update when the state is expected; true if it did. */
    public static boolean setIfEqual(AtomicInteger state, int expected, int update) {
        return state.compareAndSet(expected, update);
    }

    /** Sets update unless the state is notExpected; true if it did. */
    public static boolean setIfNotEqual(AtomicInteger state, int notExpected, int update) {
        while (true) {
            int current = state.get();
            if (current == notExpected) {
                return false;
            }
            if (state.compareAndSet(current, update)) {
                return true;
            }
        }
    }
}
