/*
 * Keeps one shared Toast, and each call cancels the previous toast before anything else. A null
 * msg shows nothing. A null context reuses the last Toast with the new text and duration;
 * otherwise a fresh Toast is built on the application context.
 */
package melrelor.util7;

import android.content.Context;
import android.widget.Toast;

/**
 * 同一时间只会显示一个toast，不存在连续显示导致的错误显示问题
 */
public class ToastUtil2 {
    private static Toast toast;

    public static void showToast(Context context, String msg, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        if(msg == null || (context == null && toast == null)) {
            return;
        }
        if(context == null && toast != null) {
            toast.setText(msg);
            toast.setDuration(duration);
        } else {
            toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        }
        toast.show();
    }
}
