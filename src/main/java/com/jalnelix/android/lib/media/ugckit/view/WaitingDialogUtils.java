/*
 * Keeps one shared waiting dialog for the process and shows or hides it from any thread, posting
 * the work to the main thread when called elsewhere. show builds the dialog for the given
 * activity, closing and replacing it when the activity differs. dismiss closes it and clears the
 * reference, so the next show builds a new one.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.lib.executor.VExecutorManager;

public class WaitingDialogUtils {

    /**
     * Guards first creation of the dialog in show.
     */
    private static Object lock = new Object();

    private static volatile WaitingDialog dialog = null;

    public static void show(Fragment fragment) {

        // Nothing is shown for a missing fragment or one not attached to an activity.
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        FragmentActivity activity = fragment.getActivity();
        show(activity);
    }

    public static void show(FragmentActivity activity) {

        if (dialog == null) {
            synchronized (lock) {
                if (dialog == null) {
                    dialog = new WaitingDialog(activity);
                }
            }
        } else {
            if (dialog.getContext() != activity) {
                // The old dialog is closed first so it is not left open on the previous page.
                dismissOld(dialog); // 页面已变化，关闭旧弹窗后重新创建
                dialog = new WaitingDialog(activity);
            }
        }

        // Dialog calls must run on the main thread; from other threads the show is posted and
        // happens later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showInternal();
        } else {
            VExecutorManager.INSTANCE.main().execute(new Runnable() {
                @Override
                public void run() {
                    showInternal();
                }
            });
        }
    }

    private static void dismissOld(final WaitingDialog old) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    // An already hidden dialog is skipped, and any exception from closing is
                    // printed and ignored.
                    if (old.isShowing()) {
                        old.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            VExecutorManager.INSTANCE.main().execute(task);
        }
    }

    private static void showInternal() {
        try {
            // Skipped when already showing, or when a dismiss cleared the reference before a
            // posted show ran.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void dismiss() {
        // Nothing to do when no dialog exists or it was already dismissed.
        if (dialog == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissInternal();
        } else {
            VExecutorManager.INSTANCE.main().execute(new Runnable() {
                @Override
                public void run() {
                    dismissInternal();
                }
            });
        }
    }

    private static void dismissInternal() {
        try {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally even when dismissing throws, so the next show always creates a
            // fresh dialog.
            dialog = null;

        }
    }


}
