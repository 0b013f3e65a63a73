/*
 * Plain serializable record of one trace event: id, two string arguments, a string map, and a
 * failure flag.
 */
package com.android.jalnelix.lib.dync.monitor;

import java.io.Serializable;
import java.util.HashMap;

public class DeployTraceLog implements Serializable {
    public int eventId;
    public String arg1;
    public String arg2;
    public HashMap<String, String> args;
    public boolean failed;
}
