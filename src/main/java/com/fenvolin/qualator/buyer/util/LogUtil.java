package com.fenvolin.qualator.buyer.util;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

/**
 * The buyer app's shared logger: every caller logs under the default tag of the log library.
 */
public class LogUtil {

    private LogUtil() {
    }

    public static Logger getLogger() {
        return LoggerFactory.getDefaultLogger();
    }
}
