/*
 * Tracks an on/off gate with a counter that grows only while the gate is off, capped at
 * Integer.MAX_VALUE; switching the gate back on through setActive or update clears the counter.
 */
package melrelor.admin;

public final class CounterGate {
    private boolean active = true;
    private int count;

    public void deactivate() {
        active = false;
    }

    public void update(boolean condition, boolean alternativeA, boolean alternativeB) {
        if (!alternativeA && !alternativeB) {
            setActive(condition, false);
        }
    }

    public void addCount(int delta) {
        if (!active && delta > 0) {
            // Saturates at Integer.MAX_VALUE instead of overflowing
            count = (int) Math.min(Integer.MAX_VALUE, (long) count + delta);
        }
    }

    public void setActive(boolean condition, boolean additionalCondition) {
        // A true condition blocked by additionalCondition leaves both fields unchanged.
        if (condition && !additionalCondition) {
            active = true;
            count = 0;
        } else if (!condition) {
            active = false;
        }
    }

    public boolean isActive() {
        return active;
    }

    public int getCount() {
        return count;
    }
}
