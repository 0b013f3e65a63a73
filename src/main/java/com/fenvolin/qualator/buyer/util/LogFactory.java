package com.fenvolin.qualator.buyer.util;

import com.fenvolin.lib.log.Logger;

/**
 * The buyer app's logger, for classes that take it from the log factory.
 */
public class LogFactory {

    private LogFactory() {
    }

    public static Logger getLogger() {
        return LogUtil.getLogger();
    }
}
