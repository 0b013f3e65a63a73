package com.fenvolin.lib.file.loader.util;

/**
 * Order in which waiting downloads run: first in first out, or the newest first.
 */
public enum QueueProcessingType {
    FIFO, LIFO
}
