package com.fenvolin.lib.log;

/**
 * The levels of a log record, from the most detailed to the most severe.
 */
public enum LogLevel {
    VERBOSE("VERBOSE"),
    DEBUG("DEBUG"),
    INFO("INFO"),
    WARN("WARN"),
    ERROR("ERROR");

    private final String name;

    LogLevel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Negative when this level is below the other, 0 when equal, positive when above. */
    public int compare(LogLevel other) {
        return ordinal() - other.ordinal();
    }

    /** The level of that name (any case); null for an unknown name. */
    public static LogLevel getLevel(String name) {
        if (name == null) {
            return null;
        }
        for (LogLevel level : values()) {
            if (level.name.equalsIgnoreCase(name.trim())) {
                return level;
            }
        }
        return null;
    }
}
