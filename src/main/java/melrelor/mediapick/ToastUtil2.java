/*
 * Keeps a single toast on screen: each call cancels the previous toast. It then reuses that toast
 * when context is null, or builds a new one from the application context.
 */
package melrelor.mediapick;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil2 {
    private static Toast toast;

    public static void showToast(Context context, String msg, int duration) {
        if (toast != null) {
            toast.cancel();
        }
        // A null message still cancels the toast already showing.
        if(msg == null){
            return;
        }
        if (null == context && toast != null) {
            toast.setText(msg);
            toast.setDuration(duration);
        } else {
            toast = Toast.makeText(context.getApplicationContext(), msg, duration);
        }
        toast.show();
    }

}
