package com.fenvolin.widget.newpulltorefresh;

/**
 * Which load a list is running: a refresh from the top, loading more at the end, or none.
 */
public enum Mode {
    DISABLED,
    PULL_FROM_START,
    AUTO_LOAD
}
