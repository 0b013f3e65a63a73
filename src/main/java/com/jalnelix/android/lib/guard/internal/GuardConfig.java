/*
 * Mutable holder for a close flag and a list of exception strings.
 */
package com.jalnelix.android.lib.guard.internal;

import java.util.List;

public class GuardConfig {

    public boolean close;

    public List<String> exceptions;
}
