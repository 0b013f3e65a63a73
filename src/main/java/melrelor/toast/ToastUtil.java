package melrelor.toast;

import android.content.Context;
import android.widget.Toast;

/**
 * Short messages of the template pages.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        if (context == null || text == null) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}
