package androidx.appcompat.app;

import android.app.Activity;

/**
 * The app's own AppCompat delegate for its activities, chosen unless the font down-grade switch is
 * on; it is the platform AppCompat delegate bound to the activity and its callback.
 */
public final class VDAppCompatDelegateImpl {
    private VDAppCompatDelegateImpl() {
    }

    public static AppCompatDelegate get(Activity activity, AppCompatCallback callback) {
        return AppCompatDelegate.create(activity, callback);
    }
}
