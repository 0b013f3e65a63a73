package melrelor.state;

public class PhaseHolder {

    public static final int PHASE_0 = 0;
    public static final int PHASE_100 = 100;
    public static final int PHASE_200 = 200;
    public static final int PHASE_300 = 300;
    public static final int PHASE_400 = 400;
    public static final int PHASE_500 = 500;

    /**
     * Starts at PHASE_0; setters apply unconditionally, in any order, with no checks.
     */
    private int phase = PHASE_0;

    public int getPhase() {
        return phase;
    }


    public void toPhase100() {

        phase = PHASE_100;

    }


    public void toPhase200() {

        phase = PHASE_200;

    }


    public void toPhase300() {

        phase = PHASE_300;

    }


    public void toPhase400() {

        phase = PHASE_400;

    }


    public void toPhase0() {

        phase = PHASE_0;

    }

    public void toPhase500() {
        phase = PHASE_500;
    }

    /** The phase, under the name the recorders read it by. */
    public int getState() {
        return phase;
    }

    /** A recorder set up: phase 100. */
    public void prepare() {
        toPhase100();
    }

    /** A recorder running: phase 200. */
    public void start() {
        toPhase200();
    }

    /** A recorder stopped, its file complete: phase 400. */
    public void stop() {
        toPhase400();
    }

    /** A recorder released: phase 500. */
    public void release() {
        toPhase500();
    }

    /** Back to the start after a failure: phase 0. */
    public void reset() {
        toPhase0();
    }
}
