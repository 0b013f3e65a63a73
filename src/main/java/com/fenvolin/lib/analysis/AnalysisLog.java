package com.fenvolin.lib.analysis;

import java.io.Serializable;

/**
 * A record that a report helper keeps until it is sent: an event log or a crash log.
 */
public abstract class AnalysisLog implements Serializable {

    /** Row id in the helper's table; 0 before the log is stored. */
    public long id;

    /** Name of the process that wrote the log, so the main process can tell its own logs apart. */
    public String curProcess;
}
