package com.fenvolin.widget.newpulltorefresh;

/**
 * Which loads a list offers: a refresh when pulled down, loading more at the end, both, or none.
 */
public enum PullMode {
    DISABLED,
    PULL_FROM_START,
    AUTO_LOAD,
    BOTH
}
