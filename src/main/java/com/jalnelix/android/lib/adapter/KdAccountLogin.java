/*
 * Implements login operations on top of ACHelper, reading each value from freshly loaded login
 * info on every call. Logout and token refresh turn ACHelper's asynchronous callbacks into
 * blocking calls. Each one waits on a CountDownLatch that the success, failure and cancel
 * callbacks release, then reports the result through an AtomicBoolean that only onSuccess sets.
 * login starts nothing and always reports false.
 */
package com.jalnelix.android.lib.adapter;

import android.content.Context;
import android.os.Bundle;

import com.fenvolin.android.lib.kdaccount.outward.ACHelper;
import com.fenvolin.android.lib.kdaccount.outward.ACRequestInterface;
import com.jalnelix.android.lib.adaptee.Login;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 快登登录
 */
@Deprecated
public final class KdAccountLogin implements Login {

    public KdAccountLogin() {
        try {
            // If ACHelper cannot be loaded, the error is rethrown with a message naming the
            // dependency to add.
            Class<ACHelper> achHelperClass = ACHelper.class;
        } catch (NoClassDefFoundError e) {
            throw new NoClassDefFoundError("please compile('com.fenvolin.android.lib:kdaccount:${latest_version}')");
        }
    }

    @Override
    public boolean login(final Context context, final Bundle extras) {
        return false;
    }

    @Override
    public boolean isLogin(final Context context) {
        return ACHelper.isLogin(context);
    }

    @Override
    public boolean autoRefresh(final Context context) {
        // Always reports true, without consulting ACHelper.
        return true;
    }

    @Override
    public String getUID(final Context context) {
        return ACHelper.loadLoginInfo(context).getUserId();
    }

    @Override
    public String getShopID(final Context context) {
        // The shop ID and the SUID are both taken from getSid, so they always match.
        return ACHelper.loadLoginInfo(context).getSid();
    }

    @Override
    public String getSUID(final Context context) {
        return ACHelper.loadLoginInfo(context).getSid();
    }

    @Override
    public String getDUID(final Context context) {
        // No DUID is available here, so an empty string is always returned.
        return "";
    }

    @Override
    public String getUSS(final Context context) {
        return ACHelper.loadLoginInfo(context).getUss();
    }

    @Override
    public boolean logout(final Context context, final Bundle extras) {
        final AtomicBoolean result = new AtomicBoolean(false);
        final CountDownLatch latch = new CountDownLatch(1);
        ACHelper.startLogout(context, new ACRequestInterface() {
            @Override
            public void onSuccess() {
                result.set(true);
                // Cookies and stored login info are cleared before the latch is released, so the
                // waiting caller sees them gone once it returns true.
                ACHelper.clearCookies();
                ACHelper.clearLoginInfo();
                latch.countDown();
            }

            @Override
            public void onFailure(String code, String message) {
                latch.countDown();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onCancel() {
                latch.countDown();
            }
        });
        try {
            // The wait has no timeout, so the call returns only after onSuccess, onFailure or
            // onCancel; onStart does not release it. If the thread is interrupted, the exception
            // is printed and false is returned.
            latch.await();
            return result.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public String getAccessToken(final Context context) {
        return ACHelper.loadLoginInfo(context).getToken();
    }

    @Override
    public String getRefreshToken(final Context context) {
        return ACHelper.loadLoginInfo(context).getRefreshToken();
    }

    @Override
    public synchronized boolean refreshToken(final Context context) {
        final AtomicBoolean re = new AtomicBoolean(false);
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        ACHelper.startRefreshToken(context, new ACRequestInterface() {
            @Override
            public void onSuccess() {
                re.set(true);
                countDownLatch.countDown();
            }

            @Override
            public void onFailure(String code, String message) {
                countDownLatch.countDown();
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onCancel() {
                countDownLatch.countDown();
            }
        });
        try {
            // The boolean returned by await is ignored. On timeout the method returns whatever re
            // holds, so a success that arrives after 5 seconds is reported as false.
            countDownLatch.await(5, TimeUnit.SECONDS);
            return re.get();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
