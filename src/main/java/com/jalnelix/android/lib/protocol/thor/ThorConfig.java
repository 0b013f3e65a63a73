package com.jalnelix.android.lib.protocol.thor;

/**
 * Settings that may be changed while the app runs (for example from the config center). Each has
 * its key and the type of its value.
 */
public enum ThorConfig {
    HTTPDNS("thor_httpdns", Boolean.class),
    HTTP2("thor_http2", Boolean.class),
    THOR_CLIENT("thor_client", String.class),
    ROM_PATTERN("thor_rom_pattern", String.class);

    private final String key;
    private final Class<?> valueType;

    ThorConfig(String key, Class<?> valueType) {
        this.key = key;
        this.valueType = valueType;
    }

    public String getKey() {
        return key;
    }

    public Class<?> getValueType() {
        return valueType;
    }
}
