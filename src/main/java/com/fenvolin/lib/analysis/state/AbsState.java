/*
 * Base record for sampled metrics: stamps creation time and reports valid by default.
 */
package com.fenvolin.lib.analysis.state;

public class AbsState {
    public long timestamp = System.currentTimeMillis();

    public boolean isValid(){
        return true;
    }
}
