/*
 * Process-wide singleton that holds the debug and enabled flags and wires a ConstraintConfig into
 * a new lifecycle listener on the Application.
 */
package com.jalnelix.constraint;

import android.app.Application;

public final class ConstraintManager {

    private static volatile ConstraintManager INSTANCE;

    private boolean debug;
    private boolean enabled;

    private ConstraintManager(){

    }

    /**
     * Double-checked locking; the volatile field makes the fully built instance visible to other
     * threads.
     */
    public static ConstraintManager getInstance() {
        if (INSTANCE == null) {
            synchronized (ConstraintManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ConstraintManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * A null config means builder defaults. Each call registers another listener without removing
     * earlier ones, and the flags it sets are read by all of them.
     */
    public void init(Application application, ConstraintConfig config) {
        if (application == null) {
            throw new ConstraintException.IllegalArgumentException("application can not be null!");
        }

        if (config == null) {
            config = ConstraintConfig.builder().build();
        }

        debug = config.debug;
        enabled = config.enabled;

        ConstraintLifecycleCallbacks callbacks = new ConstraintLifecycleCallbacks();
        callbacks.addIntConfigs(config.intConfigs);
        callbacks.addStringConfigs(config.stringConfigs);

        ConstraintLifecycleCallbacks.register(application, callbacks);
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
