/*
 * Callback that receives a recording result as a PhaseHolder.
 */
package melrelor.record;

import melrelor.state.PhaseHolder;

public interface ResultListener {
    void onResult(PhaseHolder result);

}
