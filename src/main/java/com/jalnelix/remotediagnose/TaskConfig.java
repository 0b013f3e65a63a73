/*
 * A serializable config entry that pairs a task name with its argument string; toString renders
 * both quoted, e.g. TaskConfig{name='a', args='b'}.
 */
package com.jalnelix.remotediagnose;

import java.io.Serializable;

/**
 * Config
 *
 */
final class TaskConfig implements Serializable {
    // 任务名
    public String name;
    // 参数，表示执行该任务所需的特殊参数
    public String args;

    @Override
    public String toString() {
        return "TaskConfig{" +
                "name='" + name + '\'' +
                ", args='" + args + '\'' +
                '}';
    }
}
