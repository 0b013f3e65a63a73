// Stand-in for the licence manager of the Megvii ID-card quality SDK (not served): a licence it is handed is never valid, so it always reports no time left.
package com.megvii.idcardquality;

import android.content.Context;

public class b {

    private final Context context;

    public b(Context context) {
        this.context = context;
    }

    /** Seconds the licence has left: none, as a stand-in for a licence check always refuses. */
    public long a() {
        return 0;
    }

    /** The licence request context sent to the licence server for the given session. */
    public String a(String sessionId) {
        return context.getPackageName() + ":" + sessionId;
    }
}
