package com.jalnelix.android.lib.ut;

/**
 * A page that names the module it belongs to for tracking.
 */
public interface IModuleName {
    String module();
}
