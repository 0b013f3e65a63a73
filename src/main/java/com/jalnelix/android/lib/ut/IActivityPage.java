package com.jalnelix.android.lib.ut;

/**
 * An activity that names its own page for tracking.
 */
public interface IActivityPage {
    String spm();
}
