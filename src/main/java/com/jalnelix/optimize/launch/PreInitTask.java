package com.jalnelix.optimize.launch;

/**
 * Work the optimizer runs once, right before the init phases start.
 */
public interface PreInitTask {
    void execute();
}
