/*
 * Returns the logger registered under the "wdbuyer" tag; StorageUtil takes its logger from here.
 */
package com.jalnelix.android.wdb.search.util;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

public final class WdbLoggerFactory {
    public static Logger getLogger() {
        return LoggerFactory.getLogger("wdbuyer");
    }
}
