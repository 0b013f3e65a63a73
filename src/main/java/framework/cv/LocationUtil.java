/*
 * Static helpers that start a location request through GpsManager when permission is granted,
 * record a permission denial otherwise, and post work to the main thread.
 */
package framework.cv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.business.common.util.GpsManager;

public final class LocationUtil {
    protected static final Logger logger = LogUtil.getLogger();

    private LocationUtil(){}

    public static void startLocationRequest(Context context){
        requestLocation(context);
    }

    public static void requestLocation(Context context){

        GpsManager manager = null;

        try {
            manager = new GpsManager(context, null);
            if (manager.checkLocationPermission()) {
                // The arguments are 300*1000L, which is 300000 as a long, and 1000.
                manager.requestLocation(300*1000L, 1000);
            } else {
                GpsManager.saveLocationPermissionDeny(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void runOnMainThread(Runnable runnable){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(runnable);
    }
}
