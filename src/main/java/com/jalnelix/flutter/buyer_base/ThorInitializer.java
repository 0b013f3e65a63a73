/*
 * Prepares the Thor API client and then issues one asynchronous banner request. init first
 * rewrites the client's cached static parameters and turns off its monitor logging, both by
 * reflection on private fields, and only then sends the request. The success callback hands off to
 * handleBanner, which does nothing, and failures are ignored.
 */
package com.jalnelix.flutter.buyer_base;

import android.content.Context;

import com.jalnelix.android.lib.adaptee.Monitor;
import com.jalnelix.android.lib.protocol.thor.ThorBuilder;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;

import java.lang.reflect.Field;
import java.util.Map;

public class ThorInitializer {

    public static void init(Context context) {
        // Uses the application context; both reflective changes are made before the request is
        // issued.
        appendMockIds(context.getApplicationContext());
        disableMonitorLog();

        ThorManager.getInstance().executeAPIAsync(ThorBuilder.newThorBuilder()
                .setScope("ares")
                .setName("my.info.banner")
                .setVersion("1.0"), new ThorCallback<String>() {
            @Override
            public void onSuccess(ThorStatus thorStatus, String s) {
                handleBanner(thorStatus, s);
            }

            @Override
            public void onFailure(ThorException e) {

            }

            public void handleBanner(ThorStatus status, String str) {

            }
        });

    }

    /**
     * Follows the private field chain thorManagerImpl, thorContext, staticApiContext,
     * cacheStaticParam and appends "_mock" to the cuid and suid entries of that map. The suffix is
     * added again on every call: a cuid of "abc" becomes "abc_mock" after one call and
     * "abc_mock_mock" after two, and a missing key becomes "null_mock". A missing field or a
     * failed cast is printed and swallowed.
     */
    public static void appendMockIds(Context context) {
        try {
            ThorManager manager = ThorManager.getInstance();
            Field mImplField = manager.getClass().getDeclaredField("thorManagerImpl");
            mImplField.setAccessible(true);
            Object mImpl = mImplField.get(manager);
            Field mThorContextField = mImpl.getClass().getDeclaredField("thorContext");
            mThorContextField.setAccessible(true);
            Object mThorContext = mThorContextField.get(mImpl);
            Field mStaticApiContextField = mThorContext.getClass().getDeclaredField("staticApiContext");
            mStaticApiContextField.setAccessible(true);
            Object mStaticApiContext = mStaticApiContextField.get(mThorContext);
            Field mStaticParamField = mStaticApiContext.getClass().getDeclaredField("cacheStaticParam");
            mStaticParamField.setAccessible(true);
            Map<String, String> mStaticParam = (Map<String, String>) mStaticParamField.get(mStaticApiContext);
            mStaticParam.put("cuid", mStaticParam.get("cuid") + "_mock");
            mStaticParam.put("suid", mStaticParam.get("suid") + "_mock");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sets the monitor's private boolean field log to false; it catches Throwable, so even a
     * linkage error here is only printed.
     */
    private static void disableMonitorLog() {
        try {
            Monitor monitor = ThorManager.getInstance().getAdapteeManager().getMonitor();
            Field field = monitor.getClass().getDeclaredField("log");
            field.setAccessible(true);
            field.set(monitor, false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
