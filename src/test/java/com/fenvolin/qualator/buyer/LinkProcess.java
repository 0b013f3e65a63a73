package com.fenvolin.qualator.buyer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fenvolin.lib.link.ipc.LinkProcessService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part for the app's link: the app keeps its link service (LinkProcessService, which holds the connection)
 * in its ":link" process, which Robolectric (one process) does not start; its startService calls are only recorded.
 * This runs the service as that process would: each recorded start of it (LinkHelper's init, and every message the
 * app hands the link) is given to one service instance built by Robolectric's ServiceController, while the process
 * name is the link process's; the service answers the app through its broadcasts, as between the two processes.
 */
final class LinkProcess {
    private static final long PERIOD_MS = 50;

    private static Application host;
    private static ServiceController<LinkProcessService> service;
    private static int startId;

    private LinkProcess() {
    }

    /** Starts looking after the link service of the application (on its main looper, as the system delivers). */
    static synchronized void start(final Application app) {
        if (host == app) {
            return;
        }
        host = app;
        service = null;
        startId = 0;
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (host != app) {
                    return;
                }
                deliver(app);
                main.postDelayed(this, PERIOD_MS);
            }
        });
    }

    /** Hands each recorded start of the link service to it, as its process; other services are not run here. */
    private static void deliver(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null
                    || !LinkProcessService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            if (service == null) {
                service = Robolectric.buildService(LinkProcessService.class, intent).create();
            }
            // The start is handed to the service directly, as the system's ActivityThread does: the controller's
            // startCommand would also run the main looper, the app process's work, under the link process's name.
            String mainProcess = Application.getProcessName();
            ShadowApplication.setProcessName(app.getPackageName() + ":link");
            try {
                service.get().onStartCommand(intent, 0, ++startId);
            } finally {
                ShadowApplication.setProcessName(mainProcess);
            }
        }
    }
}
