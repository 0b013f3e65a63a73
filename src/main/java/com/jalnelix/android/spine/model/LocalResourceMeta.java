/*
 * Immutable record of the stored package: version, CDN URL, SHA-256, and the millisecond timestamp
 * set when SpineResourceManager saves new version info.
 */
package com.jalnelix.android.spine.model;

public class LocalResourceMeta {
    public final String version;
    public final String cdnUrl;
    public final String sha256;
    public final long downloadTimestamp;

    public LocalResourceMeta(String version, String cdnUrl, String sha256, long downloadTimestamp) {
        this.version = version;
        this.cdnUrl = cdnUrl;
        this.sha256 = sha256;
        this.downloadTimestamp = downloadTimestamp;
    }
}
