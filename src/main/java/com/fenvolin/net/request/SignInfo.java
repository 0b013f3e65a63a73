package com.fenvolin.net.request;

/**
 * The signing key of an encrypted request and the id (version) of that key that the server is told.
 */
public class SignInfo {
    private final String key;
    private final String version;

    public SignInfo(String key, String version) {
        this.key = key;
        this.version = version;
    }

    public String getKey() {
        return key;
    }

    public String getVersion() {
        return version;
    }
}
