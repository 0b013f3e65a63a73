package com.fenvolin.qualator.buyer.util;

import com.fenvolin.lib.log.Logger;

/**
 * The buyer app's logger, for callers that ask a factory for it.
 */
public class LoggerFactory {

    private LoggerFactory() {
    }

    public static Logger getLogger() {
        return LogUtil.getLogger();
    }
}
