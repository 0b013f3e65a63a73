package framework.startup

import android.app.Application
import android.util.Log
import com.fenvolin.Globals

object WeexConfigSyncTask : Runnable {

    @Suppress("PrivateApi", "LocalVariableName")
    override fun run() {
        // Payment4Jalnelix is reached by reflection, so it needs no compile-time dependency. Any
        // failure, including a missing class, is logged as a warning and never thrown.
        try {
            val Payment4JalnelixClass = Class.forName("com.jalnelix.android.wdb.payment.Payment4Jalnelix");
            val wxAppID = "YOUR_WX_APP_ID"
            val syncWeexPageConfigMethod =
                Payment4JalnelixClass.getMethod("syncWeexPageConfig", Application::class.java, String::class.java);
            syncWeexPageConfigMethod.isAccessible = true;
            // The null receiver means syncWeexPageConfig is called as a static method.
            syncWeexPageConfigMethod.invoke(null, Globals.getApplication(), wxAppID);
        } catch (e: Exception) {
            Log.w("syncWeexPageConfig", e.message, e);
        }
    }
}
