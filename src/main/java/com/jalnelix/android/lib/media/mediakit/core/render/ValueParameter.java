package com.jalnelix.android.lib.media.mediakit.core.render;

/**
 * One uniform of an effect shader as its parameters file (a JSON array) lists it: the uniform's
 * key, its type ("value" for a float, "texture" for an image under the effect's folder), the
 * image's path and the float's default.
 */
public class ValueParameter {
    private String key;
    private String type;
    private String path;
    private float defaultValue;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public float getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(float defaultValue) {
        this.defaultValue = defaultValue;
    }
}
