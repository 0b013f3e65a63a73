/*
 * Holds the task list parsed from a config file, with a toString that prints the list or "null".
 */
package com.jalnelix.remotediagnose;

import java.io.Serializable;
import java.util.List;

/**
 * Top structure for config file;
 *
 */
final class RDConfig implements Serializable {
    public List<TaskConfig> tasks;

    @Override
    public String toString() {
        if (tasks == null) {
            return "null";
        }
        return tasks.toString();
    }
}
