package com.qualator.lib.connect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qualator.lib.connect.connection.ConnectionManager;
import com.qualator.lib.connect.utils.ConnectUtils;

/**
 * Switches the long connection between the online servers and a debug server: stores the
 * choice (key_debug, key_address, key_port), forgets the cached server list and reconnects.
 */
public class ConnectBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        boolean isDebug = intent.getBooleanExtra("isDebug", false);
        String address = intent.getStringExtra("serverAddress");
        int port = intent.getIntExtra("serverPort", 0);
        ConnectUtils.PreferenceEntry prefs = ConnectUtils.getPreferenceEntry(context);
        prefs.putBoolean("key_debug", isDebug);
        if (isDebug && address != null && address.length() > 0) {
            prefs.putString("key_address", address);
            prefs.putInt("key_port", port);
        }
        ConnectionManager manager = ConnectionManager.getInstance(context);
        manager.clearServerConfigManagerCache();
        if (manager.isConnect()) {
            manager.disconnect();
        }
        manager.reconnect(true);
    }
}
