package com.qualator.lib.imagehunter;

/**
 * Where a loaded image came from.
 */
public enum Origin {
    MEMORY,
    DISK,
    NETWORK,
    LOCAL
}
