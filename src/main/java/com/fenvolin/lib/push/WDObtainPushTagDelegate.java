/*
 * A deprecated tag delegate whose obtainPushTag does nothing: the PushTag callback is never
 * invoked, so neither success nor failure reaches whoever asked for tags.
 */
package com.fenvolin.lib.push;

import android.content.Context;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

@Deprecated
public class WDObtainPushTagDelegate implements IObtainPushTagDelegate {

    private Context mContext;
    private static Logger logger = LoggerFactory.getLogger("push");

    public WDObtainPushTagDelegate(Context context) {
        mContext = context;
    }

    @Override
    public void obtainPushTag(PushTag pushTag) {
    }
}
