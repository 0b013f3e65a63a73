/*
 * Keeps the latest FlutterDynamic configuration string in a process-wide enum singleton and
 * forwards it to one registered listener on the main executor. init registers a callback with
 * DynamicConfigManager for freshly fetched values and also starts an io-executor read of the copy
 * stored through DynamicSPLoader under the same key. Both paths write the shared
 * flutterDynamicConfigResult field, and getFlutterDynamic returns whatever was written last. A
 * listener set after those callbacks have run gets no replay and must read getFlutterDynamic
 * itself.
 */
package com.jalnelix.android.lib.vdynamic.flutterdynamic;

import android.text.TextUtils;

import com.fenvolin.Globals;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.sugar.api.MethodTracer;
import com.jalnelix.android.lib.vdynamic.config.DynamicConfigManager;
import com.jalnelix.android.lib.vdynamic.config.DynamicSPLoader;
import com.jalnelix.android.lib.vdynamic.config.DynamicType;

public enum FlutterDynamicConfigManager {

    INSTANCE;

    /**
     * Written by the config-fetch callback and by the io executor task, read on the main thread
     * and by getFlutterDynamic; it stays null until one of them writes it.
     */
    String flutterDynamicConfigResult;

    public void init() {
        MethodTracer.INSTANCE.onMethodEnter(5, 10, 3, "com.jalnelix.android.lib.vdynamic.flutterdynamic.FlutterDynamicConfigManager", "init", "()V",
                this);
        listenConfig();
        loadCatchString();
        MethodTracer.INSTANCE.onMethodExit(10, 3, "com.jalnelix.android.lib.vdynamic.flutterdynamic.FlutterDynamicConfigManager", "init", "()V", this);
    }

    private void listenConfig() {
        MethodTracer.INSTANCE.onMethodEnter(5, 10, 4, "com.jalnelix.android.lib.vdynamic.flutterdynamic.FlutterDynamicConfigManager", "listenConfig",
                "()V", this);
        DynamicConfigManager.INSTANCE.addDynamicConfigListener(DynamicType.FlutterDynamic.getKey(), new DynamicConfigManager.DynamicConfigListener() {
            @Override
            public void onDynamicConfigFetch(String type, final String match) {
                // Checks the type again even though registration was keyed by the same value, so
                // only FlutterDynamic fetches touch the field.
                if (DynamicType.FlutterDynamic.getKey().equals(type)) {
                    flutterDynamicConfigResult = match;
                    if (onFlutterConfigChangeListener != null) {
                        VExecutorManager.INSTANCE.main().execute(new Runnable() {
                            @Override
                            public void run() {
                                // Reads the field when the task runs rather than the captured
                                // match, so the listener gets whichever value was stored last by
                                // then.
                                onFlutterConfigChangeListener.onConfigChange(flutterDynamicConfigResult);
                            }
                        });
                    }
                }
            }
        });
        MethodTracer.INSTANCE.onMethodExit(10, 4, "com.jalnelix.android.lib.vdynamic.flutterdynamic.FlutterDynamicConfigManager", "listenConfig",
                "()V", this);
    }

    private void loadCatchString() {
        MethodTracer.INSTANCE.onMethodEnter(5, 10, 4, "com.jalnelix.android.lib.vdynamic.flutterdynamic.FlutterDynamicConfigManager",
                "loadCatchString", "()V", this);
        VExecutorManager.INSTANCE.io().submit(new Runnable() {
            @Override
            public void run() {
                // The null default means a missing or empty stored string yields null here, and no
                // listener call follows.
                flutterDynamicConfigResult = DynamicSPLoader.loadString(Globals.getApplication(), DynamicType.FlutterDynamic.getKey(), null);
                if (!TextUtils.isEmpty(flutterDynamicConfigResult)) {
                    if (onFlutterConfigChangeListener != null) {
                        VExecutorManager.INSTANCE.main().execute(new Runnable() {
                            @Override
                            public void run() {
                                onFlutterConfigChangeListener.onConfigChange(flutterDynamicConfigResult);
                            }
                        });
                    }
                }
            }
        });
        MethodTracer.INSTANCE.onMethodExit(10, 4, "com.jalnelix.android.lib.vdynamic.flutterdynamic.FlutterDynamicConfigManager", "loadCatchString",
                "()V", this);
    }

    OnFlutterConfigChangeListener onFlutterConfigChangeListener;

    /**
     * Only one listener is held; setting a new one replaces the old, and passing null stops
     * further notifications.
     */
    public void setOnFlutterConfigChangeListener(OnFlutterConfigChangeListener onFlutterConfigChangeListener) {
        this.onFlutterConfigChangeListener = onFlutterConfigChangeListener;
    }

    public interface OnFlutterConfigChangeListener {

        void onConfigChange(String config);
    }

    public String getFlutterDynamic() {
        return flutterDynamicConfigResult;
    }
}
