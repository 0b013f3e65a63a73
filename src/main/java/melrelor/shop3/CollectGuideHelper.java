/*
 * Helpers around the collect-guide prompt: a stored flag says whether it should appear, the dialog
 * is started as an activity, and the flag can be cleared to stop it appearing. A separate method
 * logs a click event and shows the prompt that points the user to notification settings.
 */
package melrelor.shop3;

import android.content.Context;
import android.content.Intent;

import com.fenvolin.qualator.buyer.push.PushTipDialogActivity;
import com.jalnelix.android.lib.ut.WDUT;
import com.jalnelix.android.wdb.shop.dialog.CollectGuideDialog;

import java.util.HashMap;

public class CollectGuideHelper {

    private static final String FLAG_SHOW_COLLECT_GUIDE = "flagShowCollectGuide";

    // 是否需要显示收藏引导弹框
    public static boolean shouldShowCollectGuide() {
        // Reads true until resetCollectGuideFlag writes false, because PrefsHelper returns true
        // for missing booleans.
        return PrefsHelper.getBoolean(FLAG_SHOW_COLLECT_GUIDE);
    }

    public static void showCollectGuideDialog() {
        Intent intent = new Intent(AppContextHolder.getContext(), CollectGuideDialog.class);
        // The flag lets startActivity work when the held context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.getContext().startActivity(intent);
    }

    public static void resetCollectGuideFlag() {
        PrefsHelper.putBoolean(FLAG_SHOW_COLLECT_GUIDE, false);
    }

    public static void showNotificationGuide(Context context) {
        HashMap<String, String> map = new HashMap<>(1);
        map.put("type", "2");
        // The click is logged with type 2, the same value passed to the prompt below.
        WDUT.commitClickEvent("notification_open", map);
        PushTipDialogActivity.showNow("啊…还差最后一步", "前往“设置-通知”，打开通知开关即可～", context, "2");
    }
}
