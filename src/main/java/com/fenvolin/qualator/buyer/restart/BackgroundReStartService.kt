/*
 * A short-lived bound service: on creation it posts stopSelf to the main looper 12 seconds later,
 * and each bind returns a new ServiceBinder.
 */
package com.fenvolin.qualator.buyer.restart

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log

class BackgroundReStartService : Service() {

    var handler = Handler(Looper.getMainLooper())
    override fun onCreate() {
        super.onCreate()
        Log.i("restart","BackgroundReStartService onCreate")
        scheduleStopSelf()
    }

    override fun onBind(intent: Intent): IBinder {
        Log.i("restart","BackgroundReStartService onBind")
        return ServiceBinder()
    }

    private fun scheduleStopSelf(){
        // Under Android's rules, stopSelf only ends a service once no client is still bound to it.
        handler.postDelayed({
            Log.i("restart","BackgroundReStartService stopSelf")
            stopSelf()
        }, 12000L)
    }

}
