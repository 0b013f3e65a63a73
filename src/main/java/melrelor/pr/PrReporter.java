package melrelor.pr;

import android.content.Context;
import android.content.Intent;

import com.fenvolin.qualator.buyer.push.NotificationGuideReceiver;
import com.jalnelix.android.wdb.business.tool.AppUtil;

/**
 * Reports a scene where the buyer may be asked to turn on notifications (ORDER_SUCCESS,
 * CART_COLLECT): it sends the app's notification-guide request broadcast, which
 * NotificationGuideReceiver turns into the guide on the current page.
 */
public class PrReporter {

    public static void report(String scene) {
        Context context = AppUtil.getAppContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(NotificationGuideReceiver.ACTION_NOTIFICATION_GUIDE_REQUEST);
        intent.setPackage(context.getPackageName());
        intent.putExtra(NotificationGuideReceiver.EXTRA_SCENE, scene);
        context.sendBroadcast(intent);
    }
}
