/*
 * Keeps one app-wide waiting dialog in a static field. It creates the dialog for the requesting
 * activity and replaces it when a different activity asks. Show and dismiss may be called from any
 * thread; work that starts off the main looper is handed to VExecutorManager's main executor.
 * dismiss drops the reference afterwards, so the next show builds a new dialog.
 */
package com.jalnelix.android.lib.media.ugckit.view;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.jalnelix.android.lib.executor.VExecutorManager;

public class WaitingDialogManager {

    /**
     * Shared by all callers. It is null until the first show and again after dismissOnMain has
     * run.
     */
    private static volatile WaitingDialog dialog;
    private static Object lock = new Object();

    public static void showForFragment(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) {
            return;
        }
        showForActivity(fragment.getActivity());
    }

    public static void showForActivity(FragmentActivity activity) {
        if (dialog == null) {
            // Double-checked creation under the lock, so two threads cannot both build the first
            // dialog.
            synchronized (lock) {
                if (dialog == null) {
                    dialog = new WaitingDialog(activity);
                }
            }

        } else if (dialog.getContext() != activity) {
            dismissDialog(dialog);
            dialog = new WaitingDialog(activity);
        }

        if (Looper.myLooper() == Looper.getMainLooper()) {
            showOnMain();
        } else {
            VExecutorManager.INSTANCE.main().execute(new Runnable() {
                @Override
                public void run() {
                    showOnMain();
                }
            });
        }
    }

    private static void showOnMain() {
        try {
            // Skips a dialog that is already showing. Exceptions thrown by show are printed and
            // dropped.
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void dismiss() {
        // The null check runs on the caller's thread, and dismissOnMain checks again when it runs.
        if (dialog == null) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            dismissOnMain();
        } else {
            VExecutorManager.INSTANCE.main().execute(new Runnable() {
                @Override
                public void run() {
                    dismissOnMain();
                }
            });
        }

    }

    private static void dismissDialog(final WaitingDialog target) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    if (target.isShowing()) {
                        target.dismiss();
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

    private static void dismissOnMain() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared even when dismiss throws, so a dialog that failed is not reused.
            dialog = null;
        }
    }


}
