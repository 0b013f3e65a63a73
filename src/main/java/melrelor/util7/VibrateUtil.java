/*
 * Vibrates the device once for the given number of milliseconds, but only when the app holds the
 * VIBRATE permission.
 */
package melrelor.util7;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import androidx.core.content.ContextCompat;

public class VibrateUtil {
    public static void vibrate(Context context, int milliseconds)
    {
        int result = ContextCompat.checkSelfPermission(context, Manifest.permission.VIBRATE);
        if (PackageManager.PERMISSION_GRANTED == result){
            Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a one-shot effect is used with amplitude 20 on the 1–255 scale.
                // Older releases use a pattern of zero delay followed by milliseconds of
                // vibration, where -1 means the pattern does not repeat.
                vib.vibrate(VibrationEffect.createOneShot(milliseconds, 20));
            }else{
                vib.vibrate(new long[]{0, milliseconds}, -1);
            }
        }
    }
}
