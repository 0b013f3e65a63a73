package com.fenvolin.qualator.buyer.util;

import com.fenvolin.lib.log.Logger;

/**
 * The buyer app's logger, for the pages and dialogs that take it from here.
 */
public class AppLogs {

    private AppLogs() {
    }

    public static Logger getLogger() {
        return LogUtil.getLogger();
    }
}
