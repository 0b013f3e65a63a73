/*
 * Small UI helpers: a context lookup, a clipboard copy, a toast shortcut and touch-area
 * enlargement.
 */
package melrelor.common;

import android.content.Context;
import android.graphics.Rect;
import android.text.ClipboardManager;
import android.view.TouchDelegate;
import android.view.View;

import com.fenvolin.Globals;
import com.jalnelix.androd.lib.toast.ToastManager;

public class UiUtils {

    private static Context appContext;

    /**
     * Returns appContext when it is set, otherwise the application from Globals.
     */
    public static Context getContext() {
        if (appContext != null) {
            return appContext;
        } else {
            return Globals.getApplication();
        }
    }

    /**
     * 拷贝文本到剪切板
     */
    public static void copyToClipboard(String text) {
        // Uses the legacy android.text.ClipboardManager. A SecurityException is printed and
        // swallowed, so the copy may fail without notice.
        try {
            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(text);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context ctx, String content) {
        ToastManager.appDefaultToast(ctx, content);
    }



    /**
     * 扩大 view 的点击区域
     */
    public static void expandTouchArea(final View view, final int extra) {
        if (view == null) {
            return;
        }
        // The parent must be a View. Its single TouchDelegate is replaced, so only one child per
        // parent is enlarged at a time.
        final View parent = (View) view.getParent();
        // Posting delays reading the hit rect until after layout. extra is in pixels on each side,
        // so a 100×40 rect with extra 10 becomes 120×60.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.left -= extra;
                bounds.top -= extra;
                bounds.right += extra;
                bounds.bottom += extra;

                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }

}
