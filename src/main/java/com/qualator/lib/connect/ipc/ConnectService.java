/*
 * Android Service for the connection process. On creation it obtains the process communicator and
 * connection manager singletons and starts the connection, then returns the communicator's binder
 * to each client that binds. Starts are not sticky, and onUnbind returns true so that later
 * clients get onRebind. startForgroundService puts a given service into the foreground below API
 * 25; from API 18 to 24 it also starts InnerService, which posts under the same notification id
 * and then leaves the foreground and stops itself.
 */
package com.qualator.lib.connect.ipc;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.qualator.lib.connect.connection.ConnectionManager;
import com.qualator.lib.connect.utils.ConnectUtils;

public class ConnectService extends Service {

    /**
     * Shared by the outer service and InnerService, so both post under the same notification id.
     */
    private static final int NOTIFYID = 999;
    public ConnectionManager mConnectionManager;
    public ConnectProcessCommunicator mConnectProcessCommunicator;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("kd-connect", "connect process service has created 1");
        ConnectUtils.getDefaultLogger().i("connect process service has created");
        Log.i("kd-connect", "connect process service has created 2");
        mConnectProcessCommunicator = ConnectProcessCommunicator.getInstance(getApplicationContext());
        mConnectionManager = ConnectionManager.getInstance(getApplicationContext());
        // Runs in onCreate, which comes before the first onBind or onStartCommand, so the
        // connection starts whether the service is bound or started.
        mConnectionManager.initConnection();
        Log.i("kd-connect", "connect process service has created 3");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_NOT_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("kd-connect","ConnectService onBind");
        // Relies on onCreate having set mConnectProcessCommunicator; every bind gets the same
        // binder.
        return mConnectProcessCommunicator.getIBinder();
    }
    @Override
    public void onRebind(Intent intent) {
    }
    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    public static void startForgroundService(Service context){


        int sdk = Build.VERSION.SDK_INT;
        // On API 22, devices whose brand contains a fixed vendor name return here without going to
        // the foreground.
        if (sdk == 22){
            String brand = Build.BRAND;
            if (!TextUtils.isEmpty(brand) && brand.toLowerCase().contains("vivo")){
                return;
            }
        }
        // API 25 and above match neither branch, so the method does nothing there.
        if (sdk < 18) {
            context.startForeground(NOTIFYID, new Notification());
        } else if (sdk < 25) {
            context.startForeground(NOTIFYID, new Notification());
            Intent innerIntent = new Intent(context, InnerService.class);
            ConnectUtils.startService(context, innerIntent);
        }
    }

    public static class InnerService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(NOTIFYID, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }

}
