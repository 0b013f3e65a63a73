/*
 * Creates a CompressManager whose lifecycle source depends on the context: a headless support
 * fragment for a FragmentActivity, a framework fragment for a plain Activity, and an
 * ApplicationLifecycle for everything else. Fragment lookup and creation always run on the main
 * thread, and a caller on another thread blocks until that work returns its result or exception.
 * Each FragmentManager gets one tagged fragment, found by tag once added, or through the pending
 * maps while its add transaction is still waiting to commit. A pending entry is dropped by a
 * main-thread post queued right after the commit request.
 */
package com.jalnelix.android.lib.imagecompress.base.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class CompressManagerFactory {
    private static final String FRAGMENT_TAG = "com.jalnelix.android.lib.imagecompress.base.manager";
    /**
     * Main-looper handler, used both to run work for background callers and to clear pending
     * fragment entries.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds support fragments whose add has been requested but may not be committed yet; it is
     * only touched inside runInUI, so always on the main thread, and needs no locking.
     */
    private final Map<FragmentManager, SupportCompressManagerFragment> pendingSupportFragments = new HashMap<>();
    private final Map<android.app.FragmentManager, CompressManagerFragment> pendingFragments = new HashMap<>();

    /**
     * FragmentActivity is tested before Activity because it is a subclass, so the support path
     * wins; an Application, or any context that is neither kind of activity, falls through to the
     * application lifecycle.
     */
    public CompressManager get(Context context, CompressManager.Config config) {
        if (context == null) {
            throw new IllegalArgumentException("You cannot start a compress on a null context");

        } else if (config == null) {

            throw new IllegalArgumentException("You cannot start a compress on a null config");
        } else if (!(context instanceof Application)) {
            if (context instanceof FragmentActivity) {
                return get((FragmentActivity) context, config);
            } else if (context instanceof Activity) {
                return get((Activity) context, config);
            }
        }

        return applicationManagerGet(config, context);
    }

    public CompressManager get(final FragmentActivity activity, final CompressManager.Config config) {
        if (activity == null) {
            throw new IllegalArgumentException("You cannot start a compress on a null activity");

        } else if (config == null) {

            throw new IllegalArgumentException("You cannot start a compress on a null config");
        }
        return runInUI(new Callback<CompressManager>() {
            @Override
            public CompressManager call() {
                // Checked inside the callback so the state is read on the main thread, at the
                // moment the fragment would be added.
                assertNotDestroyed(activity);
                FragmentManager fm = activity.getSupportFragmentManager();
                return supportFragmentGet(fm, config, activity);
            }
        });
    }

    public CompressManager get(final Activity activity, final CompressManager.Config config) {
        if (activity == null) {
            throw new IllegalArgumentException("You cannot start a compress on a null activity");

        } else if (config == null) {

            throw new IllegalArgumentException("You cannot start a compress on a null config");
        }
        return runInUI(new Callback<CompressManager>() {
            @Override
            public CompressManager call() {
                assertNotDestroyed(activity);
                android.app.FragmentManager fm = activity.getFragmentManager();
                return fragmentGet(fm, config, activity);
            }
        });
    }

    /**
     * Activity.isDestroyed exists only from API 17, so on older devices a destroyed activity is
     * not detected here.
     */
    private static void assertNotDestroyed(Activity activity) {
        //noinspection all
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed()) {
            throw new IllegalArgumentException("You cannot start a compress for a destroyed activity");
        }
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * On the main thread the callback runs inline; otherwise it is posted to the main looper and
     * this thread waits for exactly one queued item, either the value or the exception.
     */
    @SuppressWarnings("unchecked")
    private <T> T runInUI(final Callback<T> callback) {
        if (isMainThread()) {
            return callback.call();
        }
        final BlockingQueue<Object> queue = new LinkedBlockingQueue<>();
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    queue.offer(callback.call());
                } catch (Exception e) {
                    // Exceptions that are not RuntimeException are rewrapped in one so the waiting
                    // side can tell failures from results with a single instanceof check.
                    if (!(e instanceof RuntimeException)) {
                        e.printStackTrace();
                        e = new RuntimeException(e.getMessage());
                    }
                    queue.offer(e);
                }
            }
        });
        try {
            Object result = queue.take();
            // The failure is rethrown on the calling thread, so a main-thread
            // IllegalArgumentException reaches the original caller.
            if (result instanceof RuntimeException) {
                throw (RuntimeException) result;
            }
            return (T) result;
        } catch (InterruptedException ignore) {
            throw new IllegalStateException("run on UI Thread failure");
        }
    }


    /**
     * Lookup order is the committed fragment by tag, then the pending map, then a new fragment;
     * this stops two calls in the same main-loop turn from adding two fragments.
     */
    private SupportCompressManagerFragment getSupportFragment(final FragmentManager fm) {
        SupportCompressManagerFragment fragment = (SupportCompressManagerFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = pendingSupportFragments.get(fm);
        }
        if (fragment == null) {
            fragment = new SupportCompressManagerFragment();
            pendingSupportFragments.put(fm, fragment);
            // commitAllowingStateLoss lets the add go ahead even after the activity has saved its
            // state.
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // Queued after the commit request, so the entry is cleared once the tag lookup should
            // find the fragment.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pendingSupportFragments.remove(fm);
                }
            });
        }
        return fragment;
    }

    private CompressManager supportFragmentGet(FragmentManager fm, CompressManager.Config config, Context context) {
        SupportCompressManagerFragment fragment = getSupportFragment(fm);
        // A new CompressManager is built on every call, while all managers from one
        // FragmentManager share the same fragment's lifecycle.
        return new CompressManager(config, fragment.getCompressLifeCycle(), context);
    }


    private CompressManagerFragment getFragment(final android.app.FragmentManager fm) {
        CompressManagerFragment fragment = (CompressManagerFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = pendingFragments.get(fm);
        }
        if (fragment == null) {
            fragment = new CompressManagerFragment();
            pendingFragments.put(fm, fragment);
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pendingFragments.remove(fm);
                }
            });
        }
        return fragment;
    }

    private CompressManager fragmentGet(android.app.FragmentManager fm, CompressManager.Config config, Context context) {
        CompressManagerFragment fragment = getFragment(fm);
        return new CompressManager(config, fragment.getCompressLifeCycle(), context);
    }

    private CompressManager applicationManagerGet(CompressManager.Config config, Context context) {
        // No fragment is involved here, and each call gets its own ApplicationLifecycle.
        return new CompressManager(config, new ApplicationLifecycle(), context);
    }

    /**
     * Unlike Runnable, this lets runInUI hand a typed value back to the caller.
     */
    private interface Callback<T> {
        T call();
    }
}
