/*
 * Caches two stored privacy-dialog flags, each read once through FileUtil after attachContext has
 * supplied a context. A flag that was never saved reads as true, meaning its dialog still has to
 * be shown, and markPrivacyAgreed writes false to each flag still true. agreed is derived from
 * both flags and stays true until both are loaded and false. Each flag has its own lock, and
 * loadPrivacyStates throws IllegalStateException when called before attachContext.
 */
package com.fenvolin.qualator.buyer.application;

import android.app.Application;
import android.content.Context;

import com.fenvolin.qualator.buyer.util.FileUtil;

public class PrivacyDialogState {
    private static final String privacyKey600 = "show_priacyDialog_6.0.0";
    private static final String privacyKey725 = "show_priacyDialog725";
    private static volatile PrivacyDialogState instance;

    /**
     * Null until loaded; true means the dialog for this key should still be shown.
     */
    private Boolean privacyShown600;
    private Boolean privacyShown725;
    private Context appContext;
    /**
     * Starts true, so isAgreed reports true until both flags are known.
     */
    private boolean agreed = true;

    private Object initLock = new Object();
    private Object shown600Lock = new Object();
    private Object shown725Lock = new Object();
    private Object agreedLock = new Object();

    public static PrivacyDialogState getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (PrivacyDialogState.class) {
            if (instance == null) {
                instance = new PrivacyDialogState();
            }
        }
        return instance;
    }

    /**
     * 传入application context
     *
     * @param context context
     */
    public void attachContext(Context context) {
        synchronized (initLock) {
            // The first non-null context wins and later calls are ignored; the application context
            // is kept so no activity is held.
            if (appContext == null && context != null) {
                if (context instanceof Application)
                    appContext = context;
                else
                    appContext = context.getApplicationContext();
            }
        }
    }

    /**
     * 读取隐私状态，需要先进行初始化
     *
     * @see #attachContext(Context)
     */
    public void loadPrivacyStates() {
        synchronized (initLock) {
            if (appContext == null)
                throw new IllegalStateException("please first init");
        }

        synchronized (shown600Lock) {
            if (privacyShown600 == null) {
                // The default true applies when the key has never been saved.
                privacyShown600 = FileUtil.loadBoolean(appContext, privacyKey600, true);
                // Only changes agreed once the other flag is also loaded.
                updateAgreedState();
            }
        }

        synchronized (shown725Lock) {
            if (privacyShown725 == null) {
                privacyShown725 = FileUtil.loadBoolean(appContext, privacyKey725, true);
                updateAgreedState();
            }
        }
    }


    /**
     * 是否应该显示隐私政策对话框
     */
    public boolean shouldShowPrivacyDialog() {
        // Only the first flag decides the answer here; the second flag is not consulted.
        if (privacyShown600 != null) {
            return privacyShown600;
        }

        loadPrivacyStates();
        if (privacyShown600 != null)
            return privacyShown600;
        return true;
    }

    /**
     * 用户同意隐私政策
     */
    public void markPrivacyAgreed() {
        loadPrivacyStates();

        synchronized (shown600Lock) {
            // Only flags still true are written, so repeat calls do not rewrite storage.
            if (privacyShown600 != null && privacyShown600) {
                FileUtil.saveBoolean(appContext, privacyKey600, false);
                privacyShown600 = false;
                updateAgreedState();
            }
        }

        synchronized (shown725Lock) {
            if (privacyShown725 != null && privacyShown725) {
                FileUtil.saveBoolean(appContext, privacyKey725, false);
                privacyShown725 = false;
                updateAgreedState();
            }
        }
    }

    private void updateAgreedState() {
        synchronized (agreedLock) {
            if (privacyShown600 != null && privacyShown725 != null) {
                // Example: stored flags false and true give true; both false give false.
                agreed = privacyShown600 || privacyShown725;
            }
        }
    }

    /**
     * 是否仍有隐私政策对话框需要显示
     */
    public boolean isAgreed() {
        // Throws IllegalStateException if attachContext has not supplied a context.
        loadPrivacyStates();
        return agreed;
    }
}
