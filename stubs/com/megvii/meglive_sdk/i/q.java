// Stand-in for the MegLive liveness SDK's extra parameters (com.megvii.meglive_sdk.i.q): named values kept for the session.
package com.megvii.meglive_sdk.i;

import java.util.HashMap;
import java.util.Map;

public final class q {
    private static final Map<String, String> PARAMS = new HashMap<>();

    public static synchronized void a(String name, String value) {
        PARAMS.put(name, value);
    }
}
