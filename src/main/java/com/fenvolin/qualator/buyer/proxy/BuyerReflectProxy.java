/*
 * Only writes one fixed info line under the ProxyBeforeR tag.
 */
package com.fenvolin.qualator.buyer.proxy;

import android.util.Log;

public class BuyerReflectProxy {

    public static void justPrint() {
        Log.i("ProxyBeforeR", "justPrint");
    }

}
