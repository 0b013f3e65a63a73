// Stand-in for the MegLive liveness SDK's session state (com.megvii.meglive_sdk.i.p): the detection models and the start flag.
package com.megvii.meglive_sdk.i;

import android.content.Context;

public final class p {
    private static byte[] actionModel;
    private static byte[] faceRectModel;
    private static byte[] landmarkModel;
    private static boolean started;

    public static synchronized void a(Context context, byte[] model) {
        actionModel = model;
    }

    public static synchronized void b(Context context, byte[] model) {
        faceRectModel = model;
    }

    public static synchronized void c(Context context, byte[] model) {
        landmarkModel = model;
    }

    public static synchronized void b(Context context, boolean value) {
        started = value;
    }
}
