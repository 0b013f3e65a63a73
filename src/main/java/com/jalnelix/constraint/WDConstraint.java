/*
 * Process-wide singleton that holds the logging and enable flags and wires a Constraints
 * configuration into the application's lifecycle callbacks. getInstance may be called before init,
 * and until then both flags read false. init must be given a non-null application.
 */
package com.jalnelix.constraint;

import android.app.Application;

public final class WDConstraint {

    private static volatile WDConstraint instance;
    private boolean logEnabled;
    private boolean enabled;

    private WDConstraint(){}

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully constructed
     * instance.
     */
    public static WDConstraint getInstance() {
        if (instance == null) {
            synchronized (WDConstraint.class) {
                if (instance == null) {
                    instance = new WDConstraint();
                }
            }
        }
        return instance;
    }

    public void init(Application application, Constraints constraints) {
        if (application == null) {
            throw new ConstraintException.IllegalArgumentException("application can not be null!");
        }

        // A null configuration falls back to the builder defaults: enforcement on, logging off and
        // no limits.
        if (constraints == null) {
            constraints = Constraints.newBuilder().build();
        }

        this.logEnabled = constraints.logEnabled;
        this.enabled = constraints.enabled;

        // Each call builds and registers a new callbacks object holding the given maps.
        ConstraintLifecycleCallbacks callbacks = new ConstraintLifecycleCallbacks();
        callbacks.setupConstraintMap(constraints.constraints);
        callbacks.setupConstrainPageNameMap(constraints.pageNameCallbacks);
        ConstraintLifecycleCallbacks.register(application, callbacks);
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
