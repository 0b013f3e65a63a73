package com.jalnelix.android.lib.client.core.progress;

/**
 * Progress of a transfer in bytes; percent is a fraction of max.
 */
public interface ProgressListener extends melrelor.progress.ProgressListener {
}
