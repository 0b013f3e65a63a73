// Stand-in for the ID-card quality SDK's licence manager: the licence service is not rebuilt, so no licence is ever granted.
package com.megvii.idcardquality;

import android.content.Context;

public class b {
    private final Context context;
    private long validUntil;

    public b(Context context) {
        this.context = context;
    }

    /** Milliseconds of licence left; the stand-in never holds one. */
    public long a() {
        return validUntil > System.currentTimeMillis() ? validUntil - System.currentTimeMillis() : 0;
    }

    /** The request a licence fetch would send for this session. */
    public String a(String sessionId) {
        return context.getPackageName() + ":" + sessionId;
    }
}
