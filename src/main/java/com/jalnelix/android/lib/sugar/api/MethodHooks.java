package com.jalnelix.android.lib.sugar.api;

/**
 * Hook dispatcher the build plugin calls in traced builder methods
 * ({@code MethodHooks.dispatcher.onMethodEnter/onMethodExit}); it is the {@link MethodTracer}.
 */
public final class MethodHooks {

    public static final MethodTracer dispatcher = MethodTracer.INSTANCE;

    private MethodHooks() {
    }
}
