/*
 * Holds a parsed configuration as four optional lists: file items with type, path and content
 * lines, an app list, and named property and exec items that each carry detail strings. Each list
 * stays null when its key was absent.
 */
package com.megvii.meglive_sdk.config;

import java.io.Serializable;
import java.util.List;

/**
 * 配置文件字段定义
 */
public final class SdkConfig implements Serializable {

    public List<FileItem> files;

    public List<String> appList;

    public List<PropertyItem> property;

    public List<ExecItem> exec;

    public static final class FileItem implements Serializable {
        public String type;
        public String path;
        public List<String> content;
    }

    public static final class PropertyItem implements Serializable {
        public String name;
        public List<String> detail;
    }


    public static final class ExecItem implements Serializable {
        public String name;
        public List<String> detail;
    }
}
