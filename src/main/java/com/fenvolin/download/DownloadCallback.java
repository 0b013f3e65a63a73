package com.fenvolin.download;

/**
 * The listener of DownloadManager downloads; the same contract as DownloadListener.
 */
public interface DownloadCallback extends DownloadListener {
}
