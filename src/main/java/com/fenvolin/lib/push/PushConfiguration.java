package com.fenvolin.lib.push;

import java.util.ArrayList;
import java.util.List;

/**
 * What the app hands the push library: lifecycle callbacks, the message handler and the token
 * report delegate.
 */
public class PushConfiguration {
    private final List<IPushLifecycleCallbacks> lifecycleCallbacks = new ArrayList<>();
    private IPushHandler pushHandler;
    private IReportTokenDelegate reportTokenDelegate;
    private KDPushManager.IDefaultTagHandler defaultTagHandler;
    private IObtainPushTagDelegate obtainPushTagDelegate;

    private PushConfiguration() {
    }

    public void registerPushLifecycleCallback(IPushLifecycleCallbacks callbacks) {
        if (callbacks != null && !lifecycleCallbacks.contains(callbacks)) {
            lifecycleCallbacks.add(callbacks);
        }
    }

    public List<IPushLifecycleCallbacks> getPushLiftcycleCallbacks() {
        return lifecycleCallbacks;
    }

    public IPushHandler getPushHandler() {
        return pushHandler;
    }

    public IReportTokenDelegate getReportTokenDelegate() {
        return reportTokenDelegate;
    }

    public KDPushManager.IDefaultTagHandler getDefaultTagHandler() {
        return defaultTagHandler;
    }

    public IObtainPushTagDelegate getObtainPushDelegate() {
        return obtainPushTagDelegate;
    }

    public static class Builder {
        private final PushConfiguration configuration = new PushConfiguration();

        public Builder registerPushLifecycleCallback(IPushLifecycleCallbacks callbacks) {
            configuration.registerPushLifecycleCallback(callbacks);
            return this;
        }

        public Builder pushHandler(IPushHandler handler) {
            configuration.pushHandler = handler;
            return this;
        }

        public Builder reportTokenDelegate(IReportTokenDelegate delegate) {
            configuration.reportTokenDelegate = delegate;
            return this;
        }

        public PushConfiguration build() {
            return configuration;
        }
    }
}
