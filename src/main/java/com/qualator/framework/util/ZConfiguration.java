/*
 * Holds the framework's startup settings: a context, the application, a debug flag, a list of
 * bundle lifecycle callbacks and a monitor. Values are collected on the nested Builder and copied
 * into a new instance by build(). The instance offers only getters, so the fields stay as they
 * were at build time. Anything never set on the builder reads back as null, or false for the debug
 * flag.
 */
package com.qualator.framework.util;

import android.app.Application;
import android.content.Context;

import com.qualator.framework.annotation.Export;
import com.qualator.framework.bundle.BundleManager;
import com.qualator.framework.monitor.IMonitor;

import java.util.List;

/**
 *
 * 框架配置类
 */

@Export
public class ZConfiguration {
    private Context context;

    private Application application;

    private boolean isDebug;

    private List<BundleManager.BundleLifecycleCallback> bundleLifecycleCallbacks;

    private IMonitor monitor;

    /**
     * Private, so Builder.build() is the only way to create an instance. The callbacks list
     * reference is stored as given, not copied, so later changes to that list show through
     * getBundleLifecycleCallbacks().
     */
    private ZConfiguration(Builder builder) {
        this.application = builder.application;
        this.context = builder.context;
        this.isDebug = builder.debug;
        this.bundleLifecycleCallbacks = builder.bundleLifecycleCallbacks;
        this.monitor = builder.monitor;
    }

    public Context getContext() {
        return context;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public Application getApplication() {
        return application;
    }

    public List<BundleManager.BundleLifecycleCallback> getBundleLifecycleCallbacks() {
        return bundleLifecycleCallbacks;
    }

    public IMonitor getMonitor() {
        return monitor;
    }

    public static final class Builder {
        private Context context;
        private Application application;
        private boolean debug;
        private List<BundleManager.BundleLifecycleCallback> bundleLifecycleCallbacks;
        private IMonitor monitor;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        /**
         * A null argument throws NullPointerException on the getApplicationContext() call. If the
         * application context comes back null, the context passed in is kept instead.
         */
        public Builder setContext(Context context) {
            // 优先保存 Application 级别的 Context
            Context ctx = context.getApplicationContext();
            this.context = ctx != null ? ctx : context;
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setBundleLifecycleCallbacks(List<BundleManager.BundleLifecycleCallback> bundleLifecycleCallbacks) {
            this.bundleLifecycleCallbacks = bundleLifecycleCallbacks;
            return this;
        }

        public Builder setMonitor(IMonitor monitor) {
            this.monitor = monitor;
            return this;
        }

        /**
         * Can be called with nothing set. Each call returns a new instance built from the
         * builder's current values, so one builder can produce several configurations.
         */
        public ZConfiguration build() {
            return new ZConfiguration(this);
        }
    }


}
