package com.jalnelix.android.lib.ut.ipc;

import android.app.Application;
import android.os.Bundle;

/**
 * Carries tracking calls made in the app's other processes to the main process, where the
 * receivers registered by {@link #init(Application)} commit them.
 */
public final class UTIpcClient {

    private UTIpcClient() {
    }

    /** Registers the receivers in the main process. */
    public static void init(Application application) {
        IpcBroadcasts.registerReceivers(application);
    }

    /** Sends one call (its arguments in the bundle) to the main process. */
    public static void send(Bundle bundle, String action) {
        IpcBroadcasts.sendBroadcast2(bundle, action);
    }
}
