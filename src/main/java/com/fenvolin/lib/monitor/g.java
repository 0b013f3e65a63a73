package com.fenvolin.lib.monitor;

/**
 * {@link NetworkMonitorData} under the name the network library builds it with.
 */
public class g extends NetworkMonitorData {
}
