package com.jalnelix.android.lib.protocol.download;

/**
 * A single-file download callback whose methods run on the main thread.
 */
public abstract class WDSingleDownloadUICallback extends WDSingleDownloadCallback implements WDUIThread {
}
