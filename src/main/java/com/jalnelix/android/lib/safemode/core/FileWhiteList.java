package com.jalnelix.android.lib.safemode.core;

import java.io.File;

/**
 * Files a repair must keep.
 */
public interface FileWhiteList {
    boolean isWhiteListed(File file);
}
