package com.fenvolin.download;

/**
 * On which networks a download may run: any, or Wi-Fi only.
 */
public enum DownloadOption {
    ALL,
    WIFI_ONLY
}
