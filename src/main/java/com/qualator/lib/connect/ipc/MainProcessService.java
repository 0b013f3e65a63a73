/*
 * Started service that acts only when it runs in the app's main process. There it initialises the
 * ConnectHelper singleton with the application context and starts the report manager's
 * main-process service. It cannot be bound, since onBind returns null, and its starts are not
 * sticky.
 */
package com.qualator.lib.connect.ipc;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.connect.ConnectHelper;
import com.qualator.lib.connect.ReportManager;
import com.qualator.lib.connect.utils.ConnectUtils;
import com.qualator.lib.connect.utils.ProcessUtils;

public class MainProcessService extends Service {
    private Logger logger = ConnectUtils.getDefaultLogger();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(ProcessUtils.isMainProcess(this)) {
            logger.d("main process service will init connectHelper");
            ConnectHelper.getInstance().init(getApplicationContext());
            ReportManager.startMainProcessService(getApplicationContext());
        }
        return Service.START_NOT_STICKY;
    }

}
