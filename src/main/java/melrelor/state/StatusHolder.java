/*
 * StatusHolder holds one int state, starting at 100. Each toStateN method sets it to the matching
 * constant without checking the current state, so the methods can be called in any order.
 */
package melrelor.state;

public class StatusHolder {

    public static final int STATE_100 = 100;
    public static final int STATE_200 = 200;
    public static final int STATE_300 = 300;
    public static final int STATE_400 = 400;
    public static final int STATE_500 = 500;
    public static final int STATE_600 = 600;

    private int state = STATE_100;

    public int getState() {
        return state;
    }

    public void toState100() {
        state = STATE_100;
    }

    public void toState200() {
        state = STATE_200;
    }

    public void toState300() {
        state = STATE_300;
    }

    public void toState400() {
        state = STATE_400;
    }

    public void toState500() {
        state = STATE_500;
    }

    public void toState600() {
        state = STATE_600;
    }

}
