package com.qualator.upload.model;

/**
 * An uploaded file: the URL it is served from (schemeUrl) and the key it is stored under.
 */
public class UploadResult {
    private final String schemeUrl;
    private final String key;

    public UploadResult(String schemeUrl, String key) {
        this.schemeUrl = schemeUrl;
        this.key = key;
    }

    public String getSchemeUrl() {
        return schemeUrl;
    }

    public String getUrl() {
        return schemeUrl;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return "UploadResult{schemeUrl='" + schemeUrl + "', key='" + key + "'}";
    }
}
