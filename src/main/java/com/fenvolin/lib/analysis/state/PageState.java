/*
 * Times one page stage, creation or data loading, with start, end and network type; toString
 * derives cost as end minus start.
 */
package com.fenvolin.lib.analysis.state;

public class PageState extends AbsState {
    public long end;
    public long start;
    public int stage;
    public static final int STAGE_CREATE = 1;
    public static final int STAGE_LOAD_DATA = 2;
    public String net_type;

    public PageState(int stage) {
        this.stage = stage;
    }

    @Override
    public String toString() {
        return "PageState{" +
                "end=" + end +
                ", start=" + start +
                ", cost=" + (end - start) +
                ", stage=" + (stage == STAGE_CREATE?"CREATE":"LOAD_DATA") +
                ", net_type=" + net_type +
                '}';
    }
}
