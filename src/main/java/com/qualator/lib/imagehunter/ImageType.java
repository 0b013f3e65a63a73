package com.qualator.lib.imagehunter;

/**
 * Image formats the image service can convert to; the name is the suffix appended to a URL.
 */
public enum ImageType {
    JPG("jpg"),
    PNG("png"),
    WEBP("webp");

    private final String suffix;

    ImageType(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }
}
