/*
 * Single-method check; canProceed returns a boolean telling callers whether to continue.
 */
package com.jalnelix.login.processor;

public interface LoginGuard {

    boolean canProceed();
}
