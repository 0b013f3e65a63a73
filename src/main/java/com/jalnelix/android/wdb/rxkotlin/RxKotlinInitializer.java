/*
 * Installs a process-wide RxJava error handler when init is called with the application. init
 * first stores the FLAG_DEBUGGABLE bit in the static debug flag, which the handler reads on every
 * error it receives. The handler always prints the stack trace and, only in debuggable builds,
 * shows a toast saying no RxJava error consumer was set.
 */
package com.jalnelix.android.wdb.rxkotlin;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.jalnelix.androd.lib.toast.ToastManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

public class RxKotlinInitializer {

    private static boolean debug;

    public static void init(final Application application) {
        ApplicationInfo appInfo = application.getApplicationInfo();
        // Without ApplicationInfo the handler is never installed, so RxJava keeps its default
        // error handling.
        if (appInfo == null) {
            debug = false;
            return;
        }
        debug = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;

        initRxJava(application);
    }

    private static void initRxJava(final Application application) {
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();

                        if (debug) {
                            if (Looper.myLooper() == Looper.getMainLooper()) {
                                ToastManager.appDefaultToast(application, "未设置 RxJava 的 error Consumer");
                            } else {
                                // Toasts must be shown on the main looper, so errors raised on
                                // other threads post the same toast there.
                                AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastManager.appDefaultToast(application, "未设置 RxJava 的 error Consumer");
                                    }
                                });
                            }
                        }
                    }
                }
        );
    }
}
