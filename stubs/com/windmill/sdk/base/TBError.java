// Stand-in for the ToBid (WindMill) ad SDK: no ad network here, so init fails and no splash ad loads.
package com.windmill.sdk.base;

import com.windmill.sdk.WindMillError;

public class TBError {
    public static final WindMillError ERROR_TOBID_INIT = WindMillError.ERROR_NOT_INIT;
}
