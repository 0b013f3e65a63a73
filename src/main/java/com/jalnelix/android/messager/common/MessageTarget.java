package com.jalnelix.android.messager.common;

/**
 * A receiver a message may be limited to: the subscriber's class name and its package (the key).
 * A message posted to {@link #DEFAULTS} (none) reaches every subscriber of its route.
 */
public final class MessageTarget {
    public static final MessageTarget[] DEFAULTS = new MessageTarget[0];

    private final String name;
    private final String key;

    public MessageTarget(String name, String key) {
        this.name = name;
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof MessageTarget) {
            MessageTarget other = (MessageTarget) obj;
            return String.valueOf(name).equals(String.valueOf(other.name))
                    && String.valueOf(key).equals(String.valueOf(other.key));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return String.valueOf(name).hashCode() * 31 + String.valueOf(key).hashCode();
    }
}
