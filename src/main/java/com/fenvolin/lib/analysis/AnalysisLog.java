package com.fenvolin.lib.analysis;

import java.io.Serializable;

/**
 * A record that a report helper keeps until it is sent: an event log or a crash log.
 */
public abstract class AnalysisLog implements Serializable {
}
